/*
 * Holds, in a lazily created singleton, the ad IDs, position and orientation that other classes
 * write and that the banner reads when it builds its view, plus one banner and one interstitial
 * object, each created on first request.
 */
package com.rentania.ads.gdt.gdtAds;

import android.util.Log;

import com.rentania.ads.gdt.flashAne.PaoContext;

public class PaoGDTAdsManager {	
	private static PaoGDTAdsManager _ins;
	
	private PaoGDTBanner mBanner;
	private paoGDTInterstitial mInterstitial;
	
	public String PUBLISHER_ID = "";
	public String BANNER_ID = "";
	public String INTERSTITIAL_ID = "";		
	
	/**
	 * 1 means top; see PaoGDTBanner.createBannerView.
	 */
	public int viewPosition = 1;
	public Boolean isPortrait = true;
	
	public static PaoGDTAdsManager getInstance() {
		if (_ins == null) {
			_ins = new PaoGDTAdsManager();
		}
		return _ins;
	}
	
	/**
	 * Only logs the current IDs and creates no ads.
	 */
	public void initAds() {
		Log.i(PaoContext.TAG_ANE, "PUBLISHER_ID: " + this.PUBLISHER_ID);
		Log.i(PaoContext.TAG_ANE, "BannerID: " + this.BANNER_ID);
		Log.i(PaoContext.TAG_ANE, "InterstitialID: " + this.INTERSTITIAL_ID);	
	}
	
	public PaoGDTBanner getBanner() {
		if (mBanner == null) {
			mBanner = new PaoGDTBanner();
		}
		return mBanner;
	}
	
	public paoGDTInterstitial getInterstitial() {
		if (mInterstitial == null) {
			mInterstitial = new paoGDTInterstitial();
		}
		return mInterstitial;
	}
}
