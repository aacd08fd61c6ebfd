/*
 * Models a cart response: an order_key string, receive type, product amount, nested delivery time
 * and ship info objects, two ShopCartProduct lists under rightProduct and wrongProduct, and an
 * address. Every field has a getter and setter, so it can be filled by Gson or built by hand.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopCartInfo extends BaseEntity {

	/**
	 * Named key in Java but read from order_key.
	 */
	@SerializedName("order_key")
	private String key;
	@SerializedName("receive_type")
	private int receiveType;
	@SerializedName("product_amount")
	private float productAmount;
	@SerializedName("delivery_time")
	private ShopCartDeliveryTime deliveryTime;
	@SerializedName("show_shipinfo")
	private ShopCartShipInfo shipInfo;
	/**
	 * These two keys are camelCase unlike the rest, so the annotations must match them exactly;
	 * either list is null when its key is absent.
	 */
	@SerializedName("rightProduct")
	private List<ShopCartProduct> products;
	@SerializedName("wrongProduct")
	private List<ShopCartProduct> wrongProducts;
	/**
	 * Unannotated, so it binds to the key addr.
	 */
	private Address addr;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}

	public float getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(float productAmount) {
		this.productAmount = productAmount;
	}

	public Address getAddr() {
		return addr;
	}

	public void setAddr(Address addr) {
		this.addr = addr;
	}

	public ShopCartDeliveryTime getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(ShopCartDeliveryTime deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public ShopCartShipInfo getShipInfo() {
		return shipInfo;
	}

	public void setShipInfo(ShopCartShipInfo shipInfo) {
		this.shipInfo = shipInfo;
	}

	public List<ShopCartProduct> getProducts() {
		return products;
	}

	public void setProducts(List<ShopCartProduct> products) {
		this.products = products;
	}

	public List<ShopCartProduct> getWrongProducts() {
		return wrongProducts;
	}

	public void setWrongProducts(List<ShopCartProduct> wrongProducts) {
		this.wrongProducts = wrongProducts;
	}

}
