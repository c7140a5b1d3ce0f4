/*
 * Robolectric tests for the challenge screens, run against Store data. Riders creates riders, logs
 * one in, befriends them and sends challenge.php and friend.php calls. Each test seeds the store,
 * opens the tab with challengeTab, follows started activities with next, and waits on lists or
 * toasts with Phone.waitFor because loading finishes later. ended builds a past challenge by
 * reflection, and newest takes the last of the store's challenges in its map's iteration order.
 * thirtySecondsRanking builds a four-rider time challenge and opens its ranking. Two tests point
 * the https proxy port at 1 to make the server unreachable, then restore it in finally.
 */
package com.zalrenia.glyboardcorse.challenge;

import static com.zalrenia.glyboardcorse.friends.Riders.image;
import static com.zalrenia.glyboardcorse.friends.Riders.next;
import static com.zalrenia.glyboardcorse.friends.Riders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.MessageActivity;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** Creating challenges, my challenges and invitations, the ranking and a rider's profile. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

  /**
   * AGE counts whole years from the birth date to today, the way the rows should show it, so the
   * expected age stays right as years pass.
   */
  static final String AGE = String.valueOf(Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears());

  static MainActivity challengeTab() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_bottom_challenge).performClick();
    // Idling after the click lets the challenge fragment attach before callers look it up.
    Phone.idle();
    return main;
  }

  /** A challenge over an hour ago (no call can age one), made as the store makes its own. */
  static Store.Challenge ended(Store server, String type) throws Exception {
    // The private constructor takes id, type, start and end, with times in seconds.
    Constructor<Store.Challenge> make = Store.Challenge.class
        .getDeclaredConstructor(String.class, String.class, long.class, long.class);
    make.setAccessible(true);
    // end is one hour before now and start one day before end: a now of 1,000,000 gives end
    // 996,400 and start 910,000.
    long end = System.currentTimeMillis() / 1000 - 3600;
    // The id appends the current challenge count, so two ended challenges in one store get
    // different ids.
    Store.Challenge c = make.newInstance("ended" + server.challenges.size(), type, end - 86400, end);
    // Stored under its id like any other challenge, so the app's lists find it.
    server.challenges.put(c.id, c);
    return c;
  }

  static Store.Challenge newest(Store server) {
    List<Store.Challenge> all = new ArrayList<>(server.challenges.values());
    // The result is the newest only while the map iterates in insertion order. An empty store
    // makes get(-1) throw.
    return all.get(all.size() - 1);
  }

  static ChallengeFragment fragment(MainActivity main) {
    // get throws NoSuchElementException when no ChallengeFragment is attached.
    return (ChallengeFragment) main.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof ChallengeFragment).findFirst().get();
  }

  @Test
  public void aPullWhileLoggedOutStopsAndALogInIsFollowed() throws Exception {
    // A challenge of Bob's that includes Ann exists, but nobody is logged in yet.
    Riders r = new Riders(Phone.start().server, "later", "Ann", "Bob");
    r.call("challenge.php", "method", "createChallenge", "token", r.token("Bob"), "challengeType",
        "weekly speed", "beginTime", "now", "uid", "[" + r.id("Bob") + "," + r.id("Ann") + "]");
    MainActivity main = challengeTab();
    View tab = fragment(main).getView();
    SwipeRefreshLayout swipe = tab.findViewById(R.id.id_swipe_ly);
    swipe.setRefreshing(true); // pulled down, as the layout does before it calls its listener
    fragment(main).onRefresh();
    // Three seconds of looper time let any delayed work run. With no login, the refresh must still
    // end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertFalse(swipe.isRefreshing());

    r.logIn("Ann"); // then she logs in and comes back to the tab
    main.findViewById(R.id.main_bottom_vehicle).performClick();
    // Leaving the tab and coming back makes it load again with the login.
    main.findViewById(R.id.main_bottom_challenge).performClick();
    // The top icon turning into message_info shows the tab has taken up the login.
    Phone.waitFor(() -> image(tab.findViewById(R.id.top_back_set)) == R.mipmap.message_info);
    swipe.setRefreshing(true);
    fragment(main).onRefresh();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    ListView list = tab.findViewById(R.id.listView_challenge);
    // Bob's challenge with Ann is now the single row.
    Phone.waitFor(() -> list.getChildCount() == 1);
    assertFalse(swipe.isRefreshing());
  }

  @Test
  public void aFailedLoadOfMyChallengesIsToldAndStopsTheSpinner() throws Exception {
    new Riders(Phone.start().server, "down", "Ann").logIn("Ann");
    // The old port is kept so finally can restore it for later tests.
    String port = System.getProperty("https.proxyPort");
    System.setProperty("https.proxyPort", "1"); // the app server can't be reached
    try {
      MainActivity main = challengeTab();
      View spinner = fragment(main).getView().findViewById(R.id.progressBar);
      // A hidden spinner together with the network toast shows the failure was reported.
      Phone.waitFor(() -> spinner.getVisibility() == View.GONE);
      assertTrue(ShadowToast.showedToast(main.getString(R.string.homefragment_check_network)));
    } finally {
      System.setProperty("https.proxyPort", port);
    }
  }

  @Test
  public void createADailyDistanceChallengeWithPickedFriends() throws Exception {
    Riders r = new Riders(Phone.start().server, "create", "Ann", "Bob", "Carl");
    r.befriend("Bob", "Ann");
    // Only Bob and Carl are Ann's friends, so the invite list has two rows.
    r.befriend("Carl", "Ann");
    r.logIn("Ann");

    MainActivity main = challengeTab();
    main.findViewById(R.id.challenge_view_all).performClick();
    ChallengeAllViewActivity all = next(main, ChallengeAllViewActivity.class);
    all.findViewById(R.id.all_view_daily_distance).performClick();
    ChallengeCreateActivity create = next(all, ChallengeCreateActivity.class);
    assertEquals(create.getString(R.string.challenge_style_dd), text(create, R.id.create_challenge_style));
    create.findViewById(R.id.create_start_now).performClick();
    InviteFriendsActivity invite = next(create, InviteFriendsActivity.class);
    ListView list = invite.findViewById(R.id.listView_friends);
    Phone.waitFor(() -> list.getChildCount() == 2);
    assertEquals("Bob", text(list.getChildAt(0), R.id.friends_item_name));
    assertEquals(AGE, text(list.getChildAt(0), R.id.friends_item_age));
    list.getChildAt(0).findViewById(R.id.social_item).performClick();
    ((EditText) invite.findViewById(R.id.invite_friends_et)).setText("car");
    invite.findViewById(R.id.invite_friends_search).performClick();
    Phone.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.friends_item_name).equals("Carl"));
    list.getChildAt(0).findViewById(R.id.social_item).performClick();
    // This confirms the picks and creates the challenge.
    invite.findViewById(R.id.invite_friends_ll).performClick();

    Phone.waitFor(() -> "Challenge created".equals(ShadowToast.getTextOfLatestToast()));
    Store.Challenge c = newest(r.server);
    assertEquals("daily distance", c.type);
    // The creator comes first, then the friends in the order they were picked.
    assertEquals(Arrays.asList(r.id("Ann"), r.id("Bob"), r.id("Carl")), c.participants);
    assertEquals(List.of(), AppServer.PLAIN); // over https only

    // 12345.0 shows as 12.3 km, so the distance is in metres and shown to one decimal of a
    // kilometre.
    r.rides("Bob", "", 5.0, 12345.0); // the ranking counts what his Vehicle tab uploads
    // After creating, the app goes straight on to the new challenge's ranking.
    RankingActivity ranking = next(invite, RankingActivity.class);
    ListView rows = ranking.findViewById(R.id.ranking_listView);
    // A count of 3 covers every participant, including those with nothing ridden. Waiting also for
    // child views makes sure the rows are laid out.
    Phone.waitFor(() -> rows.getCount() == 3 && rows.getChildCount() > 0);
    assertEquals("Bob", text(rows.getChildAt(0), R.id.ranking_item_name));
    assertEquals("12.3 km", text(rows.getChildAt(0), R.id.ranking_item_value));
  }

  @Test
  public void pickingTogglesEachFriendAloneAndTomorrowStartsTomorrow() throws Exception {
    Riders r = new Riders(Phone.start().server, "pick", "Ann", "Bob");
    String bob = r.id("Bob"), rob = "";
    Riders robs = r;
    // New riders are made until Rob's id has Bob's as a strict prefix, such as 12 and 123.
    // Toggling Bob then shows that picks match whole ids.
    for (int i = 0; !(rob.startsWith(bob) && rob.length() > bob.length()); i++) {
      robs = new Riders(r.server, "pick" + i, "Rob"); // till Rob's id starts with Bob's
      rob = robs.id("Rob");
    }
    r.befriend("Bob", "Ann");
    robs.call("friend.php", "method", "requestAdd", "token", robs.token("Rob"), "friendId", r.id("Ann"));
    // Rob asks and Ann accepts, which makes him her second friend.
    r.call("friend.php", "method", "requestAddAccept", "token", r.token("Ann"), "friendId", rob);
    r.logIn("Ann");

    MainActivity main = challengeTab();
    // The sixth style button opens creation for the weekly speed type that is checked at the end.
    main.findViewById(R.id.challenge_style6).performClick();
    ChallengeCreateActivity create = next(main, ChallengeCreateActivity.class);
    create.findViewById(R.id.create_start_tomorrow).performClick();
    InviteFriendsActivity invite = next(create, InviteFriendsActivity.class);
    ListView list = invite.findViewById(R.id.listView_friends);
    Phone.waitFor(() -> list.getChildCount() == 2);
    View bobRow = list.getChildAt(0).findViewById(R.id.social_item);
    bobRow.performClick();
    list.getChildAt(1).findViewById(R.id.social_item).performClick();
    bobRow.performClick(); // Bob is left out again
    // Bob on, Rob on, Bob off: only Rob's icon stays pressed.
    assertEquals(R.mipmap.invite_normal, image(list.getChildAt(0).findViewById(R.id.friends_item_iv)));
    assertEquals(R.mipmap.invite_press, image(list.getChildAt(1).findViewById(R.id.friends_item_iv)));
    invite.onRefresh(); // pulled down: Rob is still picked
    Riders.dragAsRowsGo(list);
    Phone.waitFor(() -> list.getChildCount() == 2);
    assertEquals(R.mipmap.invite_press, image(list.getChildAt(1).findViewById(R.id.friends_item_iv)));

    EditText search = invite.findViewById(R.id.invite_friends_et);
    search.setText("rob");
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // and the list is dragged as it reloads
    Riders.dragAsRowsGo(list);
    // The search for "rob" leaves only Rob's row, still picked.
    Phone.waitFor(() -> list.getChildCount() == 1);
    invite.findViewById(R.id.invite_friends_ll).performClick();

    Phone.waitFor(() -> "Challenge created".equals(ShadowToast.getTextOfLatestToast()));
    Store.Challenge c = newest(r.server);
    assertEquals("weekly speed", c.type);
    // Bob's pick was dropped, and Rob's longer id was matched whole.
    assertEquals(Arrays.asList(r.id("Ann"), rob), c.participants);
    // start is in seconds and lies after now, so the challenge begins later.
    assertTrue(c.start > System.currentTimeMillis() / 1000); // tomorrow
  }

  @Test
  public void myChallengesShowEachStateAndTheInvitations() throws Exception {
    Riders r = new Riders(Phone.start().server, "mine", "Ann", "Bob");
    // Bob invites Ann to a weekly speed challenge that starts tomorrow. Its id is kept to check
    // the invitation.
    r.call("challenge.php", "method", "createChallenge", "token", r.token("Bob"), "challengeType",
        "weekly speed", "beginTime", "tomorrow", "uid", "[" + r.id("Bob") + "," + r.id("Ann") + "]");
    String invited = newest(r.server).id;
    // Ann's own challenge, which is running from now.
    r.call("challenge.php", "method", "createChallenge", "token", r.token("Ann"), "challengeType",
        "challenge time", "beginTime", "now", "uid", "[" + r.id("Ann") + "]");
    Store.Challenge over = ended(r.server, "challenge distance");
    over.participants.addAll(Arrays.asList(r.id("Ann"), r.id("Bob")));
    // A finished distance challenge where only Bob has a best, 12.5.
    over.best.put(r.id("Bob"), 12.5);
    r.logIn("Ann");

    MainActivity main = challengeTab();
    ListView list = main.findViewById(R.id.listView_challenge);
    // The rows read ended, then running, then not started.
    Phone.waitFor(() -> list.getChildCount() == 3);
    View ended = list.getChildAt(0), running = list.getChildAt(1), notStarted = list.getChildAt(2);
    assertEquals(main.getString(R.string.challenge_item_end), text(ended, R.id.challenge_item_time_style));
    // The ended row names the leader with the first-place label.
    assertEquals("Bob " + main.getString(R.string.challenge_no1), text(ended, R.id.challenge_item_count));
    assertTrue(text(ended, R.id.challenge_item_time).endsWith(main.getString(R.string.challenge_complete)));
    assertEquals(main.getString(R.string.challenge_item_challenging), text(running, R.id.challenge_item_time_style));
    // A challenge started just now shows 23 or 24 hours left, depending on the moment it is read.
    assertTrue(text(running, R.id.challenge_item_time).matches("2[34] " + main.getString(R.string.challenge_will_end)));
    assertEquals(main.getString(R.string.challenge_item_not_stare), text(notStarted, R.id.challenge_item_time_style));
    // Participants are joined with "、" in the order given to createChallenge.
    assertEquals("Bob、Ann", text(notStarted, R.id.challenge_item_count));
    assertTrue(text(notStarted, R.id.challenge_item_time).startsWith(main.getString(R.string.challenge_will_start)));

    // The message icon appears only once the pending invitation has loaded.
    Phone.waitFor(() -> image(main.findViewById(R.id.top_back_set)) == R.mipmap.message_info);
    main.findViewById(R.id.top_back_set).performClick();
    MessageActivity messages = next(main, MessageActivity.class);
    ListView invitations = messages.findViewById(R.id.message_listView);
    Phone.waitFor(() -> invitations.getChildCount() == 1);
    assertEquals("Bob", text(invitations.getChildAt(0), R.id.message_item_name));
    assertEquals(messages.getString(R.string.message_challenge_invite) + " " + messages.getString(R.string.challenge_style_ws),
        text(invitations.getChildAt(0), R.id.message_item_info));
    // Opening the invitation stores its challenge id under "CID" and the style code "06", then
    // opens the ranking.
    invitations.getChildAt(0).performClick();
    RankingActivity ranking = next(messages, RankingActivity.class);
    assertEquals(invited, MyApplication.preferences.getString("CID", ""));
    assertEquals("06", MyApplication.preferences.getString("challenge_style", ""));
    ListView rows = ranking.findViewById(R.id.ranking_listView);
    Phone.waitFor(() -> rows.getChildCount() == 2);
    // The challenge has not started yet, so the ranking's status shows the not-started label.
    assertEquals(ranking.getString(R.string.challenge_item_not_stare), text(ranking, R.id.ranking_under_way));
  }

  /** Ann's 30 s challenge with Bob, Carl and Dan, who have run; Eve is a friend outside it. */
  static RankingActivity thirtySecondsRanking(Riders r) throws Exception {
    r.befriend("Bob", "Ann");
    // Bob and Eve are Ann's friends. Carl and Dan are only participants.
    r.befriend("Eve", "Ann");
    r.call("challenge.php", "method", "createChallenge", "token", r.token("Ann"), "challengeType", "challenge time",
        "beginTime", "now", "uid", "[" + r.id("Ann") + "," + r.id("Bob") + "," + r.id("Carl") + "," + r.id("Dan") + "]");
    // Scores for the three others: 150, 120 and 90.
    String[][] runs = {{"Bob", "150.0"}, {"Carl", "120.0"}, {"Dan", "90.0"}};
    for (String[] run : runs) {
      r.call("challenge.php", "method", "saveChallengeTime", "cid", newest(r.server).id,
          "challengeType", "challenge time", "challengeScore", run[1], "token", r.token(run[0]));
    }
    r.logIn("Ann");
    // MPH is set, yet this ranking's values stay in metres while the profile shows miles.
    MyApplication.preferences.edit().putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH").commit();
    MainActivity main = challengeTab();
    ListView list = main.findViewById(R.id.listView_challenge);
    Phone.waitFor(() -> list.getChildCount() == 1);
    // Tapping the single challenge opens its ranking.
    list.getChildAt(0).findViewById(R.id.challenge_item).performClick();
    RankingActivity ranking = next(main, RankingActivity.class);
    ListView rows = ranking.findViewById(R.id.ranking_listView);
    Phone.waitFor(() -> rows.getChildCount() > 0);
    return ranking;
  }

  @Test
  public void rankingTriesAgainInvitesMoreAndQuits() throws Exception {
    Riders r = new Riders(Phone.start().server, "rank", "Ann", "Bob", "Carl", "Dan", "Eve");
    RankingActivity ranking = thirtySecondsRanking(r);
    ListView rows = ranking.findViewById(R.id.ranking_listView);
    assertEquals("Bob", text(rows.getChildAt(0), R.id.ranking_item_name));
    assertEquals("150.0 m", text(rows.getChildAt(0), R.id.ranking_item_value));
    // Ann has no run yet, so she is 4th of four with 0.0 m.
    assertEquals("4", text(ranking, R.id.user_rank_tv));
    assertEquals("0.0 m", text(ranking, R.id.user_distance));
    // The time left is just under 24 hours, or exactly 24h 0min 0s when read in the same second.
    assertTrue(text(ranking, R.id.under_way_tv).matches("23h 59min \\d+s|24h 0min 0s"));

    // Ann runs again and beats everyone; the ranking is pulled down (and dragged as it reloads).
    ranking.findViewById(R.id.try_again_ll).performClick();
    // The try-again button only opens ShortChallengeActivity. The new run is saved by a direct
    // call with Ann's stored token.
    next(ranking, ShortChallengeActivity.class);
    r.call("challenge.php", "method", "saveChallengeTime", "cid", newest(r.server).id, "challengeType",
        "challenge time", "challengeScore", "160.0", "token", MyApplication.preferences.getString("token", ""));
    ranking.onRefresh();
    Riders.dragAsRowsGo(rows);
    Phone.waitFor(() -> rows.getCount() == 4 && text(rows.getChildAt(0), R.id.ranking_item_name).equals("Ann"));
    assertEquals("", text(ranking, R.id.user_rank_tv)); // the medal alone
    assertEquals("160.0 m", text(ranking, R.id.user_distance));
    rows.scrollListBy(rows.getHeight()); // down to Dan, 4th, and back up: the rows are reused
    rows.scrollListBy(rows.getHeight());
    // After scrolling down, the last visible row is Dan's, ranked 4.
    assertEquals("4", text(rows.getChildAt(rows.getChildCount() - 1), R.id.ranking_item_rank));
    rows.scrollListBy(-rows.getHeight());
    rows.scrollListBy(-rows.getHeight());
    // Back at the top, Ann's row is first and shows no rank number. A reused row still holding
    // Dan's "4" would fail this check.
    assertEquals("", text(rows.getChildAt(0), R.id.ranking_item_rank));

    ranking.findViewById(R.id.invite_more).performClick();
    InviteFriendsActivity invite = next(ranking, InviteFriendsActivity.class);
    ListView friends = invite.findViewById(R.id.listView_friends);
    Phone.waitFor(() -> friends.getChildCount() == 2);
    friends.getChildAt(0).findViewById(R.id.social_item).performClick(); // Bob, in it already
    Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    assertEquals(invite.getString(R.string.already_in), Riders.tip());
    friends.getChildAt(1).findViewById(R.id.social_item).performClick(); // Eve
    Phone.waitFor(() -> "Invite successfully!".equals(ShadowToast.getTextOfLatestToast()));
    // Picking Eve sends the invitation at once, with no confirm step, and adds her to the
    // challenge.
    assertTrue(newest(r.server).participants.contains(r.id("Eve")));

    ranking.findViewById(R.id.top_info_tv).performClick();
    Dialog quit = ShadowDialog.getLatestDialog();
    // The quit dialog's tv_speed_value holds the question.
    assertEquals(ranking.getString(R.string.detail_quick_info), text(quit.getWindow().getDecorView(), R.id.tv_speed_value));
    quit.findViewById(R.id.blt_set_ok_fix).performClick();
    Phone.waitFor(ranking::isFinishing);
    assertEquals(ranking.getString(R.string.detail_quick_succeed), ShadowToast.getTextOfLatestToast());
    // The server no longer lists Ann as a participant.
    assertFalse(newest(r.server).participants.contains(r.id("Ann")));
    assertEquals(List.of(), AppServer.PLAIN); // over https only
  }

  @Test
  public void aFailedQuitLeavesTheRankingUsable() throws Exception {
    Riders r = new Riders(Phone.start().server, "quit", "Ann", "Bob", "Carl", "Dan", "Eve");
    RankingActivity ranking = thirtySecondsRanking(r);
    String port = System.getProperty("https.proxyPort");
    System.setProperty("https.proxyPort", "1"); // the network fails as she quits
    try {
      ranking.findViewById(R.id.top_info_tv).performClick();
      Dialog failed = ShadowDialog.getLatestDialog();
      // Confirming while the server is unreachable must not finish the ranking.
      failed.findViewById(R.id.blt_set_ok_fix).performClick();
      // Riders.until keeps clicking until a new dialog opens, which shows the button works again
      // after the failure.
      Riders.until(() -> ranking.findViewById(R.id.top_info_tv).performClick(),
          () -> ShadowDialog.getLatestDialog() != failed); // and she can ask again
    } finally {
      System.setProperty("https.proxyPort", port);
    }
    // Ann leaves through the server, so the app's next quit meets a challenge she is no longer in.
    r.call("challenge.php", "method", "outChallenge", "cid", newest(r.server).id, "token", r.token("Ann"));
    // This closes the dialog that the retries left open.
    ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_cancle_fix).performClick();
    ranking.findViewById(R.id.top_info_tv).performClick(); // she left on her other phone already
    ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
    // The server's refusal is shown as a toast.
    Phone.waitFor(() -> "You are not in this challenge".equals(ShadowToast.getTextOfLatestToast()));
    ranking.findViewById(R.id.top_back).performClick();
    // The back button still closes the ranking.
    assertTrue(ranking.isFinishing());
  }

  @Test
  public void profileFromARankingRowShowsTheRidersFigures() throws Exception {
    Riders r = new Riders(Phone.start().server, "profile", "Ann", "Bob", "Carl", "Dan", "Eve");
    // 25000 m is 15.53 miles and 4.0 m/s is 8.95 mph, shown later as 15.5 and 8.9.
    r.rides("Bob", "", 4.0, 25000.0);
    Store.Challenge won = ended(r.server, "challenge time");
    won.participants.add(r.id("Bob"));
    // This ended 30 s challenge is one Bob took part in, with a best of 140.
    won.best.put(r.id("Bob"), 140.0);
    RankingActivity ranking = thirtySecondsRanking(r);
    ((ListView) ranking.findViewById(R.id.ranking_listView)).getChildAt(0).findViewById(R.id.ranking_item).performClick();
    PersonalProfileActivity profile = next(ranking, PersonalProfileActivity.class);
    // The profile loads later, so the test waits for the name before reading the figures.
    Phone.waitFor(() -> text(profile, R.id.pp_user_name).equals("Bob"));
    assertEquals(AGE, text(profile, R.id.pp_user_age));
    assertEquals("15.5 miles", text(profile, R.id.pp_distance));
    assertEquals("8.9 mph", text(profile, R.id.pp_top_speed));
    assertEquals("1", text(profile, R.id.profile_30s_times));
    assertEquals("0", text(profile, R.id.profile_weekly_speed));
  }
}
