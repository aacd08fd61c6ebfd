/*
 * Integer result codes: zero for success, small positives for message and error kinds, negatives
 * for exceptions.
 */
package com.melvirio.mall.proxy;

public class ResultType {
	public static final int SUCCESS = 0;
	public static final int MESSAGE = 1;

	/*
	 * 验证错误 
	 */
	public static final int AUTH_ERROR = 2;
	
	/*
	 * 产品错误
	 */
	public static final int PRODUCT_ERROR = 9;
	
	/**
	 * 异常返回
	 */
	public static final int HTTP_EXCEPTION = -100;
	public static final int JSON_EXCEPTION = -200;
}
