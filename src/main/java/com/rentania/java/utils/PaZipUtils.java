/*
 * Decompresses a whole gzip byte array in memory and returns it as bytes or as UTF-8 text.
 */
package com.rentania.java.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class PaZipUtils {

	public static String gzipDecompress(byte[] data) throws IOException {
		return new String(gzipDecompressToBytes(data), "UTF-8");
	}

	public static byte[] gzipDecompressToBytes(byte[] data) throws IOException {
		// Data that is not gzip fails here with a ZipException, which is an IOException.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		// Copies until read returns -1, and the output buffer grows as needed.
		while ((len = in.read(buff)) > 0) {
			out.write(buff, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
