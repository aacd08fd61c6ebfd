/*
 * A cart item given as product id, count, type and selected flag; these four fields match the
 * columns of the shop_cart table in DBHelper.
 */
package com.melvirio.mall.entity;

/**
 * 购物车中的商品, type 0 非赠品 1 赠品, selected 1 选中 0 未选中
 */
public class OrderProductBase extends BaseEntity {

	private int productId;
	private int number;
	private int type;
	/**
	 * selected is an int rather than a boolean, which matches the integer selected column of
	 * shop_cart.
	 */
	private int selected;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

}
