/*
 * Integer codes 1 to 5 that name the main sections: home, category, orders, user and store.
 */
package com.melvirio.mall.util;

public class MainAction {

	// 首页
	public static final int HOME = 1;
	
	// 商分类
	public static final int CATEGORY = 2;
	
	// 订单
	public static final int ORDER = 3;
	
	// 我的
	public static final int USER = 4;
	
	// 门店
  public static final int STORE = 5;
	
}
