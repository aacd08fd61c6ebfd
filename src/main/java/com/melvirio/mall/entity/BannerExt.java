/*
 * A Banner subclass that adds image and apiMethod strings; its no-argument constructor writes the
 * type through setType.
 */
package com.melvirio.mall.entity;

/**
 * 促销栏, type 固定为 -100
 */
public class BannerExt extends Banner {

	private String image;
	private String apiMethod;

	public BannerExt() {
		setType(-100);
	}

	public String getImage() {
		return image;
	}

	public String getApiMethod() {
		return apiMethod;
	}

}
