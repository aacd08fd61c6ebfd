/*
 * A generic API response wrapper; T is fixed only when a caller casts the result, as
 * StoreMapActivity does with DataResult<List<StoreArea>>.
 */
package com.melvirio.mall.entity;

/**
 * 接口返回结果: code 为 0 表示成功, data 为数据
 */
public class DataResult<T> extends BaseEntity {

	private int code;
	private String message;
	private int errorCode;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public T getData() {
		return data;
	}

}
