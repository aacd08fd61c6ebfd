/*
 * Carries settlement figures read from JSON: coupon data, balance payment data, receive type,
 * shipping, product, order and payable amounts, and the list of ShopCartProduct lines. It exposes
 * getters only, so values arrive solely through Gson reflection.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettlementInfo extends BaseEntity {
	/**
	 * coupon and money have no annotation, so they bind to the keys coupon and money exactly.
	 */
	private int coupon;
	@SerializedName("coupon_money_word")
	private String couponMoneyWord;
	@SerializedName("coupon_money")
	private float couponMoney;
	@SerializedName("coupon_count")
	private int couponCount;

	private float money;

	/**
	 * pay_type is kept as a string while is_money is an int.
	 */
	@SerializedName("pay_type")
	private String payType;
	@SerializedName("is_money")
	private int isMoney;
	@SerializedName("money_pay")
	private float moneyPay;
	@SerializedName("receive_type")
	private int receiveType;
	@SerializedName("ship_amount")
	private float shipAmount;
	@SerializedName("product_amount")
	private float productAmount;
	@SerializedName("order_amount")
	private float orderAmount;
	@SerializedName("pay_amount")
	private float payAmount;
	/**
	 * Left null when product_list is absent from the response.
	 */
	@SerializedName("product_list")
	private List<ShopCartProduct> products;

	public float getOrderAmount() {
		return orderAmount;
	}

	public String getPayType() {
		return payType;
	}

	public int getIsMoney() {
		return isMoney;
	}

	public float getMoney() {
		return money;
	}

	public float getMoneyPay() {
		return moneyPay;
	}

	public int getCoupon() {
		return coupon;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public String getCouponMoneyWord() {
		return couponMoneyWord;
	}

	public float getCouponMoney() {
		return couponMoney;
	}

	public float getProductAmount() {
		return productAmount;
	}

	public float getShipAmount() {
		return shipAmount;
	}

	public List<ShopCartProduct> getProducts() {
		return products;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public int getReceiveType() {
		return receiveType;
	}

}
