/*
 * Holds the shared log tag and the server base address. The address is read once when the class
 * loads and can be reassigned because it is not final.
 */
package com.rentania.android.common;

public class PaConsts {
	public static final String TAG = "rentania";

	/**
	 * Base address of the ad-settings server, read from the system property pa.ads.server so that
	 * a run points it at its own server.
	 */
	public static String ADS_SERVER_URL = System.getProperty("pa.ads.server", "http://localhost:8090");
}
