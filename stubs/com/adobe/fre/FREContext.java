/*
 * Stand-in for the Adobe AIR runtime's FREContext (its Java API can't be had here): the context
 * an extension hands to the runtime. The host's part gives it the activity with setActivity.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The host's part: the runtime attaches the activity it runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
