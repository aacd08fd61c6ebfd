/*
 * Static string helpers for empty checks, lowercase hex MD5, yuan amounts, phone and email pattern
 * checks, masking a phone's middle digits and formatting a countdown; none of them keeps state.
 */
package com.melvirio.mall.util;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// 32位小写MD5
	public static String getMD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns each signed byte into 0..255 so it prints as exactly two
				// hex digits, and the 16-byte digest yields 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getRMBSign() {
		return "¥";
	}

	public static String getRMBMoney(float money) {
		return getRMBMoney("", money);
	}

	// prefix在人民币符号前，如"-¥5.00"
	public static String getRMBMoney(String prefix, float money) {
		return String.format("%s%s%.2f", prefix, getRMBSign(), money);
	}

	public static boolean isMobilePhone(String str) {
		return str != null && str.matches("^1\\d{10}$");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	// 手机号中间四位用*号隐藏
	public static String getCrypticPhone(String phone) {
		// Expects at least seven characters: 13800000001 becomes 138****0001, and a shorter string
		// makes substring throw.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	// 倒计时显示：X天HH:mm:ss
	public static String getDownTimer(long millis) {
		long s = millis / 1000;
		// Hours wrap at 24 because whole days are prefixed below: 90061000 ms is 90061 s, which
		// gives 1天01:01:01.
		String time = String.format("%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
		return s >= 86400 ? (s / 86400) + "天" + time : time;
	}
}
