/*
 * Keeps the most recently created instance and two banner views in static fields, so other code
 * can reach them without holding a reference.
 */
package com.jalralin.trimmer;

import android.app.Activity;
import android.os.Bundle;

import com.qq.e.ads.banner.BannerView;

/**
 * The activity that holds the app's ad views; exitApp destroys them and finishes it.
 */
public class AdActivity extends Activity {
	static Activity instance;
	static BannerView adView;
	static BannerView extraAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
}
