/*
 * A catalog product: id and serial, name and title, image, specification, selling and market
 * prices, recommendation level, tag, status and activity message, read through getters only.
 */
package com.melvirio.mall.entity;

/**
 * 商品, isRecommended 为 2 表示热卖
 */
public class Product extends BaseEntity {

	private int id;
	private String productSn;
	private String productName;
	private String productTitle;
	private String productImg;
	private String specification;
	/**
	 * productPrice and marketPrice are stored separately; nothing here compares them or works out
	 * a discount.
	 */
	private float productPrice;
	private float marketPrice;
	private int isRecommended;
	private String tagName;
	private int status;
	private String activityMessage;

	public int getId() {
		return id;
	}

	public String getProductSn() {
		return productSn;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public String getProductImg() {
		return productImg;
	}

	public String getSpecification() {
		return specification;
	}

	public float getProductPrice() {
		return productPrice;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	/**
	 * Named like a boolean test, but it returns the int field unchanged.
	 */
	public int isRecommended() {
		return isRecommended;
	}

	public String getTagName() {
		return tagName;
	}

	public int getStatus() {
		return status;
	}

	public String getActivityMessage() {
		return activityMessage;
	}

}
