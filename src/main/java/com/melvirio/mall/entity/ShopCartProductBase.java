/*
 * A product id and count sent for cart checkout; both can be set, and each starts at zero in a new
 * object.
 */
package com.melvirio.mall.entity;

/**
 * 提交到购物车结算的商品
 */
public class ShopCartProductBase extends BaseEntity {

	private int id;
	private int number;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}
