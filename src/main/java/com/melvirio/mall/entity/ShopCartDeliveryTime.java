/*
 * Groups a ShopCartCurrentTime under now_select with the list of DeliveryDay entries under
 * time_list, both filled through @SerializedName.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopCartDeliveryTime extends BaseEntity {

	@SerializedName("now_select")
	private ShopCartCurrentTime currentTime;
	/**
	 * Left null by Gson when time_list is missing.
	 */
	@SerializedName("time_list")
	private List<DeliveryDay> timeList;

	public ShopCartCurrentTime getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(ShopCartCurrentTime currentTime) {
		this.currentTime = currentTime;
	}

	public List<DeliveryDay> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<DeliveryDay> timeList) {
		this.timeList = timeList;
	}

}
