/*
 * Shows the banner on the activity behind the calling context, after storing the requested screen
 * position in the shared manager.
 */
package com.rentania.ads.gdt.flashAne;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rentania.ads.gdt.gdtAds.PaoGDTAdsManager;

public class PaoGDTAdsBannerShowFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(PaoContext.TAG_ANE, "GDT ads show banner start");
		FREObject result = null;
		try {
			Activity a = ((PaoContext)context).getActivity();
			// The position is stored before showView because banner creation reads it: 1 puts the
			// banner at the top, and any other value puts it at the bottom. A missing or
			// non-integer args[0] throws, which is caught and gives null.
			PaoGDTAdsManager.getInstance().viewPosition = args[0].getAsInt();
			PaoGDTAdsManager.getInstance().getBanner().showView(a);
			result = FREObject.newObject(true);
			Log.i(PaoContext.TAG_ANE, "GDT ads show banner end");
		} catch (Exception e) {
			Log.i(PaoContext.TAG_ANE, "GDT ads show banner Exception error.");
			result = null;
		}
		return result;
	}
}
