/*
 * Read view of a gift line from JSON: Gson sets product_id, product_name, gift_num and activity_id
 * through @SerializedName, and only specification also has a setter.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

public class Gift extends BaseEntity{
	@SerializedName("product_id")
	private int id;
	@SerializedName("product_name")
	private String name;
	@SerializedName("gift_num")
	private int number;
	@SerializedName("activity_id")
	private int activityId;
	/**
	 * No annotation, so Gson binds this to the key specification exactly.
	 */
	private String specification;
	
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getName() {
		return name;
	}
	public int getNumber() {
		return number;
	}
	public int getActivityId() {
		return activityId;
	}
	public int getId() {
		return id;
	}
}
