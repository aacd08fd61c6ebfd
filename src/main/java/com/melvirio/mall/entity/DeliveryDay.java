/*
 * One selectable delivery date, with its weekday text and the list of delivery hours offered that
 * day.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 可选送货日期
 */
public class DeliveryDay extends BaseEntity {

	private String date;
	private String week;
	private List<DeliveryHour> delivery;

	public String getDate() {
		return date;
	}

	/**
	 * date is the only field in this class with a setter.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public List<DeliveryHour> getDelivery() {
		return delivery;
	}

}
