/*
 * A delivery address holding the contact name and mobile number, region codes and names, street
 * and house number, map coordinates and a default flag, with getters and setters for most fields.
 */
package com.melvirio.mall.entity;

/**
 * 收货地址, 保存时连同 token 和 imei 提交
 */
public class AddressBase extends BaseEntity {

	private int id;
	private String name;
	private String mobile;
	private String province;
	private String city;
	private String area;
	/**
	 * areaName has a getter but no setter, unlike area, so no method of this class sets it.
	 */
	private String areaName;
	private String address;
	private String houseNumber;
	/**
	 * Latitude and longitude default to 0.0, which cannot be told apart from a real zero
	 * coordinate.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Held as an int; the accessor isDefault() returns that int rather than a boolean, and
	 * setDefault stores it unchanged.
	 */
	private int isDefault;
	/**
	 * token and imei have setters but no getters; their values leave the object through
	 * whole-object serialization, such as the Gson JSON that toString produces.
	 */
	private String token;
	private String imei;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int isDefault() {
		return isDefault;
	}

	public void setDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
