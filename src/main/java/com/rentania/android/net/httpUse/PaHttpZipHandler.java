/*
 * Buffers a response body in memory and returns it decoded by the content encoding passed to open.
 * An empty encoding gives the raw bytes, "gzip" in any case gives decompressed data, and any other
 * encoding gives only a log entry. open must be called before write or the getters, because it
 * creates the buffer. The getters do not clear the buffer and can be called repeatedly.
 */
package com.rentania.android.net.httpUse;

import android.text.TextUtils;
import android.util.Log;

import com.rentania.android.common.PaConsts;
import com.rentania.android.net.http.PaHttpHandler;
import com.rentania.java.utils.PaZipUtils;

import java.io.ByteArrayOutputStream;

public class PaHttpZipHandler implements PaHttpHandler {

	private ByteArrayOutputStream mOutStream = null;
	/**
	 * TextUtils.isEmpty treats null as empty too, so open(null) takes the raw path.
	 */
	private String mEncoding = "";

	/**
	 * Returns "" when decompression throws or the encoding is unsupported.
	 */
	public String getMessageString() {
		String ret = "";
		if (TextUtils.isEmpty(mEncoding)) {
			// ByteArrayOutputStream.toString decodes with the platform default charset.
			ret = mOutStream.toString();
		} else if (mEncoding.equalsIgnoreCase("gzip")) {
			try {
				ret = PaZipUtils.gzipDecompress(mOutStream.toByteArray());
			} catch (Exception e) {
				Log.e(PaConsts.TAG, "decode excepted: " + e.getMessage());
			}
		} else {
			Log.e(PaConsts.TAG, "not supported encoding: " + mEncoding);
		}
		return ret;
	}

	/**
	 * Unlike getMessageString, this returns null rather than an empty value on failure or an
	 * unsupported encoding.
	 */
	public byte[] getMessageBytes() {
		byte[] ret = null;
		if (TextUtils.isEmpty(mEncoding)) {
			ret = mOutStream.toByteArray();
		} else if (mEncoding.equalsIgnoreCase("gzip")) {
			try {
				ret = PaZipUtils.gzipDecompressToBytes(mOutStream
						.toByteArray());
			} catch (Exception e) {
				Log.e(PaConsts.TAG, "decode excepted: " + e.getMessage());
			}
		} else {
			Log.e(PaConsts.TAG, "not supported encoding: " + mEncoding);
		}
		return ret;
	}

	public boolean open(String encoding) {
		mEncoding = encoding;
		// A fresh buffer drops any bytes from an earlier response.
		mOutStream = new ByteArrayOutputStream();
		return true;
	}

	public int write(byte[] buff, int len) {
		// Only the first len bytes are appended; for example, a 8192-byte buffer with len 100 adds
		// 100 bytes and returns 100.
		mOutStream.write(buff, 0, len);
		return len;
	}

	public void close() {
	}

}
