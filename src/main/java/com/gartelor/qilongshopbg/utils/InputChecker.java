/*
 * Validates mobile numbers; matches must cover the whole string, and null throws.
 */
package com.gartelor.qilongshopbg.utils;

public class InputChecker {

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}
}
