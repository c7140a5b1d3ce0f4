/*
 * Checks the More tab of MainActivity for a logged-in rider, and the update check made when
 * MainActivity starts. rode posts riding windows directly to phone.server. moreTabWithFigures then
 * waits until the tab replaces its zero placeholder with the server's figures. The tests compare
 * the shown top speed and distance in km/h or mph. The update test sets the version the check sees
 * through a system property and uses updateCheckDone to know that a check has ended before
 * asserting that no dialog appeared.
 */
package com.zalrenia.glyboardcorse.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** The More tab of a logged-in rider, and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

  /** Uploads two windows of riding as VehicleFragment does: {top speed m/s, distance m} each. */
  private static void rode(Store server, double speed1, double metres1, double speed2, double metres2) {
    // Keys are seconds since the epoch, and the second window is 80 seconds after the first, so
    // the JSON holds two separate entries.
    long now = System.currentTimeMillis() / 1000;
    // The request goes directly to the server's challenge.php with the token saved at login, so
    // the figures belong to that rider.
    server.call("challenge.php", Map.of("method", "updateActivityInfo", "carNumber", "GC-1",
        "token", MyApplication.preferences.getString("token", ""),
        "mileageArr", "{\"" + now + "\":{\"topSpeed\":" + speed1 + ",\"distance\":" + metres1 + "},\""
            + (now + 80) + "\":{\"topSpeed\":" + speed2 + ",\"distance\":" + metres2 + "}}"));
  }

  private static String text(MainActivity main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  /** Waits for the top figures from the server to replace the placeholder. */
  private static MainActivity moreTabWithFigures() throws InterruptedException {
    MainActivity main = Screens.moreTab();
    // After a log-out the tab shows "0.0 (km)", so the wait ends only once a nonzero distance
    // arrives; a rider with no distance would keep the wait going.
    Phone.waitFor(() -> !text(main, R.id.more_top_distant).startsWith("0.0"));
    return main;
  }

  /** Waits until no update check (utils.CheckAppUpdataUtils' thread) is running. */
  private static void updateCheckDone() throws InterruptedException {
    // A thread counts as a running check while any frame of its stack names CheckAppUpdataUtils;
    // each stack is rendered with Arrays.toString and searched as text.
    Phone.waitFor(() -> Thread.getAllStackTraces().values().stream()
        .noneMatch(stack -> Arrays.toString(stack).contains("CheckAppUpdataUtils")));
  }

  @Test
  public void moreTabShowsTopSpeedAndTotalDistanceAndLogsOut() throws Exception {
    Phone phone = Phone.start();
    Screens.loggedIn(phone.server, "ride@example.com", "pw");
    // The top speed is the larger window: 5 m/s × 3.6 = 18.0 km/h. The distance adds both windows:
    // 1500 + 2500 = 4000 m = 4.0 km.
    rode(phone.server, 5.0, 1500.0, 3.0, 2500.0);
    MainActivity main = moreTabWithFigures();
    assertEquals("18.0 (km/h)", text(main, R.id.more_top_speed));
    assertEquals("4.0 (km)", text(main, R.id.more_top_distant));
    assertEquals("Rider", text(main, R.id.user_name));

    main.findViewById(R.id.more_login_out).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
    assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
    // After logging out, the login entry is shown again, the log-out entry is hidden and both
    // figures fall back to 0.0.
    assertEquals(View.VISIBLE, main.findViewById(R.id.more_login).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.more_login_out).getVisibility());
    assertEquals("0.0 (km/h)", text(main, R.id.more_top_speed));
    assertEquals("0.0 (km)", text(main, R.id.more_top_distant));
  }

  @Test
  public void topSpeedIsCappedAndMilesShownInMph() throws Exception {
    Phone phone = Phone.start();
    Screens.loggedIn(phone.server, "fast@example.com", "pw");
    rode(phone.server, 10.0, 8046.72, 2.0, 8046.72); // 36 km/h, 10 miles
    MainActivity main = moreTabWithFigures();
    // 10 m/s would be 36 km/h, but the tab shows 20.0, so the displayed top speed is capped at 20
    // km/h.
    assertEquals("20.0 (km/h)", text(main, R.id.more_top_speed));

    // After switching the unit preference, a new tab shows the capped speed as 12.0 mph and the
    // two 8046.72 m windows, 16093.44 m in all, as 10.0 miles.
    MyApplication.preferences.edit().putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH").commit();
    main = moreTabWithFigures();
    assertEquals("12.0 (mph)", text(main, R.id.more_top_speed));
    assertEquals("10.0 (miles)", text(main, R.id.more_top_distant));
  }

  @Test
  public void aFacebookRidersPictureIsUploadedWhenTheMoreTabOpens() throws Exception {
    Phone phone = Phone.start();
    Store.User user = Screens.loggedIn(phone.server, "face@example.com", "pw");
    // With the "facebook" flag and a saved picture path, opening the More tab uploads that picture
    // without any tap; the wait ends when the server user gets a portraitUrl.
    MyApplication.preferences.edit().putString("facebook", "yes")
        .putString("picture path", Screens.picture("face.png", 64, 48).getPath()).commit();
    Screens.moreTab();
    Phone.waitFor(() -> !user.portraitUrl.isEmpty());
    assertEquals(List.of(), AppServer.PLAIN);
  }

  @Test
  public void updateCheckOffersTheStorePageOnlyWhenTheVersionDiffers() throws Exception {
    Phone.start();
    System.setProperty("standin.store.version", "1.1");
    try {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The check runs off the main thread, so the test waits for its dialog to appear.
      Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(main.getString(R.string.update_message, "1.1"), shadowOf(dialog).getMessage().toString());
      // The positive button may not be the only thing starting screens, so the loop skips started
      // Intents until it reaches the ACTION_VIEW one that opens the store page.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Phone.idle();
      Intent store = shadowOf(main).getNextStartedActivity();
      while (!Intent.ACTION_VIEW.equals(store.getAction())) {
        store = shadowOf(main).getNextStartedActivity();
      }
      assertEquals("https://play.google.com/store/apps/details?id=com.zalrenia.glyboardcorse",
          store.getDataString());

      // With version 1.0, a new MainActivity runs the check again; once its thread has finished,
      // the latest dialog is still the first one, so no new dialog was shown.
      System.setProperty("standin.store.version", "1.0");
      Robolectric.buildActivity(MainActivity.class).setup();
      updateCheckDone();
      assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    } finally {
      // Clearing the property keeps it from affecting the update check in other tests.
      System.clearProperty("standin.store.version");
    }
  }
}
