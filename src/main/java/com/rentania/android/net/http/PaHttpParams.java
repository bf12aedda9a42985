/*
 * Request settings with defaults: a JSON content type for POST bodies and a 10000 ms timeout used
 * for both connecting and reading.
 */
package com.rentania.android.net.http;

/**
 * One request: GET when postData is null, else POST of postData.
 */
public class PaHttpParams {
	public String url;
	public String postData;
	public String contentType = "application/json";
	public int timeoutMs = 10000;

	public PaHttpParams(String url, String postData) {
		this.url = url;
		this.postData = postData;
	}
}
