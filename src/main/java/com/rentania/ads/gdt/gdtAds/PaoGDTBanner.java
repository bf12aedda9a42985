/*
 * Places one banner ad from the ad SDK on an activity's screen and takes it down again. showView
 * builds a view only when none is live. createBannerView wraps the view in a new container laid
 * over the activity content. closeView destroys the ad view but leaves its container until the
 * next build removes it. IDs and position are read from PaoGDTAdsManager at build time, so they
 * must be set before a show.
 */
package com.rentania.ads.gdt.gdtAds;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentania.ads.gdt.flashAne.PaoContext;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class PaoGDTBanner {	
	private BannerView mBannerAD = null;
	private RelativeLayout mBannerContainer = null;
	
	public void closeView()
	{		
		if (mBannerAD != null) {
			mBannerAD.destroy();
		}
		// Clearing the field is what lets the next showView build a new banner.
		mBannerAD = null;
	}
	
	public void showView(Activity a)
	{
		Log.i(PaoContext.TAG_ANE, "showBannerView.");
		if (a == null) 
		{
			Log.i(PaoContext.TAG_ANE, "showBannerView activity is null");
			return;
		}
		// A live banner blocks a second one, so repeated calls never stack views. To get a new ad,
		// close first, as freshView does.
		if (mBannerAD != null) 
		{
			Log.i(PaoContext.TAG_ANE, "showBannerView mBannerAD is not null");
			return;
		}
		
		createBannerView(a);
	}
	
	public void freshView(Activity a) {
		closeView();
		showView(a);
	}
	
	@SuppressWarnings("deprecation")
	private void createBannerView(Activity a)
	{
		Log.i(PaoContext.TAG_ANE, "createBannerView.");
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// For example, viewPosition 2 takes the else branch and centers the banner at the bottom.
		if (PaoGDTAdsManager.getInstance().viewPosition == 1) {
			params.topMargin = 0;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		} else {
			params.bottomMargin = 0;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		}
			
		// The previous container is emptied and taken off its screen before a new one takes its place.
		if (mBannerContainer != null) {
			mBannerContainer.removeAllViews();
			((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
		}
		mBannerContainer = new RelativeLayout(a);		
		mBannerAD = getBannerView(a);
		mBannerContainer.addView(mBannerAD);
		a.addContentView(mBannerContainer, params);
	}
	
	public BannerView getBannerView(Activity a) 
	{
		BannerView bannerView = new BannerView(a, ADSize.BANNER, PaoGDTAdsManager.getInstance().PUBLISHER_ID, PaoGDTAdsManager.getInstance().BANNER_ID);
		// setShowClose(true) lets the banner show its own close button. The listener below only
		// logs, and loadAD requests an ad whose outcome is reported only through those logs.
		bannerView.setShowClose(true);
		bannerView.setADListener(new AbstractBannerADListener() {
		    @Override
		    public void onNoAD(int errorCode) {
		    	Log.i(PaoContext.TAG_ANE, "Banner AD LoadFail");
		    }

		    @Override
		    public void onADReceiv() {
		    	Log.i(PaoContext.TAG_ANE, "Banner AD Ready to show.");
		    }

		    @Override
		    public void onADExposure() {
		    	Log.i(PaoContext.TAG_ANE, "Banner AD Exposured.");
		    }

		    @Override
		    public void onADClicked() {
		    	Log.i(PaoContext.TAG_ANE, "Banner AD Clicked.");
		    }
		});
	
		bannerView.loadAD();
		return bannerView;
	}
}
