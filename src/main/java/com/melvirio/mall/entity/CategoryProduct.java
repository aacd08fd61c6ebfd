/*
 * A category name paired with its products; products stays null if it is never filled.
 */
package com.melvirio.mall.entity;

import java.util.List;

/**
 * 分类及其商品
 */
public class CategoryProduct extends BaseEntity {

	private String name;
	private List<Product> products;

	public String getName() {
		return name;
	}

	public List<Product> getProducts() {
		return products;
	}

}
