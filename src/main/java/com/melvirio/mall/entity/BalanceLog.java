/*
 * Holds one balance log entry as Gson fills it from JSON, each field bound by @SerializedName to a
 * snake_case key such as change_amount; the accessors only copy values.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

public class BalanceLog extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@SerializedName("log_id")
	private int logId;
	/**
	 * The field is spelled OrderSn while its accessors use orderSn; Gson reads the annotation, so
	 * the JSON key stays order_sn.
	 */
	@SerializedName("order_sn")
	private String OrderSn;
	@SerializedName("change_amount")
	private float changeAmount;
	@SerializedName("balance_type")
	private int balanceType;
	/**
	 * Kept as the raw JSON string; no date parsing happens here.
	 */
	@SerializedName("created_time")
	private String createdTime;
	public int getLogId() {
		return logId;
	}
	public void setLogId(int logId) {
		this.logId = logId;
	}
	public String getOrderSn() {
		return OrderSn;
	}
	public void setOrderSn(String orderSn) {
		OrderSn = orderSn;
	}
	public float getChangeAmount() {
		return changeAmount;
	}
	public void setChangeAmount(float changeAmount) {
		this.changeAmount = changeAmount;
	}
	public int getBalanceType() {
		return balanceType;
	}
	public void setBalanceType(int balanceType) {
		this.balanceType = balanceType;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	
}
