/*
 * A help entry holding a title and its body text.
 */
package com.melvirio.mall.entity;

/**
 * 帮助, desc 为 html
 */
public class HelpInfo extends BaseEntity {

	private String title;
	private String desc;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

}
