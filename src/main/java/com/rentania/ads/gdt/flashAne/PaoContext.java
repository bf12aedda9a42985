/*
 * Supplies the native side of an AIR extension context. It names the calls that the ActionScript
 * side may invoke and maps each name to the function object that handles it.
 */
package com.rentania.ads.gdt.flashAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PaoContext extends FREContext {
	final public static String TAG_ANE = "pao";
	
	final public static String ADS_INIT = "adsInit";
	final public static String ADS_BANNER_SHOW = "adsBannerShow";	
	final public static String ADS_BANNER_CLOSE = "adsBannerClose";	
	final public static String ADS_INTERSTITIAL_SHOW = "adsInterstitialShow";
	final public static String ADS_DESTORY = "adsDestory";
	
	@Override
	public void dispose() {
		Log.i(TAG_ANE, "Dispose context");
	}
	
	/**
	 * Each call builds a fresh map of new function instances under four of the name constants;
	 * dispose above only logs.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG_ANE, "NativeExtension compose function map.");
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(ADS_INIT, new PaoGDTAdsInitFunction());
		functionMap.put(ADS_BANNER_SHOW, new PaoGDTAdsBannerShowFunction());
		functionMap.put(ADS_BANNER_CLOSE, new PaoGDTAdsBannerCloseFunction());
		functionMap.put(ADS_INTERSTITIAL_SHOW, new PaoGDTAdsInterstitialShowFunction());
		return functionMap;
	}
}
