/*
 * Answers the interstitial call from ActionScript by logging a start line and an end line and
 * returning null, without touching the ad manager.
 */
package com.rentania.ads.gdt.flashAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PaoGDTAdsInterstitialShowFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(PaoContext.TAG_ANE, "GDT ads InterstitialFunction start");
		Log.i(PaoContext.TAG_ANE, "GDT ads InterstitialFunction end");
		return null;
	}
}
