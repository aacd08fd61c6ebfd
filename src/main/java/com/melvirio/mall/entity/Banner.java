/*
 * A banner or activity item carrying its type, title, two picture URLs, a target URL, a product
 * serial, and a sharing title, description and image.
 */
package com.melvirio.mall.entity;

/**
 * 焦点图/活动, type 2 商品详情 -100 促销栏, 其余打开网页
 */
public class Banner extends BaseEntity {

	private int type;
	private String title;
	private String picture;
	private String bannerPicture;
	private String url;
	private String productSn;
	private String shareTitle;
	private String shareDesc;
	private String shareImg;

	public int getType() {
		return type;
	}

	/**
	 * This is the only setter in the class, and BannerExt calls it from its constructor to set its
	 * own type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getBannerPicture() {
		return bannerPicture;
	}

	public String getUrl() {
		return url;
	}

	public String getProductSn() {
		return productSn;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareImg() {
		return shareImg;
	}

}
