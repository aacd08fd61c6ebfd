/*
 * A located position: latitude and longitude can be set but have no getters, while poiName can be
 * both set and read.
 */
package com.melvirio.mall.entity;

/**
 * 定位结果
 */
public class LocationInfo extends BaseEntity {

	private double latitude;
	private double longitude;
	private String poiName;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

}
