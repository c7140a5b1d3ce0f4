/*
 * Opens the app's private SharedPreferences file, named by Constants.PREFERENCES_PREFENCE_NAME,
 * for any Context.
 */
package com.zalrenia.glyboardcorse.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	public static SharedPreferences getMyPref(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, Context.MODE_PRIVATE);
	}

}
