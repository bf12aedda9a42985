/*
 * Null and blank checks with different rules. isEmpty and stringHasEmptyArgs trim whitespace,
 * isBank does not, and isNotBank also rejects the literal text "null".
 */
package com.rentania.android.utils;

public class PaStringUtil {

	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}

		return false;
	}

	public static boolean isNotBank(String str) {
		return str != null && !"".equals(str) && !"null".equals(str);
	}

	public static boolean isBank(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * @desc string是否有空的null
	 */
	public static boolean stringHasEmptyArgs(String... strList) {
		boolean result = true;
		try {
			if (strList != null) {
				for (String str : strList) {
					// A null array or any null or blank entry gives true, so ("a", " ") returns
					// true.
					if (str == null || str.trim().length() == 0) { return true; }
				}

				return false;
			} else {
				return true;
			}
		} catch (Throwable ex) {
		}

		return result;
	}

}
