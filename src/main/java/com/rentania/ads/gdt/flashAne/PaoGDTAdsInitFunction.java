/*
 * Copies the IDs and the orientation passed from ActionScript into the PaoGDTAdsManager fields
 * that banner creation reads later.
 */
package com.rentania.ads.gdt.flashAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rentania.ads.gdt.gdtAds.PaoGDTAdsManager;

public class PaoGDTAdsInitFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.i(PaoContext.TAG_ANE, "GDT ads init start");
		try {
			// Reads args[0] to args[2] as strings and args[4] as a boolean; index 3 is not read.
			// Fields are set one at a time, so with only four arguments the three IDs are stored
			// before args[4] throws, and isPortrait keeps its old value.
			FREObject arg = args[0];			
			PaoGDTAdsManager.getInstance().PUBLISHER_ID = arg.getAsString();
			Log.i(PaoContext.TAG_ANE, "GDT ads inti PUBLISHER_ID:"+PaoGDTAdsManager.getInstance().PUBLISHER_ID);
			
			arg = args[1];
			PaoGDTAdsManager.getInstance().BANNER_ID = arg.getAsString();
			Log.i(PaoContext.TAG_ANE, "GDT ads inti banner:"+PaoGDTAdsManager.getInstance().BANNER_ID);
			
			arg = args[2];
			PaoGDTAdsManager.getInstance().INTERSTITIAL_ID = arg.getAsString();
			Log.i(PaoContext.TAG_ANE, "GDT ads inti InterstitialPPID:"+PaoGDTAdsManager.getInstance().INTERSTITIAL_ID);
			
			arg = args[4];
			PaoGDTAdsManager.getInstance().isPortrait = arg.getAsBool();
			
			Log.i(PaoContext.TAG_ANE, "GDT ads init end");
		} catch(Exception e) {
			Log.i(PaoContext.TAG_ANE, "GDT ads init Exception error.");
		}
		// Returns null whether or not the arguments were read.
		return null;
	}
}
