package com.lanvavio.android.baselib.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls (run them off the main thread).
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/** Body of a GET of the url, "" when the call fails. */
	public static String GetContentFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Body of a form POST of the params to the url, "" when the call fails. */
	public static String GetContentFromPostParams(String url, Map<String, String> params) {
		try {
			return doPost(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Form POST of the params to the url; returns the body, throws when the call fails. */
	public static String doPost(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			}
			return CommonUtils.readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
