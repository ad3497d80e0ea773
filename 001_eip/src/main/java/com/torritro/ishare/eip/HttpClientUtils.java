/*
 * Sends a single POST with the body encoded in the given charset, reads the whole response into
 * memory and decodes it with the same charset, and always disconnects afterwards.
 */
package com.torritro.ishare.eip;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 *                  http请求
 */
public class HttpClientUtils {

	/**
	 * POST请求，返回响应内容
	 * @param url
	 * @param body 请求体
	 * @param mimeType 如 application/json
	 * @param charset 请求体和响应的编码
	 * @param connTimeout 连接超时(毫秒)
	 * @param readTimeout 读取超时(毫秒)
	 * @return
	 */
	public static String post(String url, String body, String mimeType, String charset, int connTimeout,
			int readTimeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoOutput(true);
			// The charset is appended to the MIME type, e.g. application/json and UTF-8 give
			// "application/json;charset=UTF-8", so the server decodes the same bytes written
			// below.
			conn.setRequestProperty("Content-Type", mimeType + ";charset=" + charset);
			try (OutputStream out = conn.getOutputStream()) {
				// The output stream is closed before reading, which completes the request body.
				out.write(body.getBytes(charset));
			}
			// For an HTTP error status, getInputStream throws IOException, so the caller gets an
			// exception and no response text.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), charset);
			}
		} finally {
			// In finally, so the connection is released whether the request succeeds or throws.
			conn.disconnect();
		}
	}
}
