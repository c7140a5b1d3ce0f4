/*
 * Builds the queue once from the application context, so no activity is held for the app's
 * lifetime.
 */
package com.zalrenia.glyboardcorse.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app.
 */
public class VolleySingleton {

	private static VolleySingleton volleySingleton;

	private RequestQueue requestQueue;

	private VolleySingleton(Context context) {
		// The application context lets the queue outlive the screen that first asked for it.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so two threads cannot each create a queue.
	 */
	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		if (volleySingleton == null) {
			volleySingleton = new VolleySingleton(context);
		}
		return volleySingleton;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

}
