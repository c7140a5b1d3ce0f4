package com.zalrenia.glyboardcorse.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/**
 * The Vehicle tab's distance upload, alone in its JVM: each VehicleFragment made in a JVM keeps
 * its ReadThread polling until it is destroyed, and the upload window runs on a real timer.
 */
@RunWith(RobolectricTestRunner.class)
public class DistanceUploadTest {

  private static int uploads(Store server, Store.User rider) {
    synchronized (server) {
      return rider.mileage.size();
    }
  }

  @Test
  public void eachWindowWithDistanceUploadsTheMileage() throws Exception {
    Phone phone = Phone.start();
    phone.server.call("user.php", Map.of("method", "register", "userName", "Rider",
        "email", "rider@example.com", "password", "secret1", "age", "1990/01/01"));
    Map<String, Object> login = phone.server.call("user.php",
        Map.of("method", "login", "email", "rider@example.com", "password", "secret1"));
    MyApplication.preferences.edit().putBoolean("isLogin", true)
        .putString("token", (String) login.get("token")).putString("userID", (String) login.get("id"))
        .commit();
    Store.User rider = phone.server.userByEmail("rider@example.com");
    phone.board.setDeviceId("imoogoo-glb02");
    phone.board.setSpeed(180);
    long start = System.currentTimeMillis() / 1000;
    AppServer.oddMethod = "updateActivityInfo"; // the first upload is answered in no JSON
    Board.connect(phone);

    // A window is 8000 ticks of the app's real 10 ms timer, about 80 s of wall-clock time.
    Board.await(() -> uploads(phone.server, rider) > 0, 240);
    assertEquals(1, uploads(phone.server, rider));
    double[] window = rider.mileage.get(0);
    assertTrue(window[0] >= start + 80 && window[0] <= System.currentTimeMillis() / 1000);
    assertEquals(5.0, window[1], 0.001); // 18 km/h in m/s
    assertEquals(400.0, window[2], 0.01); // 18 km/h for 80 s, in m
    assertEquals("GLYBOARD PRO2", rider.carNumber);
    Board.await(() -> uploads(phone.server, rider) > 1, 240); // the next window still opens
    assertEquals(2, uploads(phone.server, rider));
  }
}
