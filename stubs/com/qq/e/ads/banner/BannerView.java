/*
 * Stand-in for the GDT ad SDK's BannerView (the ad service is not rebuilt here): a plain view
 * showing "AD". loadAD reports onNoAD when an id is empty, else onADReceiv and onADExposure.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerView extends TextView {
	private final String appId;
	private final String posId;
	private AbstractBannerADListener listener;
	private boolean showClose;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		this.appId = appId;
		this.posId = posId;
		setText("AD");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setShowClose(boolean showClose) {
		this.showClose = showClose;
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener == null) {
			return;
		}
		// The listener is called inside loadAD here, whereas the SDK's banner calls it later, once
		// its network request returns.
		if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
			listener.onNoAD(5004);
		} else {
			listener.onADReceiv();
			listener.onADExposure();
		}
	}

	public void destroy() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
