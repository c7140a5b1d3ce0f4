/*
 * Drives the ride screen on Robolectric with a simulated phone: a fake board sends frames, the
 * shadow LocationManager feeds GPS fixes and a fake server takes uploads. setUp gives each test a
 * fresh Phone, a last known position at route step 0 and a board at 50% battery moving at 18 km/h.
 * openSportsWithTheBoard connects the board through the Vehicle tab before SportsActivity opens.
 * The tests then start, pause, continue and finish rides. They read back the views, the map's
 * polylines and markers, the server's stored rides and the local GPSInfo rows. The static helpers
 * here are reused by HistoryMemoryActivityTest.
 */
package com.zalrenia.glyboardcorse.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.DiscoverActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;
import standin.Store;

/** The live ride, its route, and finishing it (save, summary, share, return). */
@RunWith(RobolectricTestRunner.class)
public class SportsActivityTest {

  /** One route step: 0.0002 degrees of latitude, about 22 m north. */
  private static final double STEP = 0.0002;

  /**
   * Each test gets a new Phone from setUp, so board, server and GPS state do not carry over
   * between tests.
   */
  private Phone phone;
  private LocationManager gps;
  /**
   * Starts at 0 and grows 2000 ms with every location built, so each fix is later than the last
   * one.
   */
  private long fixTime;
  /**
   * Kept so a test can drive the ride screen's lifecycle, for example destroying it to check the
   * location listeners.
   */
  private ActivityController<SportsActivity> sportsScreen;

