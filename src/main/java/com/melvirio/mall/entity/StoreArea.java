/*
 * An area with its id, its name and its store list; StoreMapActivity places one map marker for
 * each store in each area's list.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 区域及其门店
 */
public class StoreArea extends BaseEntity {

	private int id;
	private String areaName;
	private List<StoreInfo> storeList;

	public int getId() {
		return id;
	}

	public String getAreaName() {
		return areaName;
	}

	public List<StoreInfo> getStoreList() {
		return storeList;
	}

}
