/*
 * Wraps one page of a paged JSON response: page and isEnd come from keys of those names, and list
 * takes whatever type T is resolved to by the type handed to Gson.
 */
package com.melvirio.mall.entity;

import com.google.gson.annotations.SerializedName;

public class PagerList<T> extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@SerializedName("page")
	private int page;
	@SerializedName("isEnd")
	private boolean isEnd;
	/**
	 * Unannotated, so the JSON key must be list.
	 */
	private T list;
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}
	public T getList() {
		return list;
	}
	public void setList(T list) {
		this.list = list;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}

}
