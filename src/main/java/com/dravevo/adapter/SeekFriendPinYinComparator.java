package com.dravevo.adapter;

import io.rong.app.model.SortModelHaveCheck;

import java.util.Comparator;

/**
 * Orders by sort letter with "@" before everything and "#" after everything.
 */
public class SeekFriendPinYinComparator implements Comparator<SortModelHaveCheck> {

    @Override
    public int compare(SortModelHaveCheck lhs, SortModelHaveCheck rhs) {
        // Two equal "@" or "#" letters give -1 rather than 0, which is not consistent for a sort.
        if (lhs.getSortModel().getSortLetters().equals("@")
                || rhs.getSortModel().getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortModel().getSortLetters().equals("#")
                || rhs.getSortModel().getSortLetters().equals("@")) {
            return 1;
        } else {
            return lhs.getSortModel().getSortLetters().compareTo(rhs.getSortModel().getSortLetters());
        }
    }

}
