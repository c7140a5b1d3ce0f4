package com.zalrenia.glyboardcorse.vehicle;

import static com.zalrenia.glyboardcorse.vehicle.Board.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.bluetooth.DiscoverActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.ui.SettingActivity;
import com.zalrenia.glyboardcorse.ui.VehicleFragment;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.BoardStandIn;
import standin.Phone;

/** The Vehicle tab: the connection, the dashboard, the board's identity, the controls. */
@RunWith(RobolectricTestRunner.class)
public class VehicleFragmentTest {

  /**
   * Advances the main looper's virtual clock, running anything posted within that time, such as
   * the pin's swing and delayed re-enables.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * Only a down and an up event at x 100, so the view sees a vertical move from fromY to toY; a
   * smaller toY is an upward swipe.
   */
  private static void swipe(MainActivity main, float fromY, float toY) {
    View view = main.findViewById(R.id.ll_main);
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, toY, 0));
  }

  private static int icon(MainActivity main, int id) {
    return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void connectShowsTheDashboardInKmAndMilesAndDisconnectZeroesIt() throws Exception {
    // Values set before connecting arrive in the first status frame.
    Phone phone = Phone.start();
    phone.board.setBattery(55);
    phone.board.setSpeed(157);
    phone.board.setTrip(1234);
    phone.board.setOdometer(56789);
    phone.board.setCurrent(12);
    phone.board.setTemperature(31);
    phone.board.setMode(3);
    phone.board.setPowerState(1);
    phone.board.setLight(2);
    ActivityController<MainActivity> controller = Board.connect(phone);
    MainActivity main = controller.get();
    // Gives the speed pin a second of looper time to reach its final angle.
    idleFor(1000);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
    // Connecting stores the board's address and name as the last device.
    assertEquals(BoardStandIn.ADDRESS, prefs.getString(DiscoverActivity.LAST_DEVICE_ADDRESS, ""));
    assertEquals(BoardStandIn.NAME, prefs.getString(DiscoverActivity.LAST_DEVICE_NAME, ""));
    assertTrue(MyApplication.preferences.getBoolean("ignition_on", false)); // the board's RDA+VOL0

    assertEquals("55 %", text(main, R.id.vehicle_battery_tv));
    assertEquals(R.mipmap.vehicle_battery3, icon(main, R.id.vehicle_battery));
    // Speed 157 arrives in tenths and shows as 15.7; the pin sits at -180 degrees plus 13 degrees
    // per km/h.
    assertEquals("15.7", text(main, R.id.vehicle_speed));
    assertEquals(-180 + 13 * 15.7, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
    // Trip 1234 and odometer 56789 are in tenths too: 123.4 km and 5678.9 km.
    assertEquals("123.4km", text(main, R.id.vehicle_trip));
    assertEquals("5678.9km", text(main, R.id.vehicle_odo));
    assertEquals("12A", text(main, R.id.status_current));
    assertEquals("31℃", text(main, R.id.status_temp));
    assertEquals("Intermediate", text(main, R.id.vehicle_mode_tv));
    // Power state 1 labels the standby button Stop, and light state 2 shows the light-on icon.
    assertEquals("Stop", text(main, R.id.vehicle_standby));
    assertEquals(R.mipmap.vehicle_light_on, icon(main, R.id.vehicle_light));

    main.findViewById(R.id.vehicle_setting).performClick();
    SettingActivity setting = (SettingActivity) Board.open(main, SettingActivity.class);
    setting.findViewById(R.id.setting_mile).performClick();
    Phone.idle();
    setting.finish();
    // After the unit change, a pause and resume and a fresh status frame come before the dashboard
    // is checked in miles.
    controller.pause().resume();
    phone.board.sendStatus();
    idleFor(1000);
    // In miles 15.7 × 0.6213712 = 9.755 shows as 9.8 and the pin uses 22 degrees per mph; trip and
    // odometer convert the same way, 123.4 km to 76.7 miles and 5678.9 km to 3528.7 miles.
    assertEquals("9.8", text(main, R.id.vehicle_speed));
    assertEquals("mph", text(main, R.id.vehicle_speed_style));
    assertEquals(-180 + 22 * 15.7 * 0.6213712, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
    assertEquals("76.7miles", text(main, R.id.vehicle_trip));
    assertEquals("3528.7miles", text(main, R.id.vehicle_odo));

    phone.board.disconnect();
    Phone.idle();
    // The speed text resets at once on disconnect, while the pin needs looper time to swing back
    // to -180.
    assertEquals("0.0", text(main, R.id.vehicle_speed));
    idleFor(1000);
    assertEquals(-180, main.findViewById(R.id.vehicle_pin).getRotation(), 0.01);
    // Battery, trip, odometer, current and standby return to their empty values, in the unit still
    // set.
    assertEquals("0%", text(main, R.id.vehicle_battery_tv));
    assertEquals(R.mipmap.vehicle_battery0, icon(main, R.id.vehicle_battery));
    assertEquals("0.0miles", text(main, R.id.vehicle_trip));
    assertEquals("0.0miles", text(main, R.id.vehicle_odo));
    assertEquals("Start", text(main, R.id.vehicle_standby));
    assertEquals("0A", text(main, R.id.status_current));
  }

  /** The tab's upload-watch thread and its window's Timer, with those of earlier tests. */
  private static Set<Thread> uploadThreads() {
    // Snapshots every live thread, then keeps those whose class name begins with
    // VehicleFragment's, nested classes included, and those carrying java.util.Timer's default
    // name prefix; because leftovers from earlier tests match too, callers compare against a
    // snapshot taken first.
    Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
    threads.removeIf(t -> !t.getClass().getName().startsWith(VehicleFragment.class.getName())
        && !t.getName().startsWith("Timer-"));
    return threads;
  }

  @Test
  public void destroyingTheTabEndsItsUploadThreadAndWindow() throws Exception {
    Set<Thread> before = uploadThreads();
    Phone phone = Phone.start();
    // Marks a login before connecting; the test then waits for two new threads.
    MyApplication.preferences.edit().putBoolean("isLogin", true).commit();
    ActivityController<MainActivity> controller = Board.connect(phone);
    // Connecting must add exactly two threads to the snapshot.
    Phone.waitFor(() -> uploadThreads().size() == before.size() + 2);
    // Destroying the activity must end both, leaving the set equal to the snapshot again.
    controller.pause().stop().destroy();
    Phone.waitFor(() -> uploadThreads().equals(before));
  }

  @Test
  public void discoverTellsWhenBluetoothIsOffOrNoBoardIsFound() {
    // Both permissions are granted first, so the toasts checked here come from Bluetooth being off
    // and from an empty scan.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    Robolectric.buildActivity(DiscoverActivity.class).setup();
    assertEquals("Bluetooth is off. Turn it on to find your board.", ShadowToast.getTextOfLatestToast());
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
    // Ten seconds of looper time lets the scan finish with nothing found, leaving the list empty.
    idleFor(10000);
    assertEquals("No board found. Make sure it is switched on and nearby.",
        ShadowToast.getTextOfLatestToast());
    assertEquals(0, ((ListView) discover.findViewById(R.id.discover_list)).getCount());
  }

  @Test
  public void theDeviceIdReplySetsTheBoardForEachOfTheFiveIds() throws Exception {
    Phone phone = Phone.start();
    ActivityController<MainActivity> controller = Board.connect(phone);
    // Each row is the car style expected for DEVICE_IDS[i] and the board name stored as carNumber.
    String[][] boards = {{"02", "GLYBOARD PRO"}, {"03", "GLYBOARD PRO2"}, {"01", "GLYBOARD EVO"},
        {"04", "WILDBOARD XL"}, {"05", "Glyboard Corse"}};
    for (int i = 0; i < 5; i++) {
      phone.board.setDeviceId(BoardStandIn.DEVICE_IDS[i]);
      // Each id is followed by a pause and resume, then the F1 frame, before the preferences are
      // read.
      controller.pause().resume();
      phone.board.sendFrame(0xF1);
      Phone.idle();
      assertEquals(BoardStandIn.DEVICE_IDS[i], boards[i][0],
          MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, ""));
      assertEquals(boards[i][1], MyApplication.preferences.getString("carNumber", ""));
    }
  }

  @Test
  public void controlsSendTheirCommandsAndShowTheBoardsReply() throws Exception {
    Phone phone = Phone.start();
    phone.board.setVolume(16); // ignition sound off
    MainActivity main = Board.connect(phone).get();
    View standby = main.findViewById(R.id.vehicle_standby);
    // Clearing after connecting makes index 0 the first write caused by the controls below.
    phone.board.clearWrites();

    main.findViewById(R.id.vehicle_light).performClick();
    Phone.idle();
    assertEquals(R.mipmap.vehicle_light_off, icon(main, R.id.vehicle_light));
    main.findViewById(R.id.vehicle_light).performClick();
    Phone.idle();
    assertEquals(R.mipmap.vehicle_light_on, icon(main, R.id.vehicle_light));
    main.findViewById(R.id.vehicle_voice).performClick();
    main.findViewById(R.id.vehicle_sound).performClick();
    standby.performClick();
    idleFor(200);
    // The writes follow click order: two light frames, the voice and sound texts, the standby
    // frame, then one more RDA+V1 after it.
    assertEquals(List.of("AADF1008BB", "AADF2008BB"), phone.board.getWritesHex().subList(0, 2));
    assertEquals(List.of("RDA+V1", "RDA+V2"), phone.board.getWritesText().subList(2, 4));
    assertEquals("AA0F010BBB", phone.board.getWritesHex().get(4));
    assertEquals("RDA+V1", phone.board.getWritesText().get(5));
    assertEquals("Stop", text(main, R.id.vehicle_standby));
    // After starting, standby stays unclickable until 5000 ms of looper time have passed.
    assertFalse(standby.isClickable());
    idleFor(5000);
    assertTrue(standby.isClickable());
    standby.performClick();
    Phone.idle();
    // The second press writes its own frame, and the label goes back to Start.
    assertEquals("AA0F000CBB", phone.board.getWritesHex().get(6));
    assertEquals("Start", text(main, R.id.vehicle_standby));

    main.findViewById(R.id.vehicle_enjoy).performClick();
    Dialog enjoy = ShadowDialog.getLatestDialog();
    assertTrue(enjoy.isShowing());
    enjoy.findViewById(R.id.enjoy_ok).performClick();
    assertFalse(enjoy.isShowing());

    View panel = main.findViewById(R.id.status_bg);
    // An upward swipe of 200 px hides the status panel and one of 400 px shows it; a click on the
    // panel hides it after a second.
    swipe(main, 1500, 1300);
    assertEquals(View.GONE, panel.getVisibility());
    swipe(main, 1500, 1100);
    assertEquals(View.VISIBLE, panel.getVisibility());
    panel.performClick();
    idleFor(1000);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void modeAndStandbyNeedTheBoardAndAreRefusedWhileRiding() throws Exception {
    Phone phone = Phone.start();
    // Launched without connecting, so mode and standby only raise a toast and write nothing.
    MainActivity main = Board.launch().get();
    main.findViewById(R.id.vehicle_mode).performClick();
    assertEquals("The board is not connected.", ShadowToast.getTextOfLatestToast());
    // Resetting the toasts makes each check see only the toast of its own click.
    ShadowToast.reset();
    main.findViewById(R.id.vehicle_standby).performClick();
    assertEquals("The board is not connected.", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of(), phone.board.getWritesHex());

    // Power state 3 marks the board as riding: mode then starts no screen, and standby writes
    // nothing.
    phone.board.setPowerState(3);
    main = Board.connect(phone).get();
    main.findViewById(R.id.vehicle_mode).performClick();
    assertEquals("Not possible while riding.", ShadowToast.getTextOfLatestToast());
    assertNull(Riders.started(main));
    phone.board.clearWrites();
    ShadowToast.reset();
    main.findViewById(R.id.vehicle_standby).performClick();
    Phone.idle();
    assertEquals("Not possible while riding.", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of(), phone.board.getWritesHex());
  }

  @Test
  public void framesAreClampedBucketedPerUnitAndMalformedOnesIgnored() throws Exception {
    Phone phone = Phone.start();
    ActivityController<MainActivity> controller = Board.connect(phone);
    MainActivity main = controller.get();
    // Battery 150 is capped at 100 % with the fullest icon, and speed 250 at 20.0.
    phone.board.send(Board.frame(0xF1, 150, 250));
    Phone.idle();
    assertEquals("100 %", text(main, R.id.vehicle_battery_tv));
    assertEquals(R.mipmap.vehicle_battery5, icon(main, R.id.vehicle_battery));
    assertEquals("20.0", text(main, R.id.vehicle_speed));
    phone.board.send(Board.frame(0xF1, 10, 50));
    // This frame ends in BC instead of BB, so it is dropped and the display keeps the 10 and 5.0
    // of the frame before it.
    phone.board.send(new byte[] {(byte) 0xAA, (byte) 0xF1, 90, 90, 0, (byte) 0xBC});
    // An F7 frame carrying 0x30 shows the light as on.
    phone.board.send(Board.frame(0xF7, 0x30, 0));
    Phone.idle();
    assertEquals("10 %", text(main, R.id.vehicle_battery_tv));
    // 10 % takes the lowest battery icon.
    assertEquals(R.mipmap.vehicle_battery0, icon(main, R.id.vehicle_battery));
    assertEquals("5.0", text(main, R.id.vehicle_speed));
    assertEquals(R.mipmap.vehicle_light_on, icon(main, R.id.vehicle_light));
    String[] modes = {"Beginner", "Intermediate", "Advanced"};
    // F6 frames carrying 1, 2 and 4 map to modes 1, 2 and 3 by the test's ranges, below 2, below
    // 4, and 4 or more; the shown name and the saved mode both follow.
    for (int al : new int[] {1, 2, 4}) {
      phone.board.send(Board.frame(0xF6, al, 0x58));
      Phone.idle();
      int mode = al < 2 ? 1 : al < 4 ? 2 : 3;
      assertEquals(modes[mode - 1], text(main, R.id.vehicle_mode_tv));
      assertEquals(mode, MyApplication.preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0));
    }

    // With MPH stored and the tab resumed, the same 250 now shows as 12.0, a different cap from
    // the 20.0 in km.
    MyApplication.preferences.edit().putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH").commit();
    controller.pause().resume();
    phone.board.send(Board.frame(0xF1, 80, 250));
    Phone.idle();
    assertEquals("12.0", text(main, R.id.vehicle_speed));
  }
}
