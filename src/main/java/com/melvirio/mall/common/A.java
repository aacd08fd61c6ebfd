/*
 * Encodes a payment password one way by handing it to StringUtil.getMD5.
 */
package com.melvirio.mall.common;

import com.melvirio.mall.util.StringUtil;

/**
 * 支付密码提交前的编码（单向），失败返回空串
 */
public class A {

	public static String eString(String password) {
		return StringUtil.getMD5(password);
	}
}
