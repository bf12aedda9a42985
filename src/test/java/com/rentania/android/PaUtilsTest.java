/*
 * Checks several static helpers under Robolectric: each test builds the platform state a helper
 * reads, through shadows, and then asserts on its answer. The network tests share typeFor, which
 * swaps in a new active network before each lookup. The Wi-Fi test installs a WifiManager shadow
 * that refuses to enable networks and runs the connect on a worker thread with a time limit.
 */
package com.rentania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.rentania.android.utils.PaCommonUtils;
import com.rentania.android.utils.PaNetworkUtils;
import com.rentania.android.utils.PaStringUtil;
import com.rentania.java.reflect.PaReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class PaUtilsTest {

	/**
	 * Builds a connected NetworkInfo of the given type with apn as its extra info and makes it the
	 * active network of the application's ConnectivityManager, replacing the one from any earlier
	 * call. It then returns what PaNetworkUtils reports for that network.
	 */
	private int typeFor(int netType, String apn) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, netType, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(apn);
		shadowOf(cm).setActiveNetworkInfo(info);
		return PaNetworkUtils.getConnectivityType(context);
	}

	@Test
	public void connectivityTypeFollowsApnRule() {
		assertEquals(PaNetworkUtils.NETTYPE_CMNET, typeFor(ConnectivityManager.TYPE_MOBILE, "CMNET"));
		// Lower-case "cmwap" must still give NETTYPE_CMWAP, so the APN is expected to match
		// without regard to case.
		assertEquals(PaNetworkUtils.NETTYPE_CMWAP, typeFor(ConnectivityManager.TYPE_MOBILE, "cmwap"));
		// An APN of only a space on a mobile network must give 0 rather than either mobile type.
		assertEquals(0, typeFor(ConnectivityManager.TYPE_MOBILE, " "));
		assertEquals(PaNetworkUtils.NETTYPE_WIFI, typeFor(ConnectivityManager.TYPE_WIFI, null));
	}

	/** A device that refuses to enable networks, as Android 10 and later do for apps. */
	@Implements(WifiManager.class)
	public static class RefusingWifiManager extends ShadowWifiManager {
		@Implementation
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			// Refuses every netId, so connectWifi always sees the enable step fail.
			return false;
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = RefusingWifiManager.class)
	public void wifiRefusedIsFalseAndSavedNetworkMatchesWholeName() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int[] ids = new int[2];
		// SSIDs are stored in quotes. "Home5G" is added first, so a lookup for "Home" that matched
		// by prefix would return it instead of the second entry.
		String[] names = { "\"Home5G\"", "\"Home\"" };
		for (int i = 0; i < 2; i++) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = names[i];
			ids[i] = wifiManager.addNetwork(config);
		}
		// On a worker, so that a connect that never returns fails here.
		java.util.concurrent.FutureTask<Boolean> connect = new java.util.concurrent.FutureTask<>(
				() -> new PaNetworkUtils().connectWifi(context, ids[0]));
		Thread worker = new Thread(connect);
		worker.setDaemon(true);
		worker.start();
		// get throws TimeoutException after 5 seconds if connectWifi blocks, which fails the test.
		// The daemon flag keeps a stuck worker from holding the JVM open.
		assertFalse(connect.get(5, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(ids[1], PaNetworkUtils.getWifiConfigurationBySSID(wifiManager, "Home").networkId);
	}

	@Test
	public void installedPackageMatchesExactName() {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		shadowOf(context.getPackageManager()).installPackage(info);
		assertTrue(PaCommonUtils.isInstalledPackage(context, "com.example.game"));
		// The two names differ only in the case of one letter, so the lookup must be
		// case-sensitive.
		assertFalse(PaCommonUtils.isInstalledPackage(context, "com.example.Game"));
	}

	@Test
	public void stringHasEmptyArgsFindsBlankOrNull() {
		assertFalse(PaStringUtil.stringHasEmptyArgs("a", "b"));
		assertTrue(PaStringUtil.stringHasEmptyArgs("a", "  "));
		assertTrue(PaStringUtil.stringHasEmptyArgs("a", null));
		// The cast passes a null array rather than one null element, and that must also count as
		// empty.
		assertTrue(PaStringUtil.stringHasEmptyArgs((String[]) null));
	}

	enum Proxy { NONE, STATIC }

	static class Config {
		Proxy proxySettings = Proxy.NONE;
	}

	/**
	 * SubConfig adds no fields, so proxySettings exists only on Config. The reflection helpers
	 * must therefore search superclasses to find it.
	 */
	static class SubConfig extends Config {
	}

	@Test
	public void reflectSetsAndReadsInheritedEnumField() throws Exception {
		SubConfig config = new SubConfig();
		PaReflectUtils.setEnumField(config, "STATIC", "proxySettings");
		assertEquals(Proxy.STATIC, PaReflectUtils.getFieldObject(config, "proxySettings"));
	}
}
