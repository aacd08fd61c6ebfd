/*
 * One delivery time entry: delivery_id and time_name are bound through @SerializedName, while date
 * and discount bind to keys of the same names.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

public class ShopCartCurrentTime extends BaseEntity {

	@SerializedName("delivery_id")
	private int deliveryId;
	private String date;
	@SerializedName("time_name")
	private String timeName;
	/**
	 * Kept as the string received, not as a number.
	 */
	private String discount;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(int deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}

}
