/*
 * The logged-in user: token, mobile number, coupon count and sharing info.
 */
package com.melvirio.mall.entity;

/**
 * 登录用户
 */
public class UserInfo extends BaseEntity {

	private String userToken;
	private String userMobile;
	private int coupon;
	private ShareInfo share;

	public String getUserToken() {
		return userToken;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public int getCoupon() {
		return coupon;
	}

	/**
	 * coupon is the only field in this class with a setter.
	 */
	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public ShareInfo getShare() {
		return share;
	}

}