  @Before
  public void setUp() throws Exception {
    phone = Phone.start();
    gps = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
    // The phone's last known position, where the map starts: step 0.
    shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0, 0));
    phone.board.setBattery(50);
    phone.board.setSpeed(180); // 18.0 km/h, 5 m a second
  }

  /** The next screen or intent the activity started, past permission requests. */
  static Intent next(Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    // Robolectric records permission requests as started activities, so they are skipped to reach
    // the real next screen or intent.
    while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
      next = shadowOf(activity).getNextStartedActivity();
    }
    return next;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
  }

  static int visibility(Activity activity, int id) {
    return activity.findViewById(id).getVisibility();
  }

  /** A rider registered and logged in, as the login screen leaves the prefs; returns the user id. */
  static String logIn(Phone phone) {
    // The number of registered users makes each email unique, so a second logIn registers a new
    // rider instead of clashing.
    String email = "rider" + phone.server.users.size() + "@mail.example";
    phone.server.call("user.php", Map.of("method", "register", "userName", "Rider", "email", email,
        "password", "secret1"));
    Map<String, Object> reply = phone.server.call("user.php", Map.of("method", "login", "email", email,
        "password", "secret1"));
    // commit() writes the prefs synchronously, so they are in place before any activity reads
    // them.
    MyApplication.preferences.edit().putBoolean("isLogin", true)
        .putString("userID", (String) reply.get("id")).putString("token", (String) reply.get("token"))
        .commit();
    return (String) reply.get("id");
  }

  static GoogleMap map(FragmentActivity activity) {
    // An array holds the map because the lambda cannot assign a local; map[0] is read right after
    // getMapAsync, so it is set only if the callback has already run.
    final GoogleMap[] map = new GoogleMap[1];
    ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
        .getMapAsync(m -> map[0] = m);
    return map[0];
  }

  /** The latitudes of the route as the newest polyline on the map draws it. */
  static List<Double> route(GoogleMap map) {
    List<Double> latitudes = new ArrayList<>();
    // Reads the last polyline only; with no polyline the index is -1 and get throws.
    for (LatLng point : map.getPolylines().get(map.getPolylines().size() - 1).getPoints()) {
      latitudes.add(point.latitude);
    }
    return latitudes;
  }

  static double latitude(double steps) {
    // For example, step 1000 is latitude 48.2.
    return 48 + steps * STEP;
  }

  private Location location(double steps, float speed) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude(steps));
    fix.setLongitude(11);
    fix.setSpeed(speed);
    // The first fix is at 2000 ms; elapsed realtime is the same instant in nanoseconds (ms ×
    // 1,000,000).
    fixTime += 2000;
    fix.setTime(fixTime);
    fix.setElapsedRealtimeNanos(fixTime * 1000000);
    return fix;
  }

  /** The phone's GPS reports a fix, two seconds after the last one. */
  private void fix(double steps, float speed) {
    shadowOf(gps).simulateLocation(location(steps, speed));
    // Idling delivers the simulated fix to the registered listeners before the test goes on.
    Phone.idle();
  }

  private SportsActivity openSports(MainActivity main) {
    click(main, R.id.main_bottom_sports);
    sportsScreen = Robolectric.buildActivity(SportsActivity.class, next(main)).setup();
    Phone.idle();
    return sportsScreen.get();
  }

  /**
   * The Vehicle tab's Bluetooth button, the board in the list, its first frame; then the sports
   * button, and a frame for the ride screen.
   */
  private SportsActivity openSportsWithTheBoard() throws Exception {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Phone.idle();
    click(main, R.id.vehicle_bluetooth);
    DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, next(main)).setup().get();
    Phone.idle();
    ((ListView) discover.findViewById(R.id.discover_list)).performItemClick(null, 0, 0);
    Phone.idle();
    phone.board.sendFrame(0xF1);
    Phone.idle();
    SportsActivity sports = openSports(main);
    phone.board.sendFrame(0xF1);
    Phone.idle();
    return sports;
  }

  private void rideUntil(SportsActivity sports, String time) throws Exception {
    // Waits until the ride clock shows exactly the given text.
    Phone.waitFor(() -> text(sports, R.id.sports_time_value).equals(time));
  }

  @Test
  public void liveRideShowsTheBoardsReadingsAndItsControlsWork() throws Exception {
    SportsActivity sports = openSportsWithTheBoard();
    // These readings come from the board set up in setUp: 18 km/h and 50% battery.
    assertEquals("18.00km/h", text(sports, R.id.sports_speed_value));
    assertEquals("18.00", text(sports, R.id.sports_show_value03));
    assertEquals("6.00", text(sports, R.id.sports_show_value05));
    assertEquals("50.0%", text(sports, R.id.sports_show_value06));

    click(sports, R.id.sports_start);
    // Starting the ride swaps the start panel for the pause panel.
    assertEquals(View.VISIBLE, visibility(sports, R.id.fl_sports_pause));
    rideUntil(sports, "00:00:02");
    phone.board.sendFrame(0xF3);
    Phone.idle();
    click(sports, R.id.sports_pause);
    Phone.idle();
    assertEquals(View.VISIBLE, visibility(sports, R.id.sports_continue_finish));
    String time = text(sports, R.id.sports_time_value);
    // The pause panel repeats the ride clock that was shown when the ride was paused.
    assertEquals(time, text(sports, R.id.home_current_time));
    String distance = text(sports, R.id.home_miles);
    // The ticks shown as seconds 0..time each add 5 m.
    assertEquals((Integer.parseInt(time.substring(6)) + 1) * 0.005, Double.parseDouble(distance), 0.0051);
    assertEquals("18.00", text(sports, R.id.sports_show_value04));

    // The big readout, chosen among six: {selector, value, unit, the small readout shown}.
    Object[][] readouts = {
        {R.id.selector_sports_distance, distance, "km", R.id.sports_show_value01},
        {R.id.selector_sports_top_speed, "18.00", "km/h", R.id.sports_show_value03},
        {R.id.selector_sports_avg_speed, "18.00", "km/h", R.id.sports_show_value04},
        {R.id.selector_sports_remaining, "6.00", "km", R.id.sports_show_value05},
        {R.id.selector_sports_power, "50.0", "%", R.id.sports_show_value06},
        {R.id.selector_sports_time, null, "", R.id.sports_show_value07}};
    // Each pass opens the selector again, picks one readout, and checks the big value, its unit
    // and which small readout now shows.
    for (Object[] readout : readouts) {
      click(sports, R.id.sports_show_value0);
      click(sports, (Integer) readout[0]);
      Phone.idle();
      // The time readout keeps changing, so only its unit and small readout are checked.
      if (readout[1] != null) {
        assertEquals(readout[1], text(sports, R.id.select_show_value));
      }
      assertEquals(readout[2], text(sports, R.id.sports_show_value02));
      assertEquals(View.VISIBLE, visibility(sports, (Integer) readout[3]));
    }
    assertEquals("6.00", text(sports, R.id.sports_show_value05));
    String timeReadout = text(sports, R.id.select_show_value);
    // Picking the time readout again leaves the value the same.
    click(sports, R.id.selector_sports_time);
    Phone.idle();
    assertEquals(timeReadout, text(sports, R.id.select_show_value));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // A second later the selector panel has closed.
    assertEquals(View.GONE, visibility(sports, R.id.viewFlipper01));

    click(sports, R.id.sports_continue);
    // Continuing lets the clock move past the paused time.
    Phone.waitFor(() -> !text(sports, R.id.sports_time_value).equals(time));

    click(sports, R.id.sports_lock);
    // Locking shows the slide-to-unlock panel and makes the map button unclickable.
    assertEquals(View.VISIBLE, visibility(sports, R.id.viewFlipper));
    assertFalse(sports.findViewById(R.id.sports_map).isClickable());
    View slider = sports.findViewById(R.id.sports_slide_unlock);
    long now = SystemClock.uptimeMillis();
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 0, 0));
    // A 150 px downward drag on the slider unlocks; 800 ms lets its animation finish before the
    // panel is checked.
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 150, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    assertEquals(View.GONE, visibility(sports, R.id.viewFlipper));
    assertTrue(sports.findViewById(R.id.sports_map).isClickable());

    click(sports, R.id.sports_map);
    assertEquals(View.VISIBLE, visibility(sports, R.id.map_show));
    // Moves the camera away first, so that map_current is seen to return it to step 0 at zoom 12.
    map(sports).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
    click(sports, R.id.map_current);
    assertEquals(latitude(0), map(sports).getCameraTarget().latitude, 0);
    assertEquals(12, map(sports).getCameraZoom(), 0);
    click(sports, R.id.map_return);
    assertEquals(View.GONE, visibility(sports, R.id.map_show));

    click(sports, R.id.sports_camera);
    // The camera is started for a result, so the photo comes back to the ride screen.
    Intent camera = shadowOf(sports).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

    click(sports, R.id.sports_setting);
    ShadowDialog.getLatestDialog().findViewById(R.id.sports_add_music).performClick();
    assertEquals("android.intent.action.MUSIC_PLAYER", next(sports).getAction());
  }

  @Test
  public void inMilesTheAverageSpeedReadoutIsInMph() throws Exception {
    // The unit preference is set before the screen opens, so the screen reads it from the start.
    MyApplication.preferences.edit().putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH").commit();
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    rideUntil(sports, "00:00:02");
    phone.board.sendFrame(0xF3);
    Phone.idle();
    click(sports, R.id.sports_pause);
    click(sports, R.id.sports_show_value0);
    click(sports, R.id.selector_sports_avg_speed);
    Phone.idle();
    // 18 km/h ÷ 1.609344 km per mile is 11.18 mph.
    assertEquals("11.18", text(sports, R.id.select_show_value)); // 18 km/h
    assertEquals("MPH", text(sports, R.id.sports_show_value02));
  }

  @Test
  public void aRideStartedBeforeLocationIsGrantedRunsOnceItIsAndClosingStopsTheUpdates() throws Exception {
    // With location denied, the ride is started before the permission exists.
    shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Robolectric does not deliver the permission result, so the test calls the callback with
    // request code 1 after granting.
    sports.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED});
    fix(1, 5);
    rideUntil(sports, "00:00:02");
    // The route holds only the fix that came after the grant.
    assertEquals(Arrays.asList(latitude(1)), route(map(sports)));

    sportsScreen.pause().stop().destroy();
    // Destroying the screen must leave no location listener registered.
    assertEquals(List.of(), shadowOf(gps).getLocationUpdateListeners());
  }

  @Test
  public void startIsRefusedWithoutTheBoard() throws Exception {
    SportsActivity sports = openSports(Robolectric.buildActivity(MainActivity.class).setup().get());
    click(sports, R.id.sports_start);
    assertEquals(sports.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
    // Without a connected board, start only shows a toast and the start panel stays.
    assertEquals(View.VISIBLE, visibility(sports, R.id.fl_sports_start));
  }

  @Test
  public void gpsFixesOfTheRideAreDrawnAsItsRouteButNotWhilePaused() throws Exception {
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    fix(1, 5);
    fix(2, 5);
    fix(3, 5);
    click(sports, R.id.sports_pause);
    fix(4, 5);
    fix(5, 5);
    click(sports, R.id.sports_continue);
    fix(6, 5);
    // Fixes 4 and 5 arrived while paused, so the route goes from 3 straight to 6.
    assertEquals(Arrays.asList(latitude(1), latitude(2), latitude(3), latitude(6)), route(map(sports)));
  }

  @Test
  public void aFixIsRecordedOnceThePathSinceTheLastRecordedOneReaches10m() throws Exception {
    // At 48.2 degrees the distance from a point to itself rounds past the domain of acos.
    shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(1000, 0));
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    for (int i = 0; i <= 6; i++) {
      // Each 0.18 step is 0.000036 degrees, about 4 m. The path reaches 12 m at i = 3 and again at
      // i = 6, so only those two fixes are recorded.
      fix(1000 + i * 0.18, 5); // where the phone was, then 4 m steps
    }
    assertEquals(Arrays.asList(latitude(1000 + 3 * 0.18), latitude(1000 + 6 * 0.18)), route(map(sports)));
  }

  @Test
  public void finishAndSaveUploadsKeepsAndSummarisesTheRideAndSharesItsMap() throws Exception {
    String user = logIn(phone);
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    // The top speed of these fixes is 5.5 m/s, which the upload keeps as "5.5".
    fix(1, 4.0f);
    fix(2, 5.5f);
    fix(3, 5.0f);
    rideUntil(sports, "00:00:02");
    click(sports, R.id.sports_pause);
    click(sports, R.id.sports_finish);
    // The time is taken before saving, so the date check below passes if the minute changes during
    // the save.
    long before = System.currentTimeMillis();
    ShadowDialog.getLatestDialog().findViewById(R.id.sports_save).performClick();
    assertTrue(sports.isFinishing());

    Intent summaryIntent = next(sports);
    String metres = summaryIntent.getStringExtra("distance");
    String seconds = summaryIntent.getStringExtra("timeLong");
    String location = summaryIntent.getStringExtra("location");
    Store.User rider = phone.server.users.get(user);
    // The upload is asynchronous, so the test waits until the server has stored the ride.
    Phone.waitFor(() -> !rider.rides.isEmpty());
    Map<String, Object> ride = rider.rides.get(0);
    assertEquals(metres, ride.get("distance"));
    // The clock showed "00:00:02", so at least three 5 m ticks were counted.
    assertTrue(Double.parseDouble(metres) >= 15);
    assertEquals(seconds, ride.get("timeLong"));
    assertEquals("5.5", ride.get("topSpeed"));
    // The uploaded route keeps all three recorded fixes.
    assertEquals(3, ((List<?>) ride.get("location")).size());
    List<GPSInfo> rows = new GPSInfoService(phone.app).getScrollData(0, 10);
    assertEquals(1, rows.size());
    assertEquals(location, rows.get(0).getLocation());
    // The local row keeps the distance in kilometres, while the intent and the server carry
    // metres.
    assertEquals(Double.parseDouble(metres) / 1000, Double.parseDouble(rows.get(0).getDistance()), 1e-9);
    GPSInfoService store = new GPSInfoService(phone.app);
    // Inserting the row again and finding it by id must still return the same route text.
    store.insert(rows.get(0));
    assertEquals(location, store.find(rows.get(0).getId()).getLocation()); // the same service reads on

    ActivityController<MotionRecordActivity> screen =
        Robolectric.buildActivity(MotionRecordActivity.class, summaryIntent).setup();
    // Pausing and resuming the summary screen must not lose what it shows.
    screen.pause().resume();
    MotionRecordActivity summary = screen.get();
    Phone.idle();
    assertEquals(String.format("%.2f", Double.parseDouble(metres) / 1000),
        text(summary, R.id.activities_to_history_distance));
    assertEquals("18.00", text(summary, R.id.activities_to_history_speed));
    assertEquals(ChangeToHour.changeTomin(Integer.parseInt(seconds)), text(summary, R.id.activities_to_history_time));
    String date = text(summary, R.id.activities_to_history_detail_date);
    // The date may come from either side of a minute boundary during the save, so both are
    // accepted.
    assertTrue(date, date.equals(ChangeToHour.changeTimeToDetailDate(before))
        || date.equals(ChangeToHour.changeTimeToDetailDate(System.currentTimeMillis())));
    GoogleMap map = map(summary);
    assertEquals(Arrays.asList(latitude(1), latitude(2), latitude(3)), route(map));
    List<Marker> markers = map.getMarkers();
    // The route is marked with two pins: green at its first fix and red at its last.
    assertEquals(2, markers.size());
    assertEquals(R.mipmap.location_green, markers.get(0).getIcon().getResourceId());
    assertEquals(latitude(1), markers.get(0).getPosition().latitude, 0);
    assertEquals(R.mipmap.location_red, markers.get(1).getIcon().getResourceId());
    assertEquals(latitude(3), markers.get(1).getPosition().latitude, 0);

    // A mail app on the phone takes pictures.
    ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.SendActivity");
    // Registering an activity that takes JPEG images gives the share chooser a target.
    shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(mail);
    IntentFilter picture = new IntentFilter(Intent.ACTION_SEND);
    picture.addCategory(Intent.CATEGORY_DEFAULT);
    picture.addDataType("image/jpeg");
    shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(mail, picture);
    click(summary, R.id.top_back_set);
    Intent chooser = next(summary);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    File snapshot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    // The map snapshot must be written to a file with content before it is shared.
    assertTrue(snapshot.getPath(), snapshot.length() > 0);
  }

  @Test
  public void finishAndReturnDiscardsTheRide() throws Exception {
    String user = logIn(phone);
    SportsActivity sports = openSportsWithTheBoard();
    click(sports, R.id.sports_start);
    fix(1, 5);
    fix(2, 5);
    click(sports, R.id.sports_pause);
    click(sports, R.id.sports_finish);
    ShadowDialog.getLatestDialog().findViewById(R.id.sports_return).performClick();
    Phone.idle();
    // Returning opens the ride screen again instead of the summary.
    assertEquals(SportsActivity.class.getName(), next(sports).getComponent().getClassName());
    assertTrue(sports.isFinishing());
    // A discarded ride is neither uploaded nor kept in the local store.
    assertTrue(phone.server.users.get(user).rides.isEmpty());
    assertTrue(new GPSInfoService(phone.app).getScrollData(0, 10).isEmpty());
  }
}
