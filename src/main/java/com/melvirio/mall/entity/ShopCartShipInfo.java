/*
 * A shipping-fee hint, given as an int status and a message string.
 */
package com.melvirio.mall.entity;

/**
 * 运费提示, status 1 时显示凑单按钮
 */
public class ShopCartShipInfo extends BaseEntity {

	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

}
