/*
 * Tests for null or empty text; a string of only spaces counts as non-empty.
 */
package main.util;

public class StringUtils {
	/**
	 * 字符串为null或""时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}
}
