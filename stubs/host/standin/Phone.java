/*
 * Stands in for the phone around the app, the part Android and its user do before and while the
 * app runs: the permissions granted, GPS on, the board in range (BoardStandIn), the app server
 * reachable (AppServer), and the bound LFBluetootService created and handed to bindService.
 * Tests and StartApp call Phone.start() before they open a screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Phone {

  public final Application app;
  public final BoardStandIn board;
  public final LFBluetootService service;
  public final Store server;

  private Phone(boolean firstRunDone) throws Exception {
    server = AppServer.start();
    app = RuntimeEnvironment.getApplication();
    String[] permissions = app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(permissions);
    shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    board = BoardStandIn.attach(app);
    service = Robolectric.buildService(LFBluetootService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, LFBluetootService.class), service.onBind(null));
    // Each run is a fresh start of the app, its request queue too.
    Field queue = VolleySingleton.class.getDeclaredField("volleySingleton");
    queue.setAccessible(true);
    queue.set(null, null);
    if (firstRunDone) {
      MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, true).commit();
    }
  }

  /** The phone of a rider who has already gone through the first-run screens. */
  public static Phone start() throws Exception {
    return new Phone(true);
  }

  /** The phone on the app's very first start. */
  public static Phone firstRun() throws Exception {
    return new Phone(false);
  }

  /** Lets the main thread run what is due now: broadcasts, replies, posted work. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main thread until the condition holds, as the app's network replies come in. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      idle();
      Thread.sleep(20);
    }
    idle();
  }
}
