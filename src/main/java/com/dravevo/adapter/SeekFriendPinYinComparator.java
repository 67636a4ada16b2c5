package com.dravevo.adapter;

import io.rong.app.model.SortModelHaveCheck;

import java.util.Comparator;

/**
 * Orders contacts by sort letters, placing "@" first and "#" last and comparing all other letters
 * as strings, so "@" < "A" < "Z" < "#".
 */
public class SeekFriendPinYinComparator implements Comparator<SortModelHaveCheck> {

    @Override
    public int compare(SortModelHaveCheck lhs, SortModelHaveCheck rhs) {
        // Two equal letters give 0, so the order stays consistent for a sort.
        if (lhs.getSortModel().getSortLetters().equals(rhs.getSortModel().getSortLetters())) {
            return 0;
        } else if (lhs.getSortModel().getSortLetters().equals("@")
                || rhs.getSortModel().getSortLetters().equals("#")) {
            // "@" on the left or "#" on the right puts lhs first.
            return -1;
        } else if (lhs.getSortModel().getSortLetters().equals("#")
                || rhs.getSortModel().getSortLetters().equals("@")) {
            return 1;
        } else {
            // Plain String order by UTF-16 code, e.g. "B" against "D" gives -2.
            return lhs.getSortModel().getSortLetters().compareTo(rhs.getSortModel().getSortLetters());
        }
    }

}
