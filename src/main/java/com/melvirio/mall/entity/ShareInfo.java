/*
 * Sharing data for a user: a title, a description, a target URL and two image URLs, imgUrl and
 * shareIcon, read through getters only.
 */
package com.melvirio.mall.entity;

/**
 * 红包分享信息
 */
public class ShareInfo extends BaseEntity {

	private String title;
	private String description;
	private String url;
	private String imgUrl;
	private String shareIcon;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getShareIcon() {
		return shareIcon;
	}

}
