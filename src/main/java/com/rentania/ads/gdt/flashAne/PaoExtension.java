/*
 * Entry point of the extension: the runtime asks it for a context, and it returns one PaoContext,
 * created on the first request and kept in a field.
 */
package com.rentania.ads.gdt.flashAne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PaoExtension implements FREExtension {
	private PaoContext context;
	@Override
	public FREContext createContext(String s) {
		// The type string is ignored, so every request gets the same instance.
		if (context == null) {
			context = new PaoContext();
		}
		return context;
	}

	@Override
	public void dispose() {
		Log.d(PaoContext.TAG_ANE, "NativeExtension disposed.");
	}

	@Override
	public void initialize() {
		Log.d(PaoContext.TAG_ANE, "NativeExtension initialized.");
	}
}
