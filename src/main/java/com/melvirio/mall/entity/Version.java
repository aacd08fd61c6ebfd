/*
 * Update information: a version code string, a description, an update type and a URL, read through
 * getters only.
 */
package com.melvirio.mall.entity;

/**
 * 版本信息, type 0 无新版本 2 强制更新
 */
public class Version extends BaseEntity {

	private String code;
	private String desc;
	private int type;
	private String url;

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

}
