/*
 * Full details of one order: status, creation time, the amount breakdown, pickup store or delivery
 * address, pickup key, QR content, booked slot, products and a status log, all read through
 * getters with no setters. The amounts productTotal, shipAmount, money, couponAmount and payAmount
 * are each stored separately as floats. Nothing here computes one amount from another, so each one
 * shows the value as it was received.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 订单详情, dimension 为二维码内容
 */
public class OrderDetail extends BaseEntity {

	private String orderSn;
	private int status;
	private String statusName;
	private int payStatus;
	private String createTime;
	private float productTotal;
	private float shipAmount;
	private float money;
	private float couponAmount;
	private float payAmount;
	private int receiveType;
	private int storeId;
	private String storeName;
	private String storeAddress;
	private String collectKey;
	private String dimension;
	/**
	 * address is an AddressBase, without the city name and detail text that the Address held by
	 * Order adds.
	 */
	private AddressBase address;
	private String bespokeDay;
	private String bespokeTime;
	private List<OrderProductDetail> products;
	/**
	 * logs holds OrderLog entries in the order in which the list was filled.
	 */
	private List<OrderLog> logs;

	public String getOrderSn() {
		return orderSn;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public float getProductTotal() {
		return productTotal;
	}

	public float getShipAmount() {
		return shipAmount;
	}

	public float getMoney() {
		return money;
	}

	public float getCouponAmount() {
		return couponAmount;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public int getStoreId() {
		return storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public String getCollectKey() {
		return collectKey;
	}

	public String getDimension() {
		return dimension;
	}

	public AddressBase getAddress() {
		return address;
	}

	public String getBespokeDay() {
		return bespokeDay;
	}

	public String getBespokeTime() {
		return bespokeTime;
	}

	public List<OrderProductDetail> getProducts() {
		return products;
	}

	public List<OrderLog> getLogs() {
		return logs;
	}

}
