/*
 * A feedback category, given as a numeric id and its display name.
 */
package com.melvirio.mall.entity;

/**
 * 意见反馈类型
 */
public class FeedbackType extends BaseEntity {

	private int typeId;
	private String typeName;

	public int getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

}
