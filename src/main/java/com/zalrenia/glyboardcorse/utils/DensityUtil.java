package com.zalrenia.glyboardcorse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DensityUtil {

	/**
	 * Birth date formats the app meets: registration ("yyyy/MM/dd"), Facebook ("MM/dd/yyyy")
	 * and a plain ISO date.
	 */
	private static final String[] DATE_FORMATS = {"yyyy/MM/dd", "MM/dd/yyyy", "yyyy-MM-dd"};

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Parses a birth date in the first of DATE_FORMATS that fits it exactly.
	 */
	public static Date getDate(String text) throws ParseException {
		for (String pattern : DATE_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new ParseException("Unparseable date: " + text, 0);
	}

	/**
	 * Whole years from the birth date to today.
	 */
	public static int getAge(Date birth) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * Seconds since the epoch, as text, to "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(String seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		return format.format(new Date(Long.parseLong(seconds.trim()) * 1000L));
	}

	public static double convertToDouble(String number, double defaultValue) {
		try {
			return Double.parseDouble(number);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * SHA-256 of the text as lowercase hex: what the app keeps of a password instead of the password.
	 */
	public static String digest(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
