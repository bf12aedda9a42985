/*
 * Filled by PaHttpConnection.execute with the status code. When the handler is null, the body is
 * skipped.
 */
package com.rentania.android.net.http;

/**
 * statusCode stays 0 when no answer came.
 */
public class PaHttpResponse {
	public int statusCode = 0;
	public PaHttpHandler handler;

	public PaHttpResponse(PaHttpHandler handler) {
		this.handler = handler;
	}
}
