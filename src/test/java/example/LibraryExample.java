/*
 * Drives the extension the way the AIR runtime would, then uses PaoGDTSmailManager the way an app
 * would, and prints what each step leaves on screen. The extension is initialized and the activity
 * attached to its context before any function is called. The second part depends on a local
 * settings server whose address is written into PaConsts first.
 */
package example;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.jalralin.trimmer.AppHarness;
import com.rentania.ads.gdt.PaoAdsTest;
import com.rentania.ads.gdt.flashAne.PaoContext;
import com.rentania.ads.gdt.flashAne.PaoExtension;
import com.rentania.ads.gdt.gdtAds.PaoGDTSmailManager;
import com.rentania.android.common.PaConsts;
import com.sun.net.httpserver.HttpServer;

import adsettings.AdSettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The hosts' part, run under Robolectric: AIR calling the extension, then an app using
 * PaoGDTSmailManager against the ad-settings stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PaoExtension extension = new PaoExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();
		// Functions are looked up by the names in PaoContext and receive their arguments as
		// FREObjects. ADS_INIT gets five, with the fourth passed as null.
		functions.get(PaoContext.ADS_INIT).call(context, new FREObject[] { FREObject.newObject("1101152570"),
				FREObject.newObject("9079537218417626401"), FREObject.newObject(""), null, FREObject.newObject(true) });
		System.out.println("adsInit done");
		functions.get(PaoContext.ADS_BANNER_SHOW).call(context, new FREObject[] { FREObject.newObject(1) });
		System.out.println("adsBannerShow(1): banner at top, gravity " + PaoAdsTest.bannerGravity(activity));
		functions.get(PaoContext.ADS_BANNER_CLOSE).call(context, new FREObject[0]);
		System.out.println("adsBannerClose: banner shown " + (PaoAdsTest.findBanner(activity.getWindow().getDecorView()) != null));

		// Port 0 lets the system choose a free port. That port is read back from getAddress so
		// that the URL below matches it.
		HttpServer server = AdSettingsServer.start(0, 1, "pub-example", "banner-example");
		// ADS_SERVER_URL is static, so it keeps pointing at this server for the rest of the run.
		PaConsts.ADS_SERVER_URL = "http://localhost:" + server.getAddress().getPort();
		Activity app = Robolectric.setupActivity(Activity.class);
		PaoGDTSmailManager.getInstance().showBanner(app);
		System.out.println("showBanner called: banner shown " + (PaoAdsTest.findBanner(app.getWindow().getDecorView()) != null));
		// The print above records the state right after showBanner. This call waits until a banner
		// is found, and the print below records the state again.
		AppHarness.idleUntil(() -> PaoAdsTest.findBanner(app.getWindow().getDecorView()) != null);
		System.out.println("settings arrived: banner shown " + (PaoAdsTest.findBanner(app.getWindow().getDecorView()) != null));
		server.stop(0);
	}
}
