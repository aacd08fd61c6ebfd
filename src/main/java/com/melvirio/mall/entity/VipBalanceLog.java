/*
 * One balance record: the transaction date and time as strings, the type and type mark texts, and
 * the amount.
 */
package com.melvirio.mall.entity;

/**
 * 余额明细
 */
public class VipBalanceLog extends BaseEntity {

	private String tranDate;
	private String tranTime;
	private String tranType;
	private String typeMark;
	/**
	 * tranTotal is a float, so amounts are held only approximately.
	 */
	private float tranTotal;

	public String getTranDate() {
		return tranDate;
	}

	public String getTranTime() {
		return tranTime;
	}

	public String getTranType() {
		return tranType;
	}

	public String getTypeMark() {
		return typeMark;
	}

	public float getTranTotal() {
		return tranTotal;
	}

}
