// Stand-in for xUtils 2 HttpUtils: real requests over HttpURLConnection on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/**
	 * This pool grows without limit, with one daemon thread per concurrent request, while the
	 * xUtils HttpUtils runs requests on a bounded pool of three threads by default.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});
	private final Handler main = new Handler(Looper.getMainLooper());

	/** This stand-in keeps no reply cache, so every size acts as 0. */
	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing, while the xUtils send and download return an HttpHandler that can cancel
	 * the request; here a started request cannot be stopped.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = connect(method.name(), url, params, 0);
				String result;
				try (InputStream in = conn.getInputStream()) {
					result = new String(in.readAllBytes(), "UTF-8");
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<String>(result)));
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	/** Streams url into target (appending when autoResume finds part of it, renamed to the server's file name when autoRename). */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				File file = new File(target);
				long from = autoResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = connect("GET", url, null, from);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					from = 0;
				}
				String disposition = conn.getHeaderField("Content-Disposition");
				if (autoRename && disposition != null && disposition.contains("filename=")) {
					String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
					file = new File(file.getParentFile(), new File(name).getName());
				}
				long length = conn.getContentLengthLong();
				long total = length < 0 ? length : from + length, current = from, last = 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, from > 0)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
						current += n;
						if (System.currentTimeMillis() - last >= 200) {
							last = System.currentTimeMillis();
							loading(callBack, total, current);
						}
					}
				}
				loading(callBack, total, current);
				final File done = file;
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>(done)));
			} catch (IOException e) {
				fail(callBack, e);
			}
		});
	}

	private HttpURLConnection connect(String method, String url, RequestParams params, long from) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		if (params != null) {
			byte[] body = params.getFormBody().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
		}
		return conn;
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		main.post(() -> callBack.onLoading(total, current, false));
	}

	private void fail(final RequestCallBack<?> callBack, final IOException e) {
		main.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.toString()));
	}
}
