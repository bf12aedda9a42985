/*
 * Wraps ConnectivityManager and WifiManager calls into static helpers. They report the connection
 * type, read details of the current Wi-Fi connection, switch the adapter on or off, add, find and
 * enable saved networks, and set or clear an HTTP proxy on a saved network. Every helper gets the
 * system service from the Context it is passed, catches any Throwable, logs a warning and returns
 * a default such as false, 0, -1, "" or null. The proxy helpers choose a configuration through
 * getCurrentWifiConfiguration or getWifiConfigurationBySSID, edit its link properties by
 * reflection, save it with updateNetwork, and then disconnect and reconnect. wifiScan writes its
 * results into the shared static listResult.
 */
package com.rentania.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rentania.java.reflect.PaReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PaNetworkUtils {

	public static final String TAG = PaNetworkUtils.class.getSimpleName();
	/**
	 * Shared across callers and replaced wholesale by wifiScan on each call. AddWifiConfiguration
	 * declares its own local list with the same name and does not read or write this field.
	 */
	public static List<ScanResult> listResult = new ArrayList<ScanResult>();

	/**
	 * Codes returned by getConnectivityType. A result of 0 there means no active network, or a
	 * network that none of these codes covers.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public static void test(Context context){
		
	}
	
	/**
	 * 检测网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as connected. No active network (null)
			// leaves the result false.
			if (ni != null && ni.isConnectedOrConnecting()) {
				result = true;
			}
		} catch (Throwable ex) {
			Log.w(TAG, "isNetworkConnected：" + ex.getMessage());
		}

		return result;
	}

	/**
	 * Only two network types give a non-zero code. Mobile networks are split by APN name, compared
	 * after lower-casing, so an APN of "CMNET" gives NETTYPE_CMNET (3), while "cmwap" or any other
	 * non-blank name gives NETTYPE_CMWAP (2). A blank APN, a network type other than mobile or
	 * Wi-Fi, or a failure all leave 0.
	 */
	public static int getConnectivityType(Context context) {
		int type = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (null != networkInfo) {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					String apn = networkInfo.getExtraInfo();
					if (!PaStringUtil.isEmpty(apn)) {
						if (apn.toLowerCase().equals("cmnet")) {
							type = NETTYPE_CMNET;
						} else {
							type = NETTYPE_CMWAP;
						}
					}
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					type = NETTYPE_WIFI;
				}
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getConnectivityType：" + ex.getMessage());
		}
		return type;
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////////////WIFI 网卡操作////////////////////////////////
	/**
	 * 验证Wifi网卡是否已经打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOpenWifiNetCard(Context context) {
		boolean result = false;
		try {
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Throwable ex) {
			Log.w(TAG, "isOpenWifiNetCard：" + ex.getMessage());
		}

		return result;
	}

	/**
	 * 打开Wifi网卡
	 * 
	 * @param context
	 */
	public static void openWifiNetCard(Context context) {
		try {
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Only calls setWifiEnabled when the state actually differs, so repeated calls do
			// nothing. closeWifiNetCard below follows the same rule.
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		} catch (Throwable ex) {
			Log.w(TAG, "openWifiNetCard：" + ex.getMessage());
		}
	}

	/**
	 * 关闭Wifi网卡
	 * 
	 * @param context
	 */
	public static void closeWifiNetCard(Context context) {
		try {
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		} catch (Throwable ex) {
			Log.w(TAG, "closeWifiNetCard：" + ex.getMessage());
		}
	}

	/**
	 * 查看以下Wifi网卡的状态
	 * 
	 * @param context
	 */
	public static void LogWifiNetCardState(Context context) {
		try {
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// getWifiState is queried again in each branch. If the state changes between two
			// queries, a later branch or the final "no state" message can be logged.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
				Log.i(TAG, "Wifi网卡正在关闭");
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				Log.i(TAG, "Wifi网卡已经关闭");
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				Log.i(TAG, "Wifi网卡正在打开");
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				Log.i(TAG, "Wifi网卡已经打开");
			} else {
				Log.i(TAG, "没有获取到状态");
			}
		} catch (Throwable ex) {
			Log.w(TAG, "LogWifiNetCardState：" + ex.getMessage());
		}
	}

	/**
	 * 获取无线网卡MAC物理地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiNetCardMacAddress(Context context) {
		try {
			// Without the ACCESS_WIFI_STATE permission the WifiManager is never touched and "" is
			// returned.
			if (PaCommonUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAdr = wifiInfo.getMacAddress();
				// PaStringUtil.isEmpty also treats whitespace-only values as empty, so those fall
				// through to "". getWifiBSSID and getWifiSSID use the same rule.
				if (!PaStringUtil.isEmpty(macAdr)) {
					return macAdr;
				}
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiNetCardMacAddress：" + ex.getMessage());
		}
		return "";
	}

	/**
	 * 获取当前WIFI网络BSSID
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiBSSID(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String bssid = wifiInfo.getBSSID();
			if (!PaStringUtil.isEmpty(bssid)) {
				return bssid;
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiBSSID：" + ex.getMessage());
		}
		return "";
	}

	/**
	 * 获取当前WIFI网络SSID
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiSSID(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Returned exactly as WifiInfo reports it; any surrounding quotes are not stripped.
			String ssid = wifiInfo.getSSID();
			if (!PaStringUtil.isEmpty(ssid)) {
				return ssid;
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiSSID：" + ex.getMessage());
		}
		return "";
	}

	/**
	 * 获取当前wifi网卡IP地址---整数
	 * 
	 * @return
	 */
	public static int getIPAddressByWifi(Context context) {
		int ipAddr = 0;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null != wifiInfo) {
				ipAddr = wifiInfo.getIpAddress();
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getIPAddressByWifi：" + ex.getMessage());
		}
		return ipAddr;
	}

	/**
	 * 获取当前wifi网卡IP地址---字符串
	 * 
	 * @return
	 */
	public static String getIPAddressOfStringByWifi(Context context) {
		String ipAddr = "0.0.0.0";
		try {
			int c = getIPAddressByWifi(context);
			ipAddr = (c & 0xFF) + "." + ((c >> 8) & 0xFF) + "." + ((c >> 16) & 0xFF) + "." + (c >> 24 & 0xFF);
		} catch (Throwable ex) {
			Log.w(TAG, "getIPAddressOfStringByWifi：" + ex.getMessage());
		}
		return ipAddr;
	}

	/**
	 * 获取wifi网络的id
	 * 
	 * @param context
	 * @return
	 */
	public static int getWifiNetworkId(Context context) {
		// -1 is returned when there is no connection info or the call fails, so callers can tell
		// it apart from a real network id.
		int id = -1;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null != wifiInfo) {
				id = wifiInfo.getNetworkId();
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiNetworkId：" + ex.getMessage());
		}
		return id;
	}

	/**
	 * 断开当前的WIFI
	 * 
	 * @param context
	 */
	public static void disconnectWifi(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// -1 stands for "no connection info", and the guard then skips both calls. When an id
			// is found, the saved network is disabled as well as disconnected, so it stays off
			// until something re-enables it, for example connectWifi.
			int id = wifiInfo == null ? -1 : wifiInfo.getNetworkId();
			if (id > -1) {
				wifiManager.disableNetwork(id);
				wifiManager.disconnect();
			}
		} catch (Throwable ex) {
			Log.w(TAG, "disconnectWifi：" + ex.getMessage());
		}
	}

	/**
	 * 显示无线网络设置界面
	 * 
	 * @param context
	 */
	public static void showWirelessSettingActivity(Context context) {
		try {
			// Any failure to start the settings screen, such as no activity handling the action,
			// is only logged. showWifiSettingActivity does the same.
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} catch (Throwable ex) {
			Log.w(TAG, "showWirelessSettingActivity：" + ex.getMessage());
		}
	}

	/**
	 * 显示WIFI网络设置界面
	 * 
	 * @param context
	 */
	public static void showWifiSettingActivity(Context context) {
		try {
			context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} catch (Throwable ex) {
			Log.w(TAG, "showWifiSettingActivity：" + ex.getMessage());
		}
	}

	/**
	 * wifi扫描
	 * 
	 * @param context
	 */
	public static void wifiScan(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// startScan only requests a scan and does not wait for it. getScanResults therefore
			// returns whatever results exist at that moment, which may come from an earlier scan.
			wifiManager.startScan();
			listResult = wifiManager.getScanResults();
		} catch (Throwable ex) {
			Log.w(TAG, "wifiScan：" + ex.getMessage());
		}
	}

	/**
	 * 获得id
	 * 
	 * @param SSID
	 * @return
	 */
	public static int getNetworkIdBySSID(Context context, String SSID) {
		// Compares SSIDs exactly. Because saved configurations keep SSIDs in double quotes, the
		// caller must pass the quoted form; getWifiConfigurationBySSID accepts either form. Each
		// entry is logged while the search runs, and -1 means no match or a failure.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wifiConfigList.size(); i++) {
				Log.i(wifiConfigList.get(i).SSID, String.valueOf(wifiConfigList.get(i).networkId));
				if (wifiConfigList.get(i).SSID.equals(SSID)) {
					return wifiConfigList.get(i).networkId;
				}
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getNetworkIdBySSID：" + ex.getMessage());
		}
		return -1;
	}

	/**
	 * 添加一个网络
	 */
	public static int AddWifiConfiguration(Context context, List<ScanResult> wifiList, String ssid, String pwd) {
		// Looks up the unquoted ssid in a fresh set of scan results and builds a WPA
		// pre-shared-key configuration, quoting both values. For example, ssid Home and pwd secret
		// become "\"Home\"" and "\"secret\"". Several access points can share one SSID, so
		// addNetwork is tried for each match until one returns an id other than -1. No match
		// leaves -1.
		int wifiId = -1;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> listResult = wifiManager.getScanResults();
			for (int i = 0; i < listResult.size(); i++) {
				ScanResult wifi = listResult.get(i);
				if (wifi.SSID.equals(ssid)) {
					WifiConfiguration wifiConfig = new WifiConfiguration();
					wifiConfig.SSID = "\"" + wifi.SSID + "\"";
					// 密码
					wifiConfig.preSharedKey = "\"" + pwd + "\"";
					wifiConfig.hiddenSSID = false;
					wifiConfig.status = WifiConfiguration.Status.ENABLED;
					wifiId = wifiManager.addNetwork(wifiConfig);
					if (wifiId != -1) { return wifiId; }
				}
			}
		} catch (Throwable ex) {
			Log.w(TAG, "AddWifiConfiguration：" + ex.getMessage());
		}

		return wifiId;
	}

	/**
	 * 连接一个被配置过的网络
	 * 
	 * @param wifiId
	 *            配置ID
	 * @return
	 */
	public boolean connectWifi(Context context, int wifiId) {
		// The id is enabled only if it is among the saved configurations. Unlike the other helpers
		// this is an instance method, so callers need a PaNetworkUtils object.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wifiConfigList.size(); i++) {
				WifiConfiguration wifi = wifiConfigList.get(i);
				// Returns false when wifiId is not among the configured networks or enabling it fails.
				if (wifi.networkId == wifiId) {
					if (!wifiManager.enableNetwork(wifiId, true)) {
						// Wifimanager.enableNetwork的第二个参数，如果true，
						// 除了连接指定网络，将断开其它任何已知连接(如果使用这个方法，将造成连接其它已知网络的操作失败)。
						// 如果是false，只是连接指定的一个网络
						Log.i("ConnectWifi", String.valueOf(wifi.status));
						return false;
					}
					return true;
				}
			}
		} catch (Throwable e) {
			Log.w(TAG, "connectWifi：" + e.getMessage());
		}

		return false;
	}

	/**
	 * 获取已经配置过的网络
	 */
	public static void getWifiConfiguration(Context context) {
		// Only logs each saved network's SSID and id; nothing is returned.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wifiConfigList.size(); i++) {
				Log.i("getConfiguration", wifiConfigList.get(i).SSID);
				Log.i("getConfiguration", String.valueOf(wifiConfigList.get(i).networkId));
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiConfiguration：" + ex.getMessage());
		}
	}

	/**
	 * Takes the WifiManager directly so the proxy helpers can share the instance they already
	 * hold. A failure while reading the list also yields null.
	 */
	public static WifiConfiguration getWifiConfigurationBySSID(WifiManager wifiManager, String SSID) {
		try {
			List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
			for (int i = 0; i < wifiConfigList.size(); i++) {
				WifiConfiguration wifiConf = wifiConfigList.get(i);
				// The saved name is quoted, so "Home" matches "\"Home\"" but not "\"Home5G\"". The
				// first configuration in list order wins, and null means no match.
				if (wifiConf.SSID.equals(SSID) || wifiConf.SSID.equals("\"" + SSID + "\"")) { return wifiConf; }
			}
		} catch (Throwable ex) {
			Log.w(TAG, "getWifiConfigurationBySSID：" + ex.getMessage());
		}
		return null;
	}

	public static WifiConfiguration getCurrentWifiConfiguration(WifiManager wifiManager) {

		try {
			// When Wi-Fi is off there is no current network, so null is returned without reading
			// the list.
			if (!wifiManager.isWifiEnabled()) { return null; }

			List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
			WifiConfiguration configuration = null;
			int cur = wifiManager.getConnectionInfo().getNetworkId();
			for (int i = 0; i < configurationList.size(); ++i) {
				WifiConfiguration wifiConfiguration = configurationList.get(i);
				// The id comes from the current connection, and the loop keeps the last
				// configuration that matches it. When not connected, the id is normally -1,
				// nothing matches, and null is returned.
				if (wifiConfiguration.networkId == cur) {
					configuration = wifiConfiguration;
				}
			}

			return configuration;
		} catch (Throwable ex) {
			Log.w(TAG, "getCurrentWifiConfiguration：" + ex.getMessage());
		}

		return null;
	}

	// 设置系统代理
	public static void setWifiProxySettingsFor17And(Context context, String host, int port, String exclusionList, String ssid) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config;
		if (TextUtils.isEmpty(ssid)) {
			config = getCurrentWifiConfiguration(wifiManager);
		} else {
			config = getWifiConfigurationBySSID(wifiManager, ssid);
		}
		if (config != null) {
			try {
				Object linkProperties = PaReflectUtils.getFieldObject(config, "linkProperties");
				// A configuration with no linkProperties field value is left unchanged.
				if (linkProperties != null) {
					Class<?> clsProxyProperties;
					clsProxyProperties = Class.forName("android.net.ProxyProperties");
					Class[] setHttpProxyParams = new Class[1];
					setHttpProxyParams[0] = clsProxyProperties;
					Class<?> clsLinkProperties = Class.forName("android.net.LinkProperties");
					Method setHttpProxy = clsLinkProperties.getDeclaredMethod("setHttpProxy", setHttpProxyParams);
					setHttpProxy.setAccessible(true);

					// Builds the proxy value from host, port and exclusionList, in the order of
					// the (String, int, String) constructor.
					Constructor<?> proxyPropertiesCtor = clsProxyProperties.getConstructor(String.class, Integer.TYPE, String.class);
					Object proxySettings = proxyPropertiesCtor.newInstance(host, port, exclusionList);
					Object[] methodParams = new Object[1];
					methodParams[0] = proxySettings;
					setHttpProxy.invoke(linkProperties, methodParams);

					// The proxy must be written into the link properties and proxySettings set to
					// STATIC before updateNetwork, or the saved configuration lacks the proxy. The
					// disconnect and reconnect make the connection pick up the change.
					PaReflectUtils.setEnumField(config, "STATIC", "proxySettings");
					wifiManager.updateNetwork(config);
					wifiManager.disconnect();
					wifiManager.reconnect();
				}
			} catch (Exception e) {
				Log.w(TAG, "setWifiProxySettingsFor17And：" + e.getMessage());
			}
		}

	}

	/**
	 * Mirrors setWifiProxySettingsFor17And, with the same way of choosing the network, but clears
	 * the proxy instead of setting one.
	 */
	public static void unsetWifiProxySettingsFor17And(Context context, String ssid) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiConfiguration config;
		if (TextUtils.isEmpty(ssid)) {
			config = getCurrentWifiConfiguration(wifiManager);
		} else {
			config = getWifiConfigurationBySSID(wifiManager, ssid);
		}
		if (config != null) {
			try {
				Object linkProperties = PaReflectUtils.getFieldObject(config, "linkProperties");
				if (linkProperties != null) {
					Class<?> clsProxyProperties;
					clsProxyProperties = Class.forName("android.net.ProxyProperties");
					Class[] setHttpProxyParams = new Class[1];
					setHttpProxyParams[0] = clsProxyProperties;
					Class<?> clsLinkProperties = Class.forName("android.net.LinkProperties");
					Method setHttpProxy = clsLinkProperties.getDeclaredMethod("setHttpProxy", setHttpProxyParams);
					setHttpProxy.setAccessible(true);

					Object[] methodParams = new Object[1];
					// Passing null to setHttpProxy removes the proxy. proxySettings is then set to
					// NONE before the configuration is saved.
					methodParams[0] = null;
					setHttpProxy.invoke(linkProperties, methodParams);

					PaReflectUtils.setEnumField(config, "NONE", "proxySettings");
					wifiManager.updateNetwork(config);
					wifiManager.disconnect();
					wifiManager.reconnect();
				}
			} catch (Exception e) {
				Log.w(TAG, "unsetWifiProxySettingsFor17And：" + e.getMessage());
			}
		}

	}
}
