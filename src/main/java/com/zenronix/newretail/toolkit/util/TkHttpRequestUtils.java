/*
 * Sends one HTTP request through HttpURLConnection and returns the response body as a string, or
 * null on any failure, which is only logged.
 */
package com.zenronix.newretail.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：http请求工具类
 */
public class TkHttpRequestUtils {

	private static final Logger logger = LoggerFactory.getLogger(TkHttpRequestUtils.class);

	/**
	 * 功能描述：发送http请求，失败返回null
	 * @param charset 请求体和响应的编码
	 * @param method 请求方式，为空时有请求体用POST，否则GET
	 * @param headers 请求头，可为空
	 * @param url 地址，非ASCII字符按UTF-8编码
	 * @param body 请求体，可为空
	 * @param timeout 超时毫秒数，为空时不限
	 * @return
	 */
	public static String conn(String charset, String method, Map<String, String> headers, String url, String body, Integer timeout) {
		HttpURLConnection conn = null;
		try {
			// URI parsing rejects malformed addresses, and toASCIIString percent-encodes non-ASCII
			// characters as UTF-8 before URL opens the connection.
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			// Example: method null with body "a=1" gives POST, method null with body null gives
			// GET, and a given method is used as is.
			conn.setRequestMethod(null != method ? method : (null == body ? "GET" : "POST"));
			if (null != timeout) {
				// The same value bounds both connecting and reading; HttpURLConnection treats 0 as
				// no limit.
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
			}
			if (null != headers) {
				headers.forEach(conn::setRequestProperty);
			}
			if (null != body) {
				// doOutput must be set before getOutputStream; closing the stream completes the
				// body before the status is read.
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(charset));
				}
			}
			// Any status of 300 or above counts as failure; without a body, getResponseCode is the
			// call that sends the request.
			if (conn.getResponseCode() >= 300) {
				logger.error("请求失败：" + url + "，响应码" + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] bytes = new byte[4096];
				// Copies in 4096-byte chunks, then decodes the whole byte array at once, so a
				// multibyte character is never split across chunks.
				for (int n; (n = in.read(bytes)) > 0; ) {
					buf.write(bytes, 0, n);
				}
				return new String(buf.toByteArray(), charset);
			}
		} catch (Exception e) {
			// Catches every exception, an unknown charset name included, so callers only ever see
			// null.
			logger.error("请求失败：" + url + "，" + e.getMessage());
			return null;
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}
}
