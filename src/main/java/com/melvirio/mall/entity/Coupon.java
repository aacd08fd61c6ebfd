/*
 * A coupon with an id, an internal name and a display name, an amount, and its validity times.
 */
package com.melvirio.mall.entity;

/**
 * 优惠券
 */
public class Coupon extends BaseEntity {

	private int id;
	private String name;
	private String showName;
	private float money;
	/**
	 * The start and end times are kept as strings and are not parsed or compared here.
	 */
	private String startTime;
	private String endTime;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public float getMoney() {
		return money;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

}
