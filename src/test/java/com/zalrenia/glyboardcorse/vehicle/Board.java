package com.zalrenia.glyboardcorse.vehicle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.bluetooth.DiscoverActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.BoardStandIn;
import standin.Phone;

/** Steps the board tests share: the launcher, the connection through the screens, moving on. */
final class Board {

  private Board() {
  }

  /** The launcher screen (Vehicle tab) as a controller, so a test can pause and resume it. */
  static ActivityController<MainActivity> launch() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    Phone.idle();
    return main;
  }

  /** Vehicle tab → bluetooth icon → DiscoverActivity lists the board → tap → connected, frames in. */
  static ActivityController<MainActivity> connect(Phone phone) {
    ActivityController<MainActivity> controller = launch();
    MainActivity main = controller.get();
    main.findViewById(R.id.vehicle_bluetooth).performClick();
    DiscoverActivity discover = (DiscoverActivity) open(main, DiscoverActivity.class);
    ListView list = discover.findViewById(R.id.discover_list);
    assertEquals(1, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals(BoardStandIn.NAME, text(row, R.id.item_discover_name));
    assertEquals(BoardStandIn.ADDRESS, text(row, R.id.item_discover_address));
    shadowOf(list).performItemClick(0);
    Phone.idle();
    phone.board.sendStatus();
    Phone.idle();
    return controller;
  }

  /** The next app screen the activity started, opened. */
  static Activity open(Activity from, Class<? extends Activity> expected) {
    Intent next = Riders.started(from);
    assertEquals(expected.getName(), next.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(expected, next).setup().get();
    Phone.idle();
    return activity;
  }

  /** Phone.waitFor with a longer bound, for the app's screens that count real timer ticks. */
  static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      Phone.idle();
      Thread.sleep(20);
    }
    Phone.idle();
  }

  /** A status frame AA cmd A B chk BB, as the board sends it. */
  static byte[] frame(int cmd, int a, int b) {
    return new byte[] {(byte) 0xAA, (byte) cmd, (byte) a, (byte) b, 0, (byte) 0xBB};
  }

  static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  static String text(Dialog dialog, int id) {
    return text(dialog.getWindow().getDecorView(), id);
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
