/*
 * Carries one order settlement as Gson reads it from JSON: delivery date, time slots and delivery
 * id, phone and pay type, several amounts, order key, discount, balance use and coupon figures.
 * Each field has a getter and setter that only read or assign it, with no checks or derived
 * values.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Settlement extends BaseEntity {
	
	@Expose
	private static final long serialVersionUID = 1L;
	
	@SerializedName("date")
	private String date;
	@SerializedName("time_name")
	private String timeName;
	@SerializedName("delivery_id")
	private int deliveryId;
	/**
	 * Filled from time_list; stays null when the key is absent, since Gson assigns nothing then.
	 */
	@SerializedName("time_list")
	private List<DeliveryDay> deliversTime;
	
	@SerializedName("phone")
	private String phone;
	@SerializedName("pay_type")
	private String payType;
	/**
	 * Amounts are float, so a JSON value such as 19.99 is kept as the nearest float rather than
	 * exactly.
	 */
	@SerializedName("total_price")
	private float totalPrice;
	@SerializedName("real_price")
	private float realPrice;
	@SerializedName("order_key")
	private String orderKey;
	@SerializedName("discount")
	private String discount;
	private int receive;
	@SerializedName("ship_amount")
	private float shipAmount;
	
	/**
	 * An int, so the JSON must send a number here; true or false would fail to parse.
	 */
	@SerializedName("is_money")
	private int isMoney;
	private float money;
	@SerializedName("use_money")
	private float useMoney;
	
	private int coupon;
	
	/** 优惠券数量 */
	@SerializedName("coupon_count")
	private int couponCount;
	
	/** 原有金额 */
	@SerializedName("coupon_old_money")
	private float couponOldMoney;
	
	/** 优惠券文字 */
	@SerializedName("coupon_money_word")
	private String couponMoneyWord;
	
	/** 优惠券金额 */
	@SerializedName("coupon_money")
	private float couponMoney;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTimeName() {
		return timeName;
	}
	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}
	public int getDeliveryId() {
		return deliveryId;
	}
	public void setDeliveryId(int deliveryId) {
		this.deliveryId = deliveryId;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<DeliveryDay> getDeliversTime() {
		return deliversTime;
	}
	public void setDeliversTime(List<DeliveryDay> deliversTime) {
		this.deliversTime = deliversTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public float getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	public float getRealPrice() {
		return realPrice;
	}
	public void setRealPrice(float realPrice) {
		this.realPrice = realPrice;
	}
	public String getOrderKey() {
		return orderKey;
	}
	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public int getReceive() {
		return receive;
	}
	public void setReceive(int receive) {
		this.receive = receive;
	}
	public float getShipAmount() {
		return shipAmount;
	}
	public void setShipAmount(float shipAmount) {
		this.shipAmount = shipAmount;
	}
	public int getIsMoney() {
		return isMoney;
	}
	public void setIsMoney(int isMoney) {
		this.isMoney = isMoney;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public float getUseMoney() {
		return useMoney;
	}
	public void setUseMoney(float useMoney) {
		this.useMoney = useMoney;
	}
	public int getCoupon() {
		return coupon;
	}
	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}
	public int getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}
	public float getCouponOldMoney() {
		return couponOldMoney;
	}
	public void setCouponOldMoney(float couponOldMoney) {
		this.couponOldMoney = couponOldMoney;
	}
	
	public String getCouponMoneyWord() {
		return couponMoneyWord;
	}
	public void setCouponMoneyWord(String couponMoneyWord) {
		this.couponMoneyWord = couponMoneyWord;
	}
	public float getCouponMoney() {
		return couponMoney;
	}
	public void setCouponMoney(float couponMoney) {
		this.couponMoney = couponMoney;
	}
	
	
}
