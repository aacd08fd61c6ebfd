/*
 * Payment data returned after placing an order or recharging: the order serial, the pay flag, the
 * pay type and key, and a set of request fields (partner id, prepay id, package, nonce, timestamp
 * and sign).
 */
package com.melvirio.mall.entity;

/**
 * 下单/充值返回的支付信息, isPay 0 表示无需再支付
 */
public class OrderPay extends BaseEntity {

	private String orderSn;
	private int isPay;
	private String payType;
	private String payKey;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	/**
	 * timeStamp is a string like the other request fields, so it is passed on as received, with no
	 * conversion to a number.
	 */
	private String timeStamp;
	private String sign;

	public String getOrderSn() {
		return orderSn;
	}

	public int getIsPay() {
		return isPay;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayKey() {
		return payKey;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}

}
