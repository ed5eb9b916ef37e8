package com.newland.pos.sdk.util;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/** 全部为数字(至少一位) */
	public static boolean isDigital(String s) {
		return s != null && s.matches("[0-9]+");
	}
}
