/*
 * Runs one blocking HTTP request described by PaHttpParams and streams the answer into a
 * PaHttpResponse. The status is stored first. The body then goes through the handler's open, write
 * and close, in that order, and the finally block disconnects on every path.
 */
package com.rentania.android.net.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PaHttpConnection {

	/**
	 * Makes the request, asking for gzip, stores the status and feeds the body with its
	 * Content-Encoding through the response's handler. Blocks the calling thread.
	 */
	public static void execute(PaHttpParams params, PaHttpResponse response) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
		try {
			// The same timeout applies to connecting and to each read.
			conn.setConnectTimeout(params.timeoutMs);
			conn.setReadTimeout(params.timeoutMs);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (params.postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.contentType);
				OutputStream out = conn.getOutputStream();
				out.write(params.postData.getBytes("UTF-8"));
				out.close();
			}
			// If connecting fails this call throws, and statusCode stays 0.
			response.statusCode = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, which can be null; in that
			// case only the status is kept.
			InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null || response.handler == null) {
				return;
			}
			String encoding = conn.getContentEncoding();
			// A missing Content-Encoding is passed as an empty string, never as null.
			response.handler.open(encoding == null ? "" : encoding);
			byte[] buff = new byte[4096];
			int len;
			// Reads 4096-byte chunks until read returns -1. The values returned by open and write
			// are ignored.
			while ((len = in.read(buff)) > 0) {
				response.handler.write(buff, len);
			}
			response.handler.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
