package com.zalrenia.glyboardcorse.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import standin.Phone;
import standin.Store;

/** A test's riders ("Ann" is ann.tag@example.com), made through the server's handlers; screen steps. */
public final class Riders {

  public final Store server;
  private final String tag;

  public Riders(Store server, String tag, String... names) {
    this.server = server;
    this.tag = tag;
    for (String name : names) {
      call("user.php", "method", "register", "userName", name, "email", mail(name),
          "password", "secret1", "age", "1990/05/20");
    }
  }

  public String mail(String name) {
    return name.toLowerCase() + "." + tag + "@example.com";
  }

  public String id(String name) {
    return server.userByEmail(mail(name)).id;
  }

  /** A handler call, as a phone would make it. */
  public Map<String, Object> call(String file, String... kv) {
    Map<String, String> p = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
    return server.call(file, p);
  }

  /** The rider logs in on a phone of their own; the token. */
  public String token(String name) {
    return (String) call("user.php", "method", "login", "email", mail(name), "password", "secret1").get("token");
  }

  /** The rider logs in on this phone: the prefs LoginActivity sets; the token. */
  public String logIn(String name) {
    Map<String, Object> r = call("user.php", "method", "login", "email", mail(name), "password", "secret1");
    MyApplication.preferences.edit().putString("username", name).putString("name", mail(name))
        .putString("age", (String) r.get("age")).putString("password", "secret1")
        .putString("token", (String) r.get("token")).putString("facebook", "no")
        .putString("picture path", "").putString("userID", id(name)).putBoolean("isLogin", true).commit();
    return (String) r.get("token");
  }

  /** One asks, the other accepts. */
  public void befriend(String name, String other) {
    call("friend.php", "method", "requestAdd", "token", token(name), "friendId", id(other));
    call("friend.php", "method", "requestAddAccept", "token", token(other), "friendId", id(name));
  }

  /** The rider's Vehicle tab uploads a ride (updateActivityInfo). */
  public void rides(String name, String board, double topSpeed, double metres) {
    call("challenge.php", "method", "updateActivityInfo", "token", token(name), "carNumber", board,
        "mileageArr", "{\"" + System.currentTimeMillis() / 1000 + "\":{\"topSpeed\":" + topSpeed
            + ",\"distance\":" + metres + "}}");
  }

  /** The screen the activity started last, or null (intents with no component are skipped). */
  public static Intent started(Activity from) {
    Intent next = shadowOf(from).getNextStartedActivity();
    while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
    return next;
  }

  /** Opens the screen the activity started last. */
  public static <T extends Activity> T next(Activity from, Class<T> screen) {
    Intent next = started(from);
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(screen, next).setup().get();
  }

  /** Repeats the user's action (a search guarded for 2 s, say) until its result shows. */
  public static void until(Runnable action, BooleanSupplier result) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!result.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      action.run();
      Phone.waitFor(() -> true);
      Thread.sleep(50);
    }
  }

  /** The user drags the list the moment its rows go (a refresh or a new search clears them). */
  public static void dragAsRowsGo(ListView list) {
    for (int i = 0; i < 1000 && list.getAdapter().getCount() > 0; i++) {
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    long t = SystemClock.uptimeMillis();
    int y = list.getHeight() - 2; // below the rows
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - 150, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - 150, 0));
  }

  /** The resource a view's image was made from. */
  public static int image(View view) {
    return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static String text(Activity screen, int id) {
    return text(screen.getWindow().getDecorView(), id);
  }

  /** The text of the app's tip dialog shown last. */
  public static String tip() {
    return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_no_data);
  }
}
