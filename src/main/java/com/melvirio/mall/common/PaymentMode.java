/*
 * Lists the two payment methods, each carrying the short code that getValue returns.
 */
package com.melvirio.mall.common;

/**
 * 支付方式
 */
public enum PaymentMode {
	Alipay("ALI"), WeCart("WX");

	private String value;

	PaymentMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
