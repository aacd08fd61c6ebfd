/*
 * Shared plumbing for remote service classes. Request parameters collect in a lazily created map
 * that getParams turns into JSON, and getHttpUtils supplies a client with a cache size of zero.
 * Each reply ends as a Message sent to the caller's Handler. A parsed DataResult is sent with its
 * own code as what. A parse failure or transport exception is sent as the Message object, with
 * what set to JSON_EXCEPTION or HTTP_EXCEPTION.
 */
package com.melvirio.mall.proxy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.util.LogUtil;
import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseService {

	public static final String PARAM_NAME = "data";

	/**
	 * One map per service instance, so parameters added for one request remain until clearParams
	 * is called.
	 */
	private Map<String, Object> params = null;

	protected void handleResponse(final Handler handler, Object res,
			Bundle data, int dataType) {
		if (handler != null) {
			// With a null handler the reply is only logged and dropped; the Bundle is attached
			// only when one is given.
			Message msg = handler.obtainMessage(dataType, res);
			if (data != null) {
				msg.setData(data);
			}
			handler.sendMessage(msg);
		} else {
			LogUtil.e("BasicService.handleResponse handler is null!");
		}
	}

	protected void handleResponse(final Handler handler, Object res, int dataType) {
		handleResponse(handler, res, null, dataType);
	}

	protected void handleResponse(final Handler handler, String json, Type type) {
		try {
			Gson gson = new Gson();
			final DataResult<?> result = gson.fromJson(json, type);
			// A reply whose code is 0 is sent with what 0; if Gson yields null or any step throws,
			// the catch sends JSON_EXCEPTION instead.
			handleResponse(handler, result, result.getCode());
		} catch (Exception e) {
			LogUtil.e("JSON IS = " + json);
			LogUtil.e("JSON IS ERROR " + e.toString());
			handleResponse(handler, e, ResultType.JSON_EXCEPTION); // 数据解析错误
		}
	}

	protected void handleResponse(final Handler handler, final Exception ex) {
		LogUtil.e("HTTP REQUEST IS " + ex.toString() + " "
				+ getClass().toString());
		handleResponse(handler, ex, ResultType.HTTP_EXCEPTION); // 网络错误
	}

	protected void addParams(String key, Object value) {
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		params.put(key, value);
	}

	protected void clearParams() {
		if (null != params) {
			params.clear();
		}
	}

	protected String getParams() {
		if (null != params) {
			Gson gson = new Gson();
			return gson.toJson(params);
		}
		// Null only if no parameter was ever added; after clearParams the same map serializes to
		// an empty JSON object.
		return null;
	}

	protected String getPath(String methodName) {
		return getPath(methodName, null);
	}

	protected abstract String getPath(String methodName, String subPath);

	protected HttpUtils getHttpUtils() {
		HttpUtils http = new HttpUtils();
		http.configHttpCacheSize(0); // 不缓存数据
		return http;
	}

	protected class Result<T> {
		private T t;

		// The type the reply is read as; T itself is erased at run time.
		private final Type type;

		public Result(Type type) {
			this.type = type;
		}

		@SuppressWarnings("unchecked")
		public T get(final String json) {
			Gson gson = new Gson();
			// The parsed value is also kept in t, so it holds the result of the last call.
			t = (T) gson.fromJson(json, type);
			return t;
		}
	}

}
