/*
 * A promoted product within an activity: activity id and name, product id, image URL, promotion
 * price and day count, read through getters only.
 */
package com.melvirio.mall.entity;

/**
 * 活动商品
 */
public class ActivityInfo extends BaseEntity {

	private int activityId;
	private String activityName;
	private int productId;
	private String imgUrl;
	/**
	 * This is a float, so prices such as 0.1 are held only approximately.
	 */
	private float promotionPrice;
	private int dayNumber;

	public int getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getProductId() {
		return productId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public float getPromotionPrice() {
		return promotionPrice;
	}

	public int getDayNumber() {
		return dayNumber;
	}

}
