/*
 * An order as shown in the order list: ids, status code and text, pay and cancel flags, paid
 * amount, pickup store or delivery address, booked day and time, and its products. Only status,
 * statusName, payStatus and isCancel can be changed after the object is built, so an order's state
 * can be updated without replacing the object.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 订单列表中的订单, receiveType 1 自提 2 送货
 */
public class Order extends BaseEntity {

	private int orderId;
	private String orderSn;
	private int status;
	private String statusName;
	private int payStatus;
	private int isCancel;
	/**
	 * payAmount is a float, so amounts are held only approximately.
	 */
	private float payAmount;
	private int receiveType;
	private String storeName;
	/**
	 * receive is an Address, the list form that adds a city name and a detail text, unlike the
	 * AddressBase held by OrderDetail.
	 */
	private Address receive;
	private String bespokeDay;
	private String bespokeTime;
	private List<OrderProduct> products;

	public int getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public int getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(int isCancel) {
		this.isCancel = isCancel;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public String getStoreName() {
		return storeName;
	}

	public Address getReceive() {
		return receive;
	}

	public String getBespokeDay() {
		return bespokeDay;
	}

	public String getBespokeTime() {
		return bespokeTime;
	}

	public List<OrderProduct> getProducts() {
		return products;
	}

}
