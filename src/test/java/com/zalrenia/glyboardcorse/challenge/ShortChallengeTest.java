/*
 * Drives the timed 100 m challenge screen end to end against an in-process server and a simulated
 * board. A shared setup logs a rider in, connects the board, creates a run with one invited friend
 * and sets the board speed, and each test then starts the run from its start control. The screen's
 * clock runs on a real timer, so the riding helper alternates draining the main looper with short
 * real sleeps until a condition holds. The tests check the saved best time and ranking, what
 * happens when the save cannot reach the server, and that stopping or closing the screen halts the
 * clock.
 */
package com.zalrenia.glyboardcorse.challenge;

import static com.zalrenia.glyboardcorse.friends.Riders.next;
import static com.zalrenia.glyboardcorse.friends.Riders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.DiscoverActivity;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** The 30 s / 100 m run. Its clock is a real 10 ms timer: 100 m at 20 km/h take 18 s. */
@RunWith(RobolectricTestRunner.class)
public class ShortChallengeTest {

  /**
   * The first test waits for this toast as its sign that the run has ended and its result was
   * stored.
   */
  static final String SAVED = "100 meters challenge save successful!";

  /** Lets the run go on (its timer ticks in real time) until the condition holds. */
  static void riding(BooleanSupplier until) throws InterruptedException {
    // Three minutes of wall time, far above the expected 18 s run, before the loop fails instead
    // of spinning forever.
    long end = System.currentTimeMillis() + 180000;
    while (!until.getAsBoolean()) {
      assertTrue("the run did not end", System.currentTimeMillis() < end);
      // Runs the UI updates the timer posted, then the sleep lets real time pass for the next
      // tick.
      Phone.idle();
      Thread.sleep(20);
    }
    // One more drain once the condition holds, so work posted by the satisfying tick also runs; a
    // condition that is already true makes the whole call a single drain.
    Phone.idle();
  }

  /** Ann (logged in, the board connected through the Vehicle tab) creates a 100 m run with Bob. */
  static ShortChallengeActivity hundredMetres(Phone phone, String tag) throws Exception {
    // The tag keeps this test's emails apart from other tests', and the login prefs are written
    // before MainActivity is built so it starts logged in.
    Riders r = new Riders(phone.server, tag, "Ann", "Bob");
    r.befriend("Bob", "Ann");
    r.logIn("Ann");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Pairing waits for exactly one discovered device and then for notifications to be on, before
    // any run is created.
    main.findViewById(R.id.vehicle_bluetooth).performClick();
    DiscoverActivity discover = next(main, DiscoverActivity.class);
    ListView devices = discover.findViewById(R.id.discover_list);
    Phone.waitFor(() -> devices.getChildCount() == 1);
    devices.performItemClick(devices.getChildAt(0), 0, 0);
    Phone.waitFor(phone.board::isNotifying);

    main.findViewById(R.id.main_bottom_challenge).performClick();
    Phone.idle();
    main.findViewById(R.id.challenge_style2).performClick();
    ChallengeCreateActivity create = next(main, ChallengeCreateActivity.class);
    create.findViewById(R.id.create_start_now).performClick();
    InviteFriendsActivity invite = next(create, InviteFriendsActivity.class);
    ListView friends = invite.findViewById(R.id.listView_friends);
    // The only friend is the one row to wait for; the confirm control then finishes the invite
    // screen and starts the run.
    Phone.waitFor(() -> friends.getChildCount() == 1);
    friends.getChildAt(0).findViewById(R.id.social_item).performClick();
    invite.findViewById(R.id.invite_friends_ll).performClick();
    Phone.waitFor(invite::isFinishing);
    ShortChallengeActivity run = next(invite, ShortChallengeActivity.class);
    // At this speed 100 m take 100 / (20000 / 3600) = 18 s, the time the first test expects on
    // screen and in the store.
    phone.board.setSpeed(200); // 20 km/h
    phone.board.sendFrame(0xF1);
    Phone.idle();
    return run;
  }

