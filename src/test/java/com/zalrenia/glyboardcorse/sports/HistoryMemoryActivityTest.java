/*
 * Uploads rides through the fake server's activityRoute.php save call, opens HistoryMemoryActivity
 * and reads its StickyListHeadersListView rows back as pipe-joined strings. Rides come newest
 * first, and a month header shows only on a row that starts a new month. The tests also cover
 * pull-to-refresh, loading a further page, the toast for an empty history and the toast for a
 * server error. Each test logs a rider in with SportsActivityTest's helpers first, because uploads
 * need the token that logIn leaves in the preferences.
 */
package com.zalrenia.glyboardcorse.sports;

import static com.zalrenia.glyboardcorse.sports.SportsActivityTest.click;
import static com.zalrenia.glyboardcorse.sports.SportsActivityTest.logIn;
import static com.zalrenia.glyboardcorse.sports.SportsActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

/** The rider's rides from the server, under month headers. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMemoryActivityTest {

  /** A ride as SportsActivity uploads it: 2.5 km in 15 min 5 s, top speed 5.5 m/s. */
  private static void upload(Phone phone, String token, long start) {
    // "time" is in seconds, which is why date() multiplies by 1000. The screen shows 2500 m as
    // "2.50 km", 905 s as "00:15:05", and the 5.5 m/s top speed times 3.6 as "19.8 km/h".
    phone.server.call("activityRoute.php", Map.of("method", "save", "token", token,
        "time", String.valueOf(start), "distance", "2500.0", "timeLong", "905", "topSpeed", "5.5",
        "location", "[{\"altitude\":520.0,\"longitude\":11.0,\"latitude\":48.0}]"));
  }

  /**
   * Builds "month | date | distance | time | speed" for the i-th ride among the visible rows.
   */
  private static String row(StickyListHeadersListView list, int i) {
    View row = list.getChildAt(i + 1); // after the pull-to-refresh header; three rows fit
    TextView month = row.findViewById(R.id.history_item_month);
    String[] texts = new String[5];
    int[] ids = {R.id.history_item_date, R.id.history_item_distance, R.id.history_item_time,
        R.id.history_item_speed};
    // "-" marks a row whose month header is hidden, because an earlier row already started that
    // month.
    texts[0] = month.getVisibility() == View.VISIBLE ? month.getText().toString() : "-";
    for (int k = 0; k < ids.length; k++) {
      texts[k + 1] = ((TextView) row.findViewById(ids[k])).getText().toString();
    }
    return String.join(" | ", texts);
  }

  private static String date(long start) {
    return ChangeToHour.changeTimeToDetailDate(start * 1000);
  }

  @Test
  public void moreTabListsTheRidesUnderMonthHeadersAndPullRefreshes() throws Exception {
    Phone phone = Phone.start();
    logIn(phone);
    // The token comes from the preferences that logIn wrote; an empty default would make the
    // uploads fail.
    String token = MyApplication.preferences.getString("token", "");
    upload(phone, token, 1699000000L); // 3 Nov 2023
    upload(phone, token, 1700000000L); // 14 Nov 2023
    upload(phone, token, 1702000000L); // 8 Dec 2023
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Opens the More tab and then its ranking entry, whose started intent is what opens the
    // history screen.
    click(main, R.id.main_bottom_more);
    Phone.idle();
    click(main, R.id.ll_more_info_ranking);
    HistoryMemoryActivity history =
        Robolectric.buildActivity(HistoryMemoryActivity.class, next(main)).setup().get();
    StickyListHeadersListView list = history.findViewById(R.id.listView);
    // A count of 5 is three rides plus the header and footer rows; 4 children are the refresh
    // header plus the three rows that fit.
    Phone.waitFor(() -> list.getCount() == 5 && list.getChildCount() == 4);

    assertEquals("December 2023 | " + date(1702000000L) + " | 2.50 km | 00:15:05 | 19.8 km/h", row(list, 0));
    assertEquals("November 2023 | " + date(1700000000L) + " | 2.50 km | 00:15:05 | 19.8 km/h", row(list, 1));
    // Both November rides fall in one month, so only the newer one carries the header.
    assertEquals("- | " + date(1699000000L) + " | 2.50 km | 00:15:05 | 19.8 km/h", row(list, 2));

    // This ride is uploaded after the list has loaded, so only a refresh can bring it in.
    upload(phone, token, 1705000000L); // 11 Jan 2024
    // The drag starts 5 px inside the first ride row and moves down 40 px every 20 ms for 8 steps,
    // ending 320 px lower.
    int y = list.getChildAt(1).getTop() + 5;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
    for (int k = 1; k <= 8; k++) {
      list.dispatchTouchEvent(MotionEvent.obtain(now, now + k * 20, MotionEvent.ACTION_MOVE, 100, y + k * 40, 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, y + 320, 0));
    // Advances the main looper two seconds so that callbacks the refresh gesture posted with a
    // delay can run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // A count of 6 is four rides plus the header and footer rows.
    Phone.waitFor(() -> list.getCount() == 6 && list.getChildCount() == 4);
    assertEquals("January 2024 | " + date(1705000000L) + " | 2.50 km | 00:15:05 | 19.8 km/h", row(list, 0));
  }

  @Test
  public void loadMoreAddsTheNextTenRides() throws Exception {
    Phone phone = Phone.start();
    logIn(phone);
    String token = MyApplication.preferences.getString("token", "");
    for (int i = 0; i < 12; i++) {
      // Twelve rides, one day (86400 s) apart.
      upload(phone, token, 1700000000L + i * 86400);
    }
    HistoryMemoryActivity history = Robolectric.buildActivity(HistoryMemoryActivity.class).setup().get();
    StickyListHeadersListView list = history.findViewById(R.id.listView);
    Phone.waitFor(() -> list.getCount() == 12); // ten rides between the header and footer rows
    // Calls the load-more callback directly, without scrolling to the footer.
    history.onLoadMore();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // 14 is all twelve rides plus the header and footer, so the second page brought the remaining
    // two.
    Phone.waitFor(() -> list.getCount() == 14);
  }

  @Test
  public void anEmptyHistoryFromTheSportsScreenToastsNoActivity() throws Exception {
    Phone phone = Phone.start();
    logIn(phone);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    click(main, R.id.main_bottom_sports);
    SportsActivity sports = Robolectric.buildActivity(SportsActivity.class, next(main)).setup().get();
    // The history is opened from the sports screen's button with no rides uploaded for this rider.
    click(sports, R.id.sports_history_memory);
    Robolectric.buildActivity(HistoryMemoryActivity.class, next(sports)).setup();
    String none = sports.getString(R.string.history_no_activity);
    Phone.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void aServerErrorIsToasted() throws Exception {
    Phone.start();
    // The login flag is set, but the user id is one the server never registered, and no token is
    // stored.
    MyApplication.preferences.edit().putBoolean("isLogin", true).putString("userID", "no-such-user").commit();
    Robolectric.buildActivity(HistoryMemoryActivity.class).setup();
    // The load is asynchronous, so the test polls for the toast instead of checking once right
    // after setup.
    Phone.waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
  }
}
