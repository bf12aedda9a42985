/*
 * Fetches this app's ad settings with a blocking GET and keeps them in one lazily created
 * instance. The query carries the URL-encoded marketID and appID, and the JSON answer fills
 * publisherID, bannerID and adsPlatformID. A non-200 status, a network error or bad JSON is only
 * logged under the shared tag.
 */
package com.rentania.android.functions;

import android.util.Log;

import com.rentania.android.common.PaConsts;
import com.rentania.android.net.http.PaHttpConnection;
import com.rentania.android.net.http.PaHttpParams;
import com.rentania.android.net.http.PaHttpResponse;
import com.rentania.android.net.httpUse.PaHttpZipHandler;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Client of the ad-settings server: which ad platform this app uses and its ids.
 */
public class PaMobileAdsManager {
	private static PaMobileAdsManager _ins;

	/**
	 * 0 or below means no settings.
	 */
	public int adsPlatformID = 0;
	public String publisherID = "";
	public String bannerID = "";

	public static PaMobileAdsManager getInstance() {
		if (_ins == null) {
			_ins = new PaMobileAdsManager();
		}
		return _ins;
	}

	/**
	 * Blocks: call it on a worker thread. On any failure adsPlatformID stays as it was.
	 */
	public void reqAdsPlatformID(String marketID, String appID) {
		try {
			PaHttpZipHandler handler = new PaHttpZipHandler();
			PaHttpResponse response = new PaHttpResponse(handler);
			// With no post data, PaHttpConnection sends a GET. A null id throws inside the try and
			// ends in the catch.
			PaHttpConnection.execute(new PaHttpParams(PaConsts.ADS_SERVER_URL + "/ads/settings?marketID="
					+ URLEncoder.encode(marketID, "UTF-8") + "&appID=" + URLEncoder.encode(appID, "UTF-8"), null), response);
			if (response.statusCode != 200) {
				Log.e(PaConsts.TAG, "ads settings status: " + response.statusCode);
				return;
			}
			// The two ids are set before adsPlatformID, so a missing or non-numeric adsPlatformID
			// leaves the new ids paired with the old platform value.
			JSONObject json = new JSONObject(handler.getMessageString());
			publisherID = json.getString("publisherID");
			bannerID = json.getString("bannerID");
			adsPlatformID = json.getInt("adsPlatformID");
		} catch (Exception e) {
			Log.e(PaConsts.TAG, "ads settings failed: " + e.getMessage());
		}
	}
}
