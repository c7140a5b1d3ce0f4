/*
 * Turns durations in seconds into "h m s" or "hh:mm:ss" text, and epoch milliseconds into English
 * date, weekday or date-and-time text via SimpleDateFormat in the default time zone; a last check
 * reports whether the system clock is set to 12-hour time. The methods are static and keep no
 * state.
 */
package com.zalrenia.glyboardcorse.utils;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeToHour {

	/**
	 * Hours come from division by 3600 and minutes and seconds from the remainder; under an hour,
	 * second is split directly. Example: 3725 gives temp 125, so "1 h 2 m 5 s".
	 */
	public static String change(int second) {
		int h = 0;
		int m = 0;
		int s = 0;
		int temp = second % 3600;
		if (second >= 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					m = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;
					}
				} else {
					s = temp;
				}
			}
		} else {
			m = second / 60;
			if (second % 60 != 0) {
				s = second % 60;
			}
		}
		return h+" h "+m+" m "+s+" s";
	}

	/**
	 * Same split as change, but each part is padded to two digits. Example: 3725 gives "01:02:05";
	 * hours of 100 or more print three digits.
	 */
	public static String changeTomin(int second) {
		String hh = "00", mm = "00", ss = "00";
		int temp = second % 3600;
		if (second >= 3600) {
			int h = second / 3600;
			if (h < 10) {
				hh = "0" + h;
			} else {
				hh = "" + h;
			}
			if (temp != 0) {
				if (temp >= 60) {
					int m = temp / 60;
					if (m < 10) {
						mm = "0" + m;
					} else {
						mm = "" + m;
					}
					if (temp % 60 != 0) {
						int s = temp % 60;
						if (s < 10) {
							ss = "0" + s;
						} else {
							ss = "" + s;
						}
					}
				} else {
					int s = temp;
					if (s < 10) {
						ss = "0" + s;
					} else {
						ss = "" + s;
					}
				}
			}
		} else {
			int m = second / 60;
			if (m < 10) {
				mm = "0" + m;
			} else {
				mm = "" + m;
			}
			if (second % 60 != 0) {
				int s = second % 60;
				if (s < 10) {
					ss = "0" + s;
				} else {
					ss = "" + s;
				}
			}
		}
		return hh + ":" + mm + ":" + ss;
	}

	/**
	 * 将毫秒转成日期
	 * 
	 * @param time
	 * @return String
	 */
	public static String changeTimeToDate(Long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
		// A null time throws NullPointerException when it is unboxed here.
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}

	/**
	 * 将毫秒转成星期
	 *
	 * @param time
	 * @return String
	 */
	public static String changeTimeToWeek(Long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.ENGLISH);
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}
	/**
	 * 将毫秒转成日期
	 * 
	 * @param time
	 * @return String
	 */
	public static String changeTimeToDetailDate(Long time) {
		// HH is the 0-23 hour.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy - HH:mm", Locale.ENGLISH);
		Date date = new Date(time);
		return simpleDateFormat.format(date);
	}
/**
 * 将毫秒转成日期
 *
 * @param time
 * @return String
 */
public static String changeTimeToDetailDate2(Long time) {
	// h is the 1-12 hour; aa adds AM or PM.
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy - h:mm aa", Locale.ENGLISH);
	Date date = new Date(time);
	return simpleDateFormat.format(date);
}

	public static boolean getTime_12_24(Context context) {
		String time_12_24 = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		// True only for "12"; "24", an unset (null) value or anything else gives false.
		if (null != time_12_24) {
			if ("24".equals(time_12_24)) {
				return false;
			}
		}
		if (null != time_12_24) {
			if ("12".equals(time_12_24)) {
				return true;
			}
		}
		return false;
	}

}
