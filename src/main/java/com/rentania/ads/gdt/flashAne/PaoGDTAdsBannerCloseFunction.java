/*
 * Closes the banner when ActionScript asks, through the one banner held by PaoGDTAdsManager.
 */
package com.rentania.ads.gdt.flashAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rentania.ads.gdt.gdtAds.PaoGDTAdsManager;

public class PaoGDTAdsBannerCloseFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(PaoContext.TAG_ANE, "GDT ads close banner start");
		FREObject result = null;
		// Returns a boolean true on success. Any exception during the close or while building the
		// result is caught and logged, and the call returns null.
		try {
			PaoGDTAdsManager.getInstance().getBanner().closeView();
			result = FREObject.newObject(true);
			Log.i(PaoContext.TAG_ANE, "GDT ads close banner end");
		} catch (Exception e) {
			Log.i(PaoContext.TAG_ANE, "GDT ads close banner Exception error.");
			result = null;
		}
		return result;
	}
}
