/*
 * Converts loosely typed values to booleans, numbers and strings by parsing their toString text,
 * falling back to false, zero or an empty string on null or unparseable input.
 */
package com.zaldevo.base.format;

import java.util.Date;

public class ValueConverter {

	public static boolean toBoolean(Object value) {
		boolean result = false;
		if (value != null) {
			try {
				// Boolean.valueOf gives true only for "true" in any letter case; every other text
				// gives false.
				result = Boolean.valueOf(value.toString());
			} catch (Exception e) {

			}
		}
		return result;
	}

	public static Date toDate(Object value) {
		Date result;
		try {
			result = new Date();
		} catch (Exception e) {
			result = new Date();
		}
		return result;
	}

	public static double toDouble(Object value) {
		double result = 0.0;
		if (value != null) {
			try {
				result = Double.valueOf(value.toString());
			} catch (Exception e) {

			}
		}
		return result;
	}

	public static float toFloat(Object value) {
		float result = 0;
		if (value != null) {
			try {
				result = Float.valueOf(value.toString());
			} catch (Exception e) {

			}
		}
		return result;
	}

	public static int toInt(Object value) {
		int result = 0;
		if (value != null) {
			try {
				// Integer.valueOf rejects decimals, so 3.5 or "3.5" gives 0 rather than 3.
				result = Integer.valueOf(value.toString());
			} catch (Exception e) {

			}
		}
		return result;
	}

	public static long toLong(Object value) {
		long result = 0;
		if (value != null) {
			try {
				result = Long.valueOf(value.toString());
			} catch (Exception e) {

			}
		}
		return result;
	}

	public static String toString(Object value) {
		String result = "";
		if (value != null) {
			result = String.valueOf(value.toString());
		}
		return result;
	}

}
