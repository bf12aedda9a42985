/*
 * Exercises the GDT banner code through two routes. One is the native extension functions. The
 * other is PaoGDTSmailManager, which waits for ad settings fetched from a local HTTP server before
 * it shows a banner. Both routes end in the singleton PaoGDTAdsManager, whose ids and banner the
 * tests read back. Whether a banner is present is checked by searching the activity's decor view,
 * and its position by the gravity of the banner's container.
 */
package com.rentania.ads.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.jalralin.trimmer.AppHarness;
import com.qq.e.ads.banner.BannerView;
import com.rentania.ads.gdt.flashAne.PaoContext;
import com.rentania.ads.gdt.flashAne.PaoExtension;
import com.rentania.ads.gdt.gdtAds.PaoGDTAdsManager;
import com.rentania.ads.gdt.gdtAds.PaoGDTSmailManager;
import com.rentania.android.common.PaConsts;
import com.rentania.android.functions.PaMobileAdsManager;
import com.sun.net.httpserver.HttpServer;

import adsettings.AdSettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaoAdsTest {

	/**
	 * Finds the first BannerView in the view tree, or null when none is attached.
	 */
	public static BannerView findBanner(View view) {
		return AppHarness.find(view, BannerView.class);
	}

	/**
	 * Needs a banner to be present, and returns the gravity from the FrameLayout params of the
	 * banner's parent.
	 */
	public static int bannerGravity(Activity activity) {
		View container = (View) findBanner(activity.getWindow().getDecorView()).getParent();
		return ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity;
	}

	@Test
	public void aneFunctionsInitShowAtTopAndBottomAndClose() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FREContext context = new PaoExtension().createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();

		// ADS_INIT takes the publisher, banner and interstitial ids, a null fourth argument, and a
		// boolean that sets isPortrait.
		functions.get(PaoContext.ADS_INIT).call(context, new FREObject[] { FREObject.newObject("pub"),
				FREObject.newObject("banner"), FREObject.newObject("inter"), null, FREObject.newObject(false) });
		PaoGDTAdsManager manager = PaoGDTAdsManager.getInstance();
		assertEquals("pub", manager.PUBLISHER_ID);
		assertEquals("banner", manager.BANNER_ID);
		assertEquals("inter", manager.INTERSTITIAL_ID);
		assertEquals(false, manager.isPortrait);

		// Position 1 shows the banner centred at the top and returns true. Position 2, used below,
		// puts it at the bottom.
		FREObject shown = functions.get(PaoContext.ADS_BANNER_SHOW).call(context, new FREObject[] { FREObject.newObject(1) });
		assertTrue(shown.getAsBool());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, bannerGravity(activity));

		// Closing removes the banner view from the window.
		functions.get(PaoContext.ADS_BANNER_CLOSE).call(context, new FREObject[0]);
		assertNull(findBanner(activity.getWindow().getDecorView()));

		functions.get(PaoContext.ADS_BANNER_SHOW).call(context, new FREObject[] { FREObject.newObject(2) });
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, bannerGravity(activity));
		// The banner is closed at the end so no view stays attached through the shared manager.
		manager.getBanner().closeView();
	}

	/** Runs the main looper until the worker thread's message arrives or the time is up. */
	public static void idleFor(long ms) throws InterruptedException {
		// Uses wall-clock time because the real HTTP request runs on its own thread, outside the
		// looper's control, and idles the looper every 20 ms until the time is up.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void smailManagerShowsBannerOnlyOnceSettingsArrive() throws Exception {
		// The first server reports platform 0 with empty ids. Its port is read back from the
		// server's address.
		HttpServer none = AdSettingsServer.start(0, 0, "", "");
		try {
			PaConsts.ADS_SERVER_URL = "http://localhost:" + none.getAddress().getPort();
			Activity activity = Robolectric.setupActivity(Activity.class);
			PaoGDTSmailManager.getInstance().showBanner(activity);
			// After 1.5 s, the platform is still 0 and no banner is shown.
			idleFor(1500);
			assertEquals(0, PaMobileAdsManager.getInstance().adsPlatformID);
			assertNull(findBanner(activity.getWindow().getDecorView()));
		} finally {
			// Stopping the server in finally frees it even when an assertion fails.
			none.stop(0);
		}

		HttpServer server = AdSettingsServer.start(0, 1, "pub-1", "banner-1");
		try {
			PaConsts.ADS_SERVER_URL = "http://localhost:" + server.getAddress().getPort();
			// The manager singleton is cleared through its _ins field, so getInstance builds a
			// fresh manager that fetches settings again.
			java.lang.reflect.Field ins = PaoGDTSmailManager.class.getDeclaredField("_ins");
			ins.setAccessible(true);
			ins.set(null, null);
			Activity activity = Robolectric.setupActivity(Activity.class);
			PaoGDTSmailManager.getInstance().showBanner(activity);
			// The banner does not appear at once. It waits for the settings with platform 1, then
			// uses banner-1 at the top.
			assertNull(findBanner(activity.getWindow().getDecorView()));
			AppHarness.idleUntil(() -> findBanner(activity.getWindow().getDecorView()) != null);
			assertEquals(1, PaMobileAdsManager.getInstance().adsPlatformID);
			assertEquals("banner-1", PaoGDTAdsManager.getInstance().BANNER_ID);
			assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, bannerGravity(activity));
			PaoGDTSmailManager.getInstance().closeBanner();
		} finally {
			server.stop(0);
		}
	}
}
