/*
 * Small helpers for the current locale's language code, the status bar colour on Lollipop and
 * later, and byte replies as text.
 */
package com.zalrenia.glyboardcorse.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class SystemUtility {

	public static String getLocaleLanguage(Context context) {
		// Gives the language code alone, such as "en", without the country.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		// setStatusBarColor exists only from Lollipop on; on older systems the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorResId));
		}
	}

	/**
	 * The board's text replies (such as "RDA+VOL0") as characters: callers compare the result
	 * with that text.
	 */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes);
	}

}
