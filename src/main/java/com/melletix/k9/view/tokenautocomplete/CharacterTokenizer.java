/*
 * Splits text in a MultiAutoCompleteTextView on any of a set of characters. findTokenStart scans
 * back to the previous split character and skips leading spaces, and findTokenEnd scans forward to
 * the next one. terminateToken appends a split character and a space unless the text already ends
 * with one, keeping any spans on the text.
 */
package com.melletix.k9.view.tokenautocomplete;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    /**
     * Chars are boxed into Characters, so contains checks them by value.
     */
    ArrayList<Character> splitChar;

    /**
     * Default constructor with "," as the default splitting character
     */
    CharacterTokenizer() {
        splitChar = new ArrayList<Character>(1);
        splitChar.add(',');
    }

    /**
     * @param splitChar Character used to split tokens
     */
    CharacterTokenizer(char[] splitChar) {
        this.splitChar = new ArrayList<Character>(splitChar.length);
        for (char c : splitChar)
            this.splitChar.add(c);
    }

    /**
     * @param splitChar Character used to split tokens
     */
    CharacterTokenizer(char splitChar) {
        this.splitChar = new ArrayList<Character>(1);
        this.splitChar.add(splitChar);
    }

    // Simple CharacterTokenizer that split token on the 'splitChar'.
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // For the text "a, bc" with cursor 5, the scan stops at index 2 after the comma, and the
        // space skip then gives 3.
        while (i > 0 && !splitChar.contains(text.charAt(i - 1))) {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (splitChar.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        // Trailing spaces are ignored, so "x, " counts as already ending in a separator and is
        // returned unchanged.
        if (i > 0 && splitChar.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // Uses the first split character, unless that is a space and another one exists. For
            // example, {' ', ';'} appends "; ".
            String token = (splitChar.size() > 1 && splitChar.get(0) == ' ' ? splitChar.get(1) : splitChar.get(0)) + " ";
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + token);
                // Copies the original spans onto the longer string, so formatting on the existing
                // text survives.
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + token;
            }
        }
    }
}
