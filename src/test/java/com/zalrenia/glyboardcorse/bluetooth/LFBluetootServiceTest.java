/*
 * Checks one round trip between LFBluetootService and BoardStandIn. A receiver registered on the
 * application collects the service's broadcasts in order. The service connects to the board's
 * address, and a written GETDEVID command comes back as a data broadcast carrying the board's
 * device id. Idling the main looper after the connect and after the write lets the queued
 * callbacks run before the checks.
 */
package com.zalrenia.glyboardcorse.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.BoardStandIn;

/** The service and the board stand-in together: connect, discover, a command out, its reply in. */
@RunWith(RobolectricTestRunner.class)
public class LFBluetootServiceTest {

  @Test
  public void getDevIdReachesTheBoardAndItsReplyIsBroadcast() {
    Application app = RuntimeEnvironment.getApplication();
    BoardStandIn board = BoardStandIn.attach(app);
    board.setDeviceId("imoogoo-glb02");
    // Broadcasts are added in arrival order, so indexes 0, 1 and 2 are the connect, the discovery
    // and the reply.
    final List<Intent> broadcasts = new ArrayList<>();
    IntentFilter filter = new IntentFilter();
    filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
    filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
    filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
    app.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
          }
        },
        filter);

    LFBluetootService service = Robolectric.buildService(LFBluetootService.class).create().get();
    // getInstent hands back the instance that create just built.
    assertSame(service, LFBluetootService.getInstent());
    assertTrue(service.initialize());
    assertTrue(service.connect(BoardStandIn.ADDRESS));
    shadowOf(Looper.getMainLooper()).idle();

    // The board reports that notifications were turned on during the connect.
    assertTrue(board.isNotifying());
    assertEquals(LFBluetootService.ACTION_GATT_CONNECTED, broadcasts.get(0).getAction());
    assertEquals(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED, broadcasts.get(1).getAction());

    service.sendString("GETDEVID");
    shadowOf(Looper.getMainLooper()).idle();

    // The command reaches the board as the same text that was sent.
    assertEquals("GETDEVID", board.getWritesText().get(0));
    Intent reply = broadcasts.get(2);
    assertEquals(LFBluetootService.ACTION_DATA_AVAILABLE, reply.getAction());
    // The reply's extra holds the raw bytes of the device id set at the top of the test.
    assertArrayEquals(
        "imoogoo-glb02".getBytes(), reply.getByteArrayExtra(LFBluetootService.EXTRA_DATA));
  }
}
