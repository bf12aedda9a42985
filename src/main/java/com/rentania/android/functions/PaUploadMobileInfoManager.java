/*
 * Collects build facts, the connectivity type and the Wi-Fi card's MAC address into one JSON
 * object, and POSTs it to the mobileinfo path of the configured server. Only the status code
 * decides the result. The response body passes through a zip handler but is never read afterwards.
 */
package com.rentania.android.functions;

import android.app.Activity;
import android.util.Log;

import com.rentania.android.common.PaConsts;
import com.rentania.android.net.http.PaHttpConnection;
import com.rentania.android.net.http.PaHttpParams;
import com.rentania.android.net.http.PaHttpResponse;
import com.rentania.android.net.httpUse.PaHttpZipHandler;
import com.rentania.android.utils.PaBuildUtils;
import com.rentania.android.utils.PaNetworkUtils;

import org.json.JSONObject;

/**
 * Sends the device's details with the market and app ids to the ad-settings server.
 */
public class PaUploadMobileInfoManager {
	private static PaUploadMobileInfoManager _ins;

	public static PaUploadMobileInfoManager getInstance() {
		if (_ins == null) {
			_ins = new PaUploadMobileInfoManager();
		}
		return _ins;
	}

	/**
	 * Blocks: call it on a worker thread. Returns whether the server took the upload.
	 */
	public boolean reqUploadMobileInfo(Activity activity, String marketID, String appID) {
		try {
			JSONObject json = new JSONObject();
			json.put("marketID", marketID);
			json.put("appID", appID);
			json.put("brand", PaBuildUtils.getBuildBrand());
			json.put("model", PaBuildUtils.getBuildModel());
			json.put("manufacturer", PaBuildUtils.getBuildManufacturer());
			json.put("release", PaBuildUtils.getBuildVersionRelease());
			json.put("sdk", PaBuildUtils.getBuildVersionSDKINT());
			json.put("netType", PaNetworkUtils.getConnectivityType(activity));
			json.put("mac", PaNetworkUtils.getWifiNetCardMacAddress(activity));
			PaHttpResponse response = new PaHttpResponse(new PaHttpZipHandler());
			// Non-null post data makes this a POST, with the default application/json type and the
			// 10000 ms timeouts.
			PaHttpConnection.execute(new PaHttpParams(PaConsts.ADS_SERVER_URL + "/ads/mobileinfo", json.toString()), response);
			// Any status other than 200 gives false, including 0 when no answer came.
			return response.statusCode == 200;
		} catch (Exception e) {
			Log.e(PaConsts.TAG, "upload mobile info failed: " + e.getMessage());
		}
		return false;
	}
}
