/*
 * Stand-in for the GDT ad SDK's ADSize (the ad service is not rebuilt here).
 */
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
