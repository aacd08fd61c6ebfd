/*
 * Encodes and decodes URL text as UTF-8 through the java.net helpers, returning null instead of
 * throwing if the encoding is unsupported.
 */
package com.melvirio.mall.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码与解码工具包
 */
public class URLEncoderUtil {

	/**
	 * URL编码，使用UTF-8
	 * @param strIn
	 * @return
	 */
	public static String getURLEncoder(String strIn) {
		
		try {
			return URLEncoder.encode(strIn, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * URL解码，使用UTF-8
	 * @param encodeStr
	 * @return
	 */
	public static String getURLDecoder(String encodeStr) {
		
		try {
			// Decoding turns plus signs into spaces, which matches how URLEncoder encodes spaces.
			return URLDecoder.decode(encodeStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
