/*
 * Extends Product with the extra fields of a detail response: an image list, share title,
 * description, image, message and link, a detail link, and a termination time with an int display
 * flag, each bound by @SerializedName to its JSON key.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetail extends Product {

	/**
	 * Gson leaves this null when product_img_list is missing, so code iterating it needs a null
	 * check.
	 */
	@SerializedName("product_img_list")
	private List<String> imageList;
	@SerializedName("share_title")
	private String shareTitle;
	@SerializedName("share_desc")
	private String shareDesc;
	@SerializedName("share_img")
	private String shareImg;
	@SerializedName("share_message")
	private String shareMessage;
	@SerializedName("share_url")
	private String shareUrl;
	/**
	 * The annotation spells the key deatil_url, and Gson matches only that exact key.
	 */
	@SerializedName("deatil_url")
	private String deatilUrl;
	/**
	 * Held as a long; no conversion to a date happens in this class.
	 */
	@SerializedName("terminate_time")
	private long terminateTime;
	/**
	 * Stored as the int from is_show_termainate; the class does not turn it into a boolean.
	 */
	@SerializedName("is_show_termainate")
	private int isShowTermainate;
	
	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public String getShareImg() {
		return shareImg;
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareMessage() {
		return shareMessage;
	}
	
	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDeatilUrl() {
		return deatilUrl;
	}
	
	public void setDeatilUrl(String deatilUrl) {
		this.deatilUrl = deatilUrl;
	}
	
	public long getTerminateTime() {
		return terminateTime;
	}
	
	public void setTerminateTime(long terminateTime) {
		this.terminateTime = terminateTime;
	}
	
	public int getIsShowTermainate() {
		return isShowTermainate;
	}
	
	public void setIsShowTermainate(int isShowTermainate) {
		this.isShowTermainate = isShowTermainate;
	}

}
