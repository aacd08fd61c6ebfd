/*
 * Available coupons, with a count held apart from the list, so nothing here keeps the two equal.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 可用优惠券
 */
public class CouponList extends BaseEntity {

	private int count;
	private List<Coupon> list;

	public int getCount() {
		return count;
	}

	public List<Coupon> getList() {
		return list;
	}

}
