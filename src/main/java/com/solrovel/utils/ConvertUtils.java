package com.solrovel.utils;

/**
 * 类型转换.
 */
public class ConvertUtils {

	/**
	 * The int value of the text, or defValue when it is null or not a number.
	 */
	public static int stringToInt(String value, int defValue) {
		if (value == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Flags are stored as "1"/"0"; "true" is accepted as well.
	 */
	public static boolean isTrue(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
