/*
 * Stores and reads string and boolean values in one private preference file under the key
 * constants declared here. Each write uses commit, which saves synchronously before returning. A
 * missing key reads as "" or false, and clear removes every entry in the file.
 */
package com.melvirio.mall.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写配置
 *
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "gdm_config";

	/**保存唯一标志*/
	public static final String USER_ID = "user_id";
	
	/**保存用户登录id*/
	public static final String US_ID = "us_id";

	/** 保存令牌 */
	public static final String TOKEN = "token";

	/** 保存用地址列表 */
	public static final String ADDRESS = "address";

	/** 保存用配置 */
	public static final String SYS_CONFIG = "sys_config";
	
	/**保存店铺*/
	public static final String STORE = "store";
	
	/**
	 * commit() finishes the write before returning, so a readString immediately afterwards sees
	 * the new value.
	 */
	public static void writeString(Context context, String key, String value) {
		SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A missing key gives "", never null, so callers check for empty rather than null.
	 */
	public static String readString(Context context, String key) {
		SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return data.getString(key, "");
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean readBoolean(Context context, String key) {
		SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return data.getBoolean(key, false);
	}

	/**
	 * Removes every key in the file, including the token and user ids, not only the constants
	 * listed above. A null context does nothing.
	 */
	public static void clear(Context context) {

		if (context != null) {
			SharedPreferences data = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = data.edit();
			editor.clear();
			editor.commit();
		}
	}
}
