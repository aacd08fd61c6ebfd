/*
 * Keeps only the resultStatus value from a semicolon-separated payment result string.
 */
package com.melvirio.mall.common;

/**
 * 支付宝结果：resultStatus={..};memo={..};result={..}
 */
public class AliPayResult {

	private String resultStatus;

	public AliPayResult(String rawResult) {
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				// Takes the text between the first "={" and the last "}", so "resultStatus={42}"
				// gives "42"; if no item starts with resultStatus, the field stays null.
				resultStatus = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
