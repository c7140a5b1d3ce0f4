/*
 * Runs the whole check on a new thread: the store page is downloaded, its version is matched, and
 * the installed versionName is compared with it as text. A dialog is posted to the UI thread only
 * when the two differ. Any differing text counts, so an older store version also triggers the
 * offer.
 */
package com.zalrenia.glyboardcorse.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalrenia.glyboardcorse.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's store page and, when the version there differs from the installed one, offers
 * to open the page.
 */
public class CheckAppUpdataUtils {

	/**
	 * Captures the text between a div tag with itemprop "softwareVersion" and its closing tag,
	 * without surrounding whitespace; the first match on the page is used.
	 */
	private static final Pattern VERSION = Pattern.compile(
			"<div\\s+itemprop\\s*=\\s*\"softwareVersion\"\\s*>\\s*([^<]*?)\\s*</div>");

	public static void checkUpdate(final Activity activity, final String url) {
		// Network reads are not allowed on the UI thread, so the download runs here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String storeVersion;
				String appVersion;
				try {
					storeVersion = getStoreVersion(url);
					appVersion = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;
				} catch (Exception e) {
					// No network or no page: nothing to offer.
					e.printStackTrace();
					return;
				}
				// A missing or empty version, or one equal to the installed one, means no dialog.
				if (storeVersion == null || storeVersion.length() == 0 || storeVersion.equals(appVersion)) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The screen may have closed during the download, and a dialog needs a
						// living activity.
						if (activity.isFinishing()) {
							return;
						}
						new AlertDialog.Builder(activity)
								.setTitle(R.string.update_title)
								.setMessage(activity.getString(R.string.update_message, storeVersion))
								.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Opens the same page that was checked in whatever app
										// handles the link.
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									}
								})
								.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();
					}
				});
			}
		}).start();
	}

	/**
	 * The version the store page shows, or null when the page has none.
	 */
	private static String getStoreVersion(String url) throws Exception {
		// Ten-second connect and read timeouts, so a stalled server ends in the catch above rather
		// than hanging the thread.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				page.write(buffer, 0, length);
			}
			in.close();
			// The whole page is decoded as UTF-8 before the match.
			Matcher matcher = VERSION.matcher(page.toString("UTF-8"));
			return matcher.find() ? matcher.group(1) : null;
		} finally {
			// Runs whether the read or the match succeeds or throws.
			connection.disconnect();
		}
	}

}
