/*
 * Shows a short or long toast with the given text, skipping text that PaStringUtil.isEmpty reports
 * as empty.
 */
package com.rentania.android.utils;

import android.content.Context;
import android.widget.Toast;

public class PaAlertUtils {
	public static void showInfo(Context mContext,String str,Boolean isLong){
		if (!PaStringUtil.isEmpty(str)) {
			// isLong is a boxed Boolean, so passing null throws NullPointerException when it is
			// unboxed here.
			if (isLong) {
				Toast.makeText(mContext, str,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, str,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
