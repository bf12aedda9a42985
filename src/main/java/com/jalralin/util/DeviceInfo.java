/*
 * Builds one comma-separated key=value line of brand, model, Android release, SDK level and
 * package name; CrashHandler writes this line at the top of each log.
 */
package com.jalralin.util;

import android.content.Context;

import com.rentania.android.utils.PaBuildUtils;

public class DeviceInfo {
	public static String getDeviceInfo(Context context) {
		return "Brand=" + PaBuildUtils.getBuildBrand() + ",Model=" + PaBuildUtils.getBuildModel() + ",Android="
				+ PaBuildUtils.getBuildVersionRelease() + ",SDK=" + PaBuildUtils.getBuildVersionSDKINT() + ",App="
				+ context.getPackageName();
	}
}
