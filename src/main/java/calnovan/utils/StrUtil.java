package calnovan.utils;

import java.text.DecimalFormat;

/**
 * String helpers.
 */
public class StrUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when one of the values equals s. A null array holds nothing.
	 */
	public static boolean contains(String[] values, String s) {
		if (values == null) return false;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null ? s == null : values[i].equals(s)) return true;
		}
		return false;
	}

	/**
	 * Formats a number with a DecimalFormat pattern, e.g. "#,##0.00".
	 */
	public static String format(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}
}
