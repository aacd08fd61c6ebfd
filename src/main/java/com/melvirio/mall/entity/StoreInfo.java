/*
 * A store: id and code, name, city, address, phone, opening hours and times, map coordinates and
 * distance, read through getters only.
 */
package com.melvirio.mall.entity;

/**
 * 门店
 */
public class StoreInfo extends BaseEntity {

	private int storeId;
	private String storeCode;
	private String storeName;
	private String cityName;
	private String storeAddress;
	private String telephone;
	private String shopHours;
	private String startTime;
	private String endTime;
	/**
	 * StoreMapActivity builds its LatLng as (storeLatitudes, storeLongitudes), latitude first, and
	 * uses cityName followed by storeAddress as the marker text.
	 */
	private double storeLongitudes;
	private double storeLatitudes;
	/**
	 * distance is a stored value; nothing here computes it from the coordinates.
	 */
	private double distance;

	public int getStoreId() {
		return storeId;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getShopHours() {
		return shopHours;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public double getStoreLongitudes() {
		return storeLongitudes;
	}

	public double getStoreLatitudes() {
		return storeLatitudes;
	}

	public double getDistance() {
		return distance;
	}

}
