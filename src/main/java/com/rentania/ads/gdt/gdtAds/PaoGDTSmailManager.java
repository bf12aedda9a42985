/*
 * Drives the banner from an activity instead of from ActionScript arguments. initAds runs once: it
 * stores the activity and fixed settings and starts a worker thread. That thread requests platform
 * and device data, then posts a message whose handler copies the publisher and banner IDs into
 * PaoGDTAdsManager. showBanner records that a banner is wanted, so a show asked for before the
 * data arrives is replayed once the data comes.
 */
package com.rentania.ads.gdt.gdtAds;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.rentania.android.functions.PaMobileAdsManager;
import com.rentania.android.functions.PaUploadMobileInfoManager;

public class PaoGDTSmailManager {
	private static PaoGDTSmailManager _ins;
	public static String TAG = PaoGDTSmailManager.class.getName();
	
	private Boolean mIsInit = false;
	private Activity mActivity = null;
	private Boolean mIsShowBanner = false;
	private int mBannerPosition = 0;
	private Boolean mIsPortrait = true;
	private String mMarketID = "";
	private String mAppID = "";
	
	/**
	 * A Handler built with no Looper binds to the thread that creates this singleton, so
	 * onGetAdsInfoHandler runs there and not on the worker thread.
	 */
	private Handler mMessageCallBackHandler = new Handler() 
	{		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			onGetAdsInfoHandler();
		}
	};
	
	
	
	public static PaoGDTSmailManager getInstance() {
		if (_ins == null) {
			_ins = new PaoGDTSmailManager();
		}
		return _ins;
	}
	
	public void initAds(Activity a)
	{
		if (mIsInit) {
			return;
		}
		mIsInit = true;
		mActivity = a;
		
		//init
		mIsPortrait = true;
		mBannerPosition = 1;		
		mMarketID = "1004";
		mAppID =  "321";
		
		openThreadHandle();
	}
	
	public void showBanner(Activity a)
	{
		if (a != null) {
			initAds(a);
		} else {
			return;
		}
		// The flag is set before the platform check, so the request is remembered while
		// adsPlatformID is 0 or less. Closing first makes showView build a new banner.
		mIsShowBanner = true;
		if (PaMobileAdsManager.getInstance().adsPlatformID <= 0) {
			return;
		}
		
		PaoGDTAdsManager.getInstance().getBanner().closeView();
		PaoGDTAdsManager.getInstance().getBanner().showView(a);
	}
	
	public void closeBanner()
	{
		mIsShowBanner = false;
		PaoGDTAdsManager.getInstance().getBanner().closeView();
	}
	
	
	public void onGetAdsInfoHandler() {
		if (PaMobileAdsManager.getInstance().adsPlatformID <= 0) {
			return;
		}
		
		PaoGDTAdsManager.getInstance().PUBLISHER_ID = PaMobileAdsManager.getInstance().publisherID;
		PaoGDTAdsManager.getInstance().BANNER_ID = PaMobileAdsManager.getInstance().bannerID;
					
		PaoGDTAdsManager.getInstance().isPortrait = mIsPortrait;
		// mBannerPosition is 1 after initAds, so the banner goes to the top.
		PaoGDTAdsManager.getInstance().viewPosition = mBannerPosition;		
		PaoGDTAdsManager.getInstance().initAds();
		
		if (mIsShowBanner) {
			showBanner(mActivity);	
		}		
	}
	
	private void openThreadHandle() {
		new Thread(new Runnable() {
			public void run() {
				handlerMessageThread();
			}
		}).start();
	}
	
	private void handlerMessageThread() {
		if (mActivity == null) {
			return;
		}
		
		PaMobileAdsManager.getInstance().reqAdsPlatformID(mMarketID, mAppID);
		PaUploadMobileInfoManager.getInstance().reqUploadMobileInfo(mActivity, mMarketID, mAppID);
		Message message = new Message();
		// The message is posted only after both request calls return.
		mMessageCallBackHandler.sendMessage(message);		
	}
	
}
