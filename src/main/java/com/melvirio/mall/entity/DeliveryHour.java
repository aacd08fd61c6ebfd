/*
 * One delivery time slot, with an id, start and end times, and a discount.
 */
package com.melvirio.mall.entity;

/**
 * 可选送货时段
 */
public class DeliveryHour extends BaseEntity {

	private int id;
	private String startTime;
	private String endTime;
	/**
	 * discount is a string, so any arithmetic on it needs parsing first.
	 */
	private String discount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDiscount() {
		return discount;
	}

}
