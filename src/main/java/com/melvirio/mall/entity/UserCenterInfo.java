/*
 * Holds a user's account figures from JSON: the balance key feeds the field bean, and the other
 * four fields bind to camelCase keys of their own names.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

public class UserCenterInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;
	/**
	 * The JSON key balance is read into an int field named bean.
	 */
	@SerializedName("balance")
	private int bean;
	/**
	 * These four carry no annotation, so the JSON must use noPayOrderNum, noReceiptNum,
	 * vipCardAmount and couponNum exactly.
	 */
	private int noPayOrderNum;
	private int noReceiptNum;
	private float vipCardAmount;
	private int couponNum;

	public int getBean() {
		return bean;
	}

	public void setBean(int bean) {
		this.bean = bean;
	}

	public int getNoPayOrderNum() {
		return noPayOrderNum;
	}

	public void setNoPayOrderNum(int noPayOrderNum) {
		this.noPayOrderNum = noPayOrderNum;
	}

	public int getNoReceiptNum() {
		return noReceiptNum;
	}

	public void setNoReceiptNum(int noReceiptNum) {
		this.noReceiptNum = noReceiptNum;
	}

	public float getVipCardAmount() {
		return vipCardAmount;
	}

	public void setVipCardAmount(float vipCardAmount) {
		this.vipCardAmount = vipCardAmount;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}

}
