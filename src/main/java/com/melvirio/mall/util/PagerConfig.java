/*
 * Paging defaults: page numbers start at 1, with ten items per page.
 */
package com.melvirio.mall.util;

public class PagerConfig {

	// 默认分页页码
	public static final int DEFAULT_PAGE = 1;
	
	// 默认最大列表显示条数
	public static final int PAGE_SIZE = 10;
	
}
