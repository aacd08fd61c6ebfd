/*
 * A search-history entry; id and key mirror the id and search_key columns of search_table in
 * DBHelper.
 */
package com.melvirio.mall.entity;

/**
 * 搜索关键词
 */
public class SearchKey extends BaseEntity {

	private int id;
	private String key;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
