/*
 * One order log entry: its creation time as a string and its note text.
 */
package com.melvirio.mall.entity;

/**
 * 订单日志
 */
public class OrderLog extends BaseEntity {

	private String createdTime;
	private String notes;

	public String getCreatedTime() {
		return createdTime;
	}

	public String getNotes() {
		return notes;
	}

}
