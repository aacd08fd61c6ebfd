/*
 * Holds the API version, the device name and version, and the per-service server base addresses
 * used when building request URLs.
 */
package com.melvirio.mall.proxy;

public class ProxyConfig {
	public static final String VERSION = "v4";
	public static String DEVICE_VERSION = "1.0.0";
	public static String DEVICE = "android";
	
	/**
	 * 远程服务器地址配置
	 */
	public class Address {
		public static final String ORDER = "http://api.mall.example:81";
		public static final String STORE = "http://api.mall.example:82";
		public static final String MEMBER = "http://api.mall.example:83";
	}
}
