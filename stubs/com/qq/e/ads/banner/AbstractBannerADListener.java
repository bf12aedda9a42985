/*
 * Stand-in for the GDT ad SDK's AbstractBannerADListener: what a banner reports.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();

	public void onADExposure() {
	}

	public void onADClicked() {
	}
}
