/*
 * Stateless static helpers, and toInt never throws.
 */
package com.iflytek.yd.util;

/**
 * Small string helpers for the speech engines.
 */
public class AitalkUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Decimal text to int; null or text that is not a number gives 0.
	 */
	public static int toInt(String s) {
		if (isEmpty(s)) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or text beyond
			// the int range gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
