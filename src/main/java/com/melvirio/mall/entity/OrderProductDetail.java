/*
 * A product line in the order details: name, specification, picture, unit price, count and a
 * product type flag.
 */
package com.melvirio.mall.entity;

/**
 * 订单详情中的商品, productType 1 为赠品
 */
public class OrderProductDetail extends BaseEntity {

	private String name;
	private String specification;
	private String pic;
	/**
	 * price is a float, so amounts are held only approximately.
	 */
	private float price;
	private int number;
	private int productType;

	public String getName() {
		return name;
	}

	public String getSpecification() {
		return specification;
	}

	public String getPic() {
		return pic;
	}

	public float getPrice() {
		return price;
	}

	public int getNumber() {
		return number;
	}

	public int getProductType() {
		return productType;
	}

}
