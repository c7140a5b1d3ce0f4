/*
 * Robolectric tests that start the app's activities. Phone.start or Phone.firstRun prepares each
 * test, and Phone.idle lets queued work run before checks. Riders.started gives the intent an
 * activity launched, or null when it launched none. The first-run test passes each such intent to
 * the next buildActivity call, walking the flow screen by screen. Other tests check the bottom
 * tabs, the location permission request, the fragments after recreation, and that each activity in
 * the package info builds.
 */
package com.zalrenia.glyboardcorse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.ui.NewHandActivity;
import com.zalrenia.glyboardcorse.ui.SelectCarActivity;
import com.zalrenia.glyboardcorse.ui.VehicleFragment;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelectorActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.GlideLoader;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.Phone;

/** The launcher start, the first-run flow, and that every screen of the manifest opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsTheVehicleTabAmongFourTabs() throws Exception {
    Phone.start();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Phone.idle();
    RadioGroup tabs = main.findViewById(R.id.main_bottom_rg);
    assertTrue(tabs.findViewById(R.id.main_bottom_vehicle).isSelected());
    assertTrue(tabs.findViewById(R.id.main_bottom_more) != null);
    // Besides being selected, the vehicle tab's fragment is the first one in the manager.
    assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof VehicleFragment);
    // After Phone.start, unlike after Phone.firstRun, the launch starts no other activity.
    assertEquals(null, Riders.started(main));

    main.findViewById(R.id.main_bottom_more).performClick();
    // Idling after the click lets the tab switch finish before its selected state is read.
    Phone.idle();
    assertTrue(main.findViewById(R.id.main_bottom_more).isSelected());
    main.findViewById(R.id.main_bottom_lights).performClick();
    // The target is compared by class name as a string.
    assertEquals("com.zalrenia.glyboardcorse.ui.LightsActivity",
        Riders.started(main).getComponent().getClassName());
  }

  @Test
  public void firstRunGoesThroughSelectCarAndNewHand() throws Exception {
    Phone.firstRun();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // On a first run, MainActivity starts SelectCarActivity straight away, and that intent is
    // handed to the next screen.
    Intent next = Riders.started(main);
    assertEquals(SelectCarActivity.class.getName(), next.getComponent().getClassName());

    SelectCarActivity select = Robolectric.buildActivity(SelectCarActivity.class, next).setup().get();
    select.findViewById(R.id.confirm_ll).performClick(); // no board chosen yet: a warning
    assertEquals(select.getString(R.string.select_car_info01), Riders.tip());
    // The warning starts nothing.
    assertEquals(null, Riders.started(select));
    select.findViewById(R.id.select_car_02).performClick();
    select.findViewById(R.id.confirm_ll).performClick();
    next = Riders.started(select);
    assertEquals(NewHandActivity.class.getName(), next.getComponent().getClassName());
    // Choosing the second board and confirming stores the style "02" and moves on to
    // NewHandActivity.
    assertEquals("02", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, ""));

    NewHandActivity guide = Robolectric.buildActivity(NewHandActivity.class, next).setup().get();
    guide.findViewById(R.id.new_hand_start).performClick();
    // Starting from the guide marks the first run as done.
    assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_IN, false));
    next = Riders.started(guide);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags()); // the one below
  }

  @Test
  public void withoutLocationTheFirstPermissionRequestAsksForIt() throws Exception {
    Phone phone = Phone.start();
    // Only coarse location is denied, so the first request MainActivity makes must include it.
    shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    List<List<String>> asked = new ArrayList<>();
    // The delegate records each requestPermissions call. It returns false, so ActivityCompat goes
    // on with its own handling.
    ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
      @Override
      public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        asked.add(List.of(permissions));
        return false;
      }

      @Override
      public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
      }
    });
    try {
      Robolectric.buildActivity(MainActivity.class).setup();
    } finally {
      // The delegate is static in ActivityCompat, so it is cleared in finally. This keeps it out
      // of later tests even if setup throws.
      ActivityCompat.setPermissionCompatDelegate(null);
    }
    // Android answers the first request; those made while it is open are dropped.
    assertTrue(asked.get(0).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
  }

  @Test
  public void aRecreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
    Phone.start();
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    main.get().findViewById(R.id.main_bottom_more).performClick();
    Phone.idle();
    // recreate rebuilds the activity from its saved state. The fragment manager restores the old
    // fragments, and onCreate may add more.
    main.recreate();
    Phone.idle();
    List<Fragment> shown = main.get().getSupportFragmentManager().getFragments();
    // The number of distinct classes must equal the list size: four fragments of four classes give
    // 4 and 4, while a duplicated tab gives 5 and 4.
    assertEquals(shown.size(), shown.stream().map(Object::getClass).distinct().count());
  }

  @Test
  public void everyScreenOpens() throws Exception {
    Phone phone = Phone.start();
    ActivityInfo[] activities = phone.app.getPackageManager()
        .getPackageInfo(phone.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
    // The lower bound makes the test fail if the activity list comes back short.
    assertTrue(activities.length >= 37);
    for (ActivityInfo info : activities) {
      // The picker stand-in opens only through ImageSelector.open, with its config.
      Intent intent = new Intent().putExtra(ImageSelectorActivity.EXTRA_CONFIG,
          new ImageConfig.Builder(new GlideLoader()).build());
      // asSubclass throws ClassCastException for a declared name that is not an Activity, which
      // fails the test.
      Activity activity = Robolectric.buildActivity(
          Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
      Phone.idle();
      // The activity's class name is the assertion message, so a failure names the screen.
      assertTrue(info.name, activity.getWindow().getDecorView().getRootView() != null);
    }
  }
}
