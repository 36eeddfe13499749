package com.gartelor.qilongshopbg.qilonglibs.md5;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
