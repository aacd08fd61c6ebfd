/*
 * A recharge amount option, with an id, a display name and a payName text.
 */
package com.melvirio.mall.entity;

/**
 * 充值金额选项
 */
public class RechargeAmount extends BaseEntity {

	private int id;
	private String name;
	private String payName;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPayName() {
		return payName;
	}

}
