/*
 * Sorts contacts by their sort letters: equal letters tie, "@" comes first, "#" comes last, and
 * all other letters follow String.compareTo. Both sort letters must be non-null.
 */
package com.dravevo.common;

import com.dravevo.model.SortModel;

import java.util.Comparator;

/**
 * Orders contacts by sort letter, with "@" before everything and "#" after everything.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        String left = lhs.getSortLetters();
        String right = rhs.getSortLetters();
        if (left.equals(right)) {
            return 0;
        } else if (left.equals("@") || right.equals("#")) {
            return -1;
        } else if (left.equals("#") || right.equals("@")) {
            return 1;
        } else {
            // Plain UTF-16 order, so "A" sorts before "B" and uppercase before lowercase.
            return left.compareTo(right);
        }
    }
}
