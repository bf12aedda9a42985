/*
 * The callback a PaHttpResponse carries. PaHttpConnection calls open once, write for each chunk
 * with its length, then close, and ignores the returned values.
 */
package com.rentania.android.net.http;

/**
 * Receives a response body as it is read: open with its Content-Encoding, then each chunk, then
 * close.
 */
public interface PaHttpHandler {
	boolean open(String contentEncoding);

	int write(byte[] buff, int len);

	void close();
}
