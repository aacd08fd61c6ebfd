/*
 * Thin wrappers over android.util.Log that give every message one fixed tag and return Log's
 * result.
 */
package com.melvirio.mall.util;

import android.util.Log;

/**
 * Log打印輸出相關Util
 */
public class LogUtil {

	private static final String TAG="melvirio";
	
	public static int d(String msg){
		
		return Log.d(TAG, msg);
	}
	
	public static int v(String msg){
		
		return Log.v(TAG, msg);
	}
	
	public static int i(String msg){
		
		return Log.i(TAG, msg);
	}
	
	public static int w(String msg){
		
		return Log.w(TAG, msg);
	}
	
	public static int e(String msg){
		
		return Log.e(TAG, msg);
	}
	
	}