  @Test
  public void hundredMetresAreTimedFromTheBoardSpeedAndSavedOnce() throws Exception {
    Phone phone = Phone.start();
    ShortChallengeActivity run = hundredMetres(phone, "run");
    // Taken before the run so exactly one new toast can be asserted at the end.
    int toasts = ShadowToast.shownToastCount();
    run.findViewById(R.id.short_challenge_ll).performClick();
    riding(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("100.0 m", text(run, R.id.box_distance_tv));
    assertEquals("18.0s", text(run, R.id.circle_time_tv));
    // The challenge is found by the CID pref and the best time by the userID pref.
    Store.Challenge c = phone.server.challenges.get(MyApplication.preferences.getString("CID", ""));
    assertEquals(Double.valueOf(18.0), c.best.get(MyApplication.preferences.getString("userID", "")));

    run.findViewById(R.id.top_info).performClick();
    RankingActivity ranking = next(run, RankingActivity.class);
    ListView rows = ranking.findViewById(R.id.ranking_listView);
    Phone.waitFor(() -> rows.getChildCount() == 2);
    assertEquals("Ann", text(rows.getChildAt(0), R.id.ranking_item_name));
    assertEquals("18.0 s", text(rows.getChildAt(0), R.id.ranking_item_value));
    assertEquals(toasts + 1, ShadowToast.shownToastCount()); // saved once
    assertEquals(List.of(), AppServer.PLAIN); // over https only
  }

  @Test
  public void aRunWhoseSaveFailsLeavesTheScreenUsable() throws Exception {
    Phone phone = Phone.start();
    ShortChallengeActivity run = hundredMetres(phone, "fail");
    // Kept so the finally block can put it back for later tests.
    String port = System.getProperty("https.proxyPort");
    // Port 0 binds some free port; once the socket closes nothing listens there, so requests sent
    // through that proxy port fail.
    try (ServerSocket gone = new ServerSocket(0)) { // the app server can't be reached as the run ends
      System.setProperty("https.proxyPort", String.valueOf(gone.getLocalPort()));
    }
    try {
      run.findViewById(R.id.short_challenge_ll).performClick();
      riding(() -> text(run, R.id.box_distance_tv).equals("100.0 m"));
      Phone.waitFor(() -> ShadowToast.showedToast(run.getString(R.string.homefragment_check_network)));
      // Back is pressed until the screen finishes, showing it still answers input after the failed
      // save.
      Riders.until(() -> run.findViewById(R.id.top_back).performClick(), run::isFinishing);
    } finally {
      System.setProperty("https.proxyPort", port);
    }
  }

  @Test
  public void stoppingMidwayAsksAndDiscardsAndClosingStopsTheClock() throws Exception {
    Riders r = new Riders(Phone.start().server, "stop", "Ann", "Bob");
    // The challenge is created through the server handler with one invited rider, not through the
    // screens.
    r.call("challenge.php", "method", "createChallenge", "challengeType", "challenge time",
        "beginTime", "now", "uid", "[" + r.id("Bob") + "]", "token", r.logIn("Ann"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_bottom_challenge).performClick();
    Phone.idle();
    ListView list = main.findViewById(R.id.listView_challenge);
    Phone.waitFor(() -> list.getChildCount() == 1);
    list.getChildAt(0).findViewById(R.id.challenge_item).performClick();
    RankingActivity ranking = next(main, RankingActivity.class);
    ranking.findViewById(R.id.try_again_ll).performClick();
    // Built through a controller so the screen's lifecycle can be driven to destroy later.
    ActivityController<ShortChallengeActivity> controller =
        Robolectric.buildActivity(ShortChallengeActivity.class, Riders.started(ranking)).setup();
    ShortChallengeActivity run = controller.get();

    run.findViewById(R.id.short_challenge_ll).performClick();
    // Times starting with "0." are under one second, so this waits for at least one second of
    // riding.
    riding(() -> !text(run, R.id.box_time_tv).startsWith("0."));
    run.findViewById(R.id.short_challenge_ll).performClick(); // stop midway
    Dialog stop = ShadowDialog.getLatestDialog();
    assertEquals(run.getString(R.string.stop_info), text(stop.getWindow().getDecorView(), R.id.tv_speed_value));
    stop.findViewById(R.id.blt_set_ok_fix).performClick();
    // A condition that is already true makes this a single drain.
    riding(() -> true);
    assertEquals("0.0s", text(run, R.id.box_time_tv));
    assertEquals(run.getString(R.string.start), text(run, R.id.short_challenge_tv));
    assertTrue(r.server.challenges.get(MyApplication.preferences.getString("CID", "")).best.isEmpty());

    run.findViewById(R.id.short_challenge_ll).performClick(); // again, then the screen is closed
    riding(() -> !text(run, R.id.box_time_tv).startsWith("0."));
    run.onBackPressed();
    controller.pause().stop().destroy();
    // A first pause and drain settle the screen; if its clock still ticked, the shown time would
    // change over the further 300 ms.
    Thread.sleep(100);
    riding(() -> true);
    String shown = text(run, R.id.box_time_tv);
    Thread.sleep(300);
    riding(() -> true);
    assertEquals(shown, text(run, R.id.box_time_tv));
  }
}
