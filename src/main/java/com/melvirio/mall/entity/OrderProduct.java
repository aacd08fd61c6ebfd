/*
 * An order line that adds a name, a unit price and a picture to the product id, count, type and
 * selection of OrderProductBase; name and price can be set, but the picture cannot.
 */
package com.melvirio.mall.entity;

/**
 * 订单中的商品
 */
public class OrderProduct extends OrderProductBase {

	private String productName;
	private float price;
	private String productPic;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getProductPic() {
		return productPic;
	}

}
