/*
 * Static getters that return android.os.Build fields as they are, with no caching or conversion,
 * for reporting the device and OS build.
 */
package com.rentania.android.utils;

import android.os.Build;

public class PaBuildUtils {
	/**
	 * 怕是版本号
	 */
	@SuppressWarnings("deprecation")
	public static String getBuildVersionRelease() {
		// A string such as the user-visible Android version, not suited to numeric comparison.
		return android.os.Build.VERSION.RELEASE;
	}
    /**
     * 对应Google 作的编码名称
     */
	public static String getBuildVersionCodename() {
		return android.os.Build.VERSION.CODENAME;
	}
    /**
     * 内部一些版本构建号
     */
	public static String getBuildVersionIncremental() {
		return android.os.Build.VERSION.INCREMENTAL;
	}
    /**
     * SDK 版本号字符串
     */
	public static String getBuildVersionSDK() {
		// Build.VERSION.SDK is the deprecated string form of the API level; prefer
		// getBuildVersionSDKINT for comparisons.
		return android.os.Build.VERSION.SDK;
	}
    /**
     * SDK 版本号如SDK_INT=15
     */
	public static int getBuildVersionSDKINT() {
		// The API level as an int, so callers can gate features with checks such as >= 15.
		return android.os.Build.VERSION.SDK_INT;
	}
	/**
	 * 返回厂商产品信息
	 */
	public static String getBuildModel() {
		return android.os.Build.MODEL;
	}
	/**
	 * 唯一标识版本内容Id
	 */
	public static String getBuildID() {
		return android.os.Build.ID;
	}
	/**
	 * 获取品牌名字
	 */
	public static String getBuildBrand() {
		return android.os.Build.BRAND;
	}
	/**
	 * 主板名称
	 */
	public static String getBuildBoard() {
		return android.os.Build.BOARD;
	}
	
	/**
	 * 获取引导程序
	 */
	public static String getBuildBootloader() {
		return android.os.Build.BOOTLOADER;
	}
	/**
	 * 设备参数
	 */
	public static String getBuildDevice() {
		return android.os.Build.DEVICE;
	}

	public static String getBuildFingerprint() {
		// A single string that identifies this exact build, made up of several of the other Build
		// values.
		return android.os.Build.FINGERPRINT;
	}
	

	/**
	 * 封装机器的硬件名称
	 */
	public static String getBuildHardware() {
		return android.os.Build.HARDWARE;
	}
	/**
	 * release-keys，如果是test-keys，则此编译版本可能为试验版本。
	 */
	public static String getBuildTags() {
		return android.os.Build.TAGS;
	}
		

	public static long getBuildTime() {
		// Build time as milliseconds since the epoch.
		return android.os.Build.TIME;
	}
	
	/**
	 * 编程环境的类型
	 */
	public static String getBuildType() {
		return android.os.Build.TYPE;
	}


	public static String getBuildUse() {
		// Returns Build.USER, the user name recorded for the build.
		return android.os.Build.USER;
	}
	
	public static String getBuildProduct() {
		return android.os.Build.PRODUCT;
	}
	/**
	 * 无线电固件版本
	 */
	public static String getBuildRadio() {
		return android.os.Build.RADIO;
	}
	
	public static String getBuildHost() {
		// The name of the host machine the build was made on.
		return android.os.Build.HOST;
	}
	/**
	 * 用户可读的版本ID
	 */
	public static String getBuildDisplay() {
		return android.os.Build.DISPLAY;
	}
		
	public static String getBuildCpuABI() {
		// CPU_ABI and CPU_ABI2 are deprecated from API 21 in favour of Build.SUPPORTED_ABIS.
		return android.os.Build.CPU_ABI;
	}
	
	public static String getBuildCpuABI2() {
		return android.os.Build.CPU_ABI2;
	}
	
	public static String getBuildManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	
}
