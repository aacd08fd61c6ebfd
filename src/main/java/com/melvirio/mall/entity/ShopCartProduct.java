/*
 * A cart checkout line that adds a name, a specification, a unit price and a Gift to the id and
 * count of ShopCartProductBase; gift stays null when it is absent.
 */
package com.melvirio.mall.entity;

/**
 * 购物车结算返回的商品
 */
public class ShopCartProduct extends ShopCartProductBase {

	private String name;
	private String specification;
	private float price;
	private Gift gift;

	public String getName() {
		return name;
	}

	public String getSpecification() {
		return specification;
	}

	public float getPrice() {
		return price;
	}

	public Gift getGift() {
		return gift;
	}

}
