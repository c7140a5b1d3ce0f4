/*
 * Checks two formatting helpers in ChangeToHour. One turns a ride's length in seconds into a
 * fixed-width hours, minutes and seconds string. The other turns an epoch time in milliseconds
 * into a date with minutes, in 24-hour or 12-hour form, while getTime_12_24 reports the phone's
 * setting.
 */
package com.zalrenia.glyboardcorse.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ride time and date formats the sports screens show. */
@RunWith(RobolectricTestRunner.class)
public class ChangeToHourTest {

  @Test
  public void rideTimesAreHoursMinutesSecondsOfTwoDigits() {
    assertEquals("00:00:00", ChangeToHour.changeTomin(0));
    assertEquals("00:00:59", ChangeToHour.changeTomin(59));
    assertEquals("00:10:00", ChangeToHour.changeTomin(600));
    assertEquals("01:00:00", ChangeToHour.changeTomin(3600));
    assertEquals("01:00:09", ChangeToHour.changeTomin(3609));
    // 3725 s is 1 h (3600 s) plus 2 min (120 s) plus 5 s, so each field is zero-padded to two
    // digits.
    assertEquals("01:02:05", ChangeToHour.changeTomin(3725));
    // 43200 s is 12 h exactly, so the hours field does not roll over at 12.
    assertEquals("12:00:00", ChangeToHour.changeTomin(43200));
  }

  @Test
  public void datesFollowThePhones12Or24HourSetting() {
    Calendar morning = Calendar.getInstance();
    // Calendar.set leaves the milliseconds from getInstance, which does not matter because the
    // output stops at minutes.
    morning.set(2024, Calendar.MARCH, 4, 9, 5, 0);
    long time = morning.getTimeInMillis();
    Application app = RuntimeEnvironment.getApplication();
    // With the system setting at "24", getTime_12_24 returns false, so true means a 12-hour clock.
    Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    assertFalse(ChangeToHour.getTime_12_24(app));
    assertEquals("Mar 4, 2024 - 09:05", ChangeToHour.changeTimeToDetailDate(time));
    Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
    assertTrue(ChangeToHour.getTime_12_24(app));
    // Under the "12" setting the date reads in 12-hour form, with an unpadded hour and an AM
    // marker.
    assertEquals("Mar 4, 2024 - 9:05 AM", ChangeToHour.changeTimeToDetailDate2(time));
  }
}
