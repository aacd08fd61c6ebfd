/*
 * A list entry that adds a city name and a detail text to the fields of AddressBase.
 */
package com.melvirio.mall.entity;

/**
 * 地址列表中的地址
 */
public class Address extends AddressBase {

	private String cityName;
	private String detail;

	public String getCityName() {
		return cityName;
	}

	public String getDetail() {
		return detail;
	}

}
