/*
 * Offers closeView and showView for the interstitial slot; both bodies are empty.
 */
package com.rentania.ads.gdt.gdtAds;

public class paoGDTInterstitial {
	
	public void closeView()
	{
	}
	
	public void showView()
	{
	}
	
}
