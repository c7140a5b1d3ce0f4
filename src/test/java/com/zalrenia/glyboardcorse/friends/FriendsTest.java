/*
 * Exercises the Friends tab and its add-friend, message and contacts screens against an in-process
 * server whose riders and friendships are made through Riders. Each test registers its riders
 * under its own tag, logs one of them in through the prefs, builds MainActivity on the Friends tab
 * and then drives lists, search fields and buttons while waiting on the main looper for server
 * replies. PhoneBook plays the phone's contacts provider from an in-memory SQLite database, and
 * contact() fills it before the contacts screen reads it. Several tests check timing rules of the
 * search: typing that a 2 s guard holds back, replies that replace rather than append, and drags
 * while rows are cleared.
 */
package com.zalrenia.glyboardcorse.friends;

import static com.zalrenia.glyboardcorse.friends.Riders.image;
import static com.zalrenia.glyboardcorse.friends.Riders.next;
import static com.zalrenia.glyboardcorse.friends.Riders.text;
import static com.zalrenia.glyboardcorse.friends.Riders.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.FriendsInfo;
import com.zalrenia.glyboardcorse.challenge.PersonalProfileActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;

/** The Friends tab, adding a friend, friend requests and the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

  /**
   * Builds MainActivity, switches to the Friends tab and drains the looper so the tab's fragment
   * is attached before tests look for it.
   */
  static MainActivity friendsTab() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.main_bottom_friends).performClick();
    Phone.idle();
    return main;
  }

  /**
   * Searches the attached fragments for the Friends tab and throws AssertionError when none is
   * found, so tests can call its refresh directly.
   */
  static FriendsFragment fragment(MainActivity main) {
    for (Object f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof FriendsFragment) return (FriendsFragment) f;
    }
    throw new AssertionError("no Friends tab");
  }

  @Test
  public void friendListSearchesRefreshesAndOpensAProfile() throws Exception {
    Riders r = new Riders(Phone.start().server, "list", "Bob", "Carl", "Ann");
    r.befriend("Bob", "Ann");
    r.befriend("Carl", "Ann");
    // 12345 metres uploaded in this ride are expected as "12.3 km" in the week column, 12.345
    // shown with one decimal.
    r.rides("Bob", "GLB-7", 5.0, 12345.0);
    r.logIn("Ann");

    MainActivity main = friendsTab();
    ListView list = main.findViewById(R.id.lv_contact);
    Phone.waitFor(() -> list.getChildCount() == 2);
    assertEquals("Bob", text(list.getChildAt(0), R.id.friends_item_name));
    assertEquals("GLB-7", text(list.getChildAt(0), R.id.friends_item_carStyle));
    assertEquals("12.3 km", text(list.getChildAt(0), R.id.friends_item_weekValue));
    // The second row's rider uploaded no ride, yet its board column still shows fixed text.
    assertEquals("Voltrider", text(list.getChildAt(1), R.id.friends_item_carStyle));

    EditText search = main.findViewById(R.id.search_friends_et);
    search.setText("car");
    // "car" matches only one of the two friends, so the list must shrink to that single row.
    Phone.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.friends_item_name).equals("Carl"));
    search.setText("bo"); // typed within 2 s of the last search: the search key asks
    Riders.until(() -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH),
        () -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.friends_item_name).equals("Bob"));
    // Waiting past the 2 s guard lets the search key act at once; the drag is made while the old
    // rows are cleared.
    Thread.sleep(2100); // the search key once the 2 s are over, and dragged as the rows go
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Riders.dragAsRowsGo(list);
    Phone.waitFor(() -> list.getChildCount() == 1);

    // Called on the fragment directly in place of a pull gesture; both friends must come back
    // afterwards.
    fragment(main).onRefresh(); // pulled down, and dragged as the refresh comes
    Riders.dragAsRowsGo(list);
    Phone.waitFor(() -> list.getChildCount() == 2);

    list.getChildAt(0).findViewById(R.id.social_item).performClick();
    PersonalProfileActivity profile = next(main, PersonalProfileActivity.class);
    Phone.waitFor(() -> text(profile, R.id.pp_user_name).equals("Bob"));
  }

  @Test
  public void loggedOutTheTabAsksToLogIn() throws Exception {
    Phone.start();
    MainActivity main = friendsTab();
    // Logged out, the tab shows its no-login view instead of the friend list.
    assertEquals(View.VISIBLE, main.findViewById(R.id.no_login).getVisibility());
    main.findViewById(R.id.top_info).performClick();
    assertEquals(main.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
    // The add button only toasts; no screen was started.
    assertEquals(null, Riders.started(main));

    SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
    ((EditText) search.findViewById(R.id.search_friends_et)).setText("bob");
    // The search screen built without a login refuses the search with the tip dialog rather than a
    // toast.
    search.findViewById(R.id.search_friends_iv).performClick();
    assertEquals(main.getString(R.string.no_login), tip());
  }

  @Test
  public void addFriendFindsUsersWithTheirStatusAndSendsARequest() throws Exception {
    // Four riders give the three search statuses: one already a friend, one with a request
    // pending, one with no relation; the logged-in rider does not match "add".
    Riders r = new Riders(Phone.start().server, "add", "Bob Add", "Rob Add", "Tom Add", "Ann");
    r.befriend("Rob Add", "Ann");
    // The logged-in rider has already asked this rider, so the result row must show the waiting
    // icon.
    r.call("friend.php", "method", "requestAdd", "friendId", r.id("Tom Add"), "token", r.token("Ann"));
    r.logIn("Ann");

    MainActivity main = friendsTab();
    main.findViewById(R.id.top_info).performClick();
    AddFriendsActivity add = next(main, AddFriendsActivity.class);
    add.findViewById(R.id.add_friends_username).performClick();
    SearchFriendsActivity screen = next(add, SearchFriendsActivity.class);
    EditText search = screen.findViewById(R.id.search_friends_et);
    assertEquals(screen.getString(R.string.search_friends_username), search.getHint().toString());
    search.setText("add");
    screen.findViewById(R.id.search_friends_iv).performClick();
    ListView list = screen.findViewById(R.id.add_friends_listView);
    Phone.waitFor(() -> list.getChildCount() == 3);
    assertEquals("Bob Add", text(list.getChildAt(0), R.id.add_friends_name));
    assertEquals(r.mail("Bob Add"), text(list.getChildAt(0), R.id.add_friends_email));
    // The friend's row shows the friends icon and the pending one the waiting icon; only the
    // unrelated row offers the add icon.
    assertEquals(R.mipmap.friends, image(list.getChildAt(1).findViewById(R.id.add_friends_iv)));
    assertEquals(R.mipmap.waiting, image(list.getChildAt(2).findViewById(R.id.add_friends_iv)));

    View addBob = list.getChildAt(0).findViewById(R.id.add_friends_iv);
    assertEquals(R.mipmap.add_friends_iv, image(addBob));
    // Sending the request toasts success, turns the icon to waiting and leaves the request on the
    // server.
    addBob.performClick();
    Phone.waitFor(() -> screen.getString(R.string.search_friends_succeed).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(R.mipmap.waiting, image(addBob));
    assertTrue(r.server.users.get(r.id("Bob Add")).requestsFrom.contains(r.id("Ann")));
    assertEquals(List.of(), AppServer.PLAIN);

    // Clearing the field also clears the previous rows.
    search.setText(""); // the old rows go with the name, and the search icon asks for one
    Phone.waitFor(() -> list.getChildCount() == 0);
    screen.findViewById(R.id.search_friends_iv).performClick();
    assertEquals(screen.getString(R.string.search_name_empty), tip());

    search.setText("nobody by this name");
    // Repeated until the no-results toast appears, since the 2 s guard can hold back a single
    // press.
    Riders.until(() -> screen.findViewById(R.id.search_friends_iv).performClick(),
        () -> screen.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
    for (String typed : new String[] {"b", "bo", "bob"}) search.setText(typed); // within 2 s
    // "b" also matches "Rob Add" while "bob" does not, so the list must end on the last reply, not
    // an earlier one.
    Phone.waitFor(() -> shows(list, "Bob Add") && !shows(list, "Rob Add"));
  }

  /**
   * Checks the adapter's items, not the visible children, so rows scrolled off screen count too.
   */
  static boolean shows(ListView list, String name) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((FriendsInfo.SearchBean) list.getAdapter().getItem(i)).getNickName().equals(name)) return true;
    }
    return false;
  }

  @Test
  public void friendSearchFollowsTheTypingAndEachReplyReplacesTheList() throws Exception {
    // "b" matches both friends and "bo" or "bob" only one, so the final list shows which reply
    // won.
    Riders r = new Riders(Phone.start().server, "typing", "Bea", "Bob", "Ann");
    r.befriend("Bea", "Ann");
    r.befriend("Bob", "Ann");
    r.logIn("Ann");
    MainActivity main = friendsTab();
    ListView list = main.findViewById(R.id.lv_contact);
    Phone.waitFor(() -> list.getChildCount() == 2);
    EditText search = main.findViewById(R.id.search_friends_et);
    for (String typed : new String[] {"b", "bo", "bob"}) search.setText(typed); // within 2 s
    Phone.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.friends_item_name).equals("Bob"));

    search.setText(""); // the whole list, and the search key asks for it again at once
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The empty field and the search key each ask for the whole list; after 500 ms the count must
    // still be 2, not 4, so each reply replaces the rows.
    Phone.waitFor(() -> list.getAdapter().getCount() > 0);
    Thread.sleep(500);
    Phone.idle();
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void messagesShowTheRequestAndAcceptingMakesBothFriends() throws Exception {
    Riders r = new Riders(Phone.start().server, "msg", "Bob", "Ann");
    // The other rider sends the request, so the logged-in rider sees it among their messages.
    r.call("friend.php", "method", "requestAdd", "friendId", r.id("Ann"), "token", r.token("Bob"));
    r.logIn("Ann");

    MainActivity main = friendsTab();
    View badge = main.findViewById(R.id.top_back);
    // The badge's image switches to the message icon once the pending request is loaded.
    Phone.waitFor(() -> image(badge) == R.mipmap.message_info);
    badge.performClick();
    MessageActivity messages = next(main, MessageActivity.class);
    ListView list = messages.findViewById(R.id.message_listView);
    Phone.waitFor(() -> list.getChildCount() == 1);
    assertEquals("Bob", text(list.getChildAt(0), R.id.message_item_name));
    assertEquals(messages.getString(R.string.message_friend_request), text(list.getChildAt(0), R.id.message_item_info));
    list.getChildAt(0).findViewById(R.id.message_item_accept).performClick();
    // Accepting empties the message list and makes the friendship mutual on the server.
    Phone.waitFor(() -> messages.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
    assertTrue(r.server.users.get(r.id("Ann")).friends.contains(r.id("Bob")));
    assertTrue(r.server.users.get(r.id("Bob")).friends.contains(r.id("Ann")));

    fragment(main).onRefresh();
    // Advances the main looper's clock by 2 s so delayed work posted by the refresh runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    ListView friends = main.findViewById(R.id.lv_contact);
    Phone.waitFor(() -> friends.getChildCount() == 1 && image(badge) == R.mipmap.message_nodata);
    assertEquals("Bob", text(friends.getChildAt(0), R.id.friends_item_name));
  }

  /** The phone book as the contacts provider serves it: contacts and their numbers. */
  public static class PhoneBook extends ContentProvider {
    /**
     * Created in onCreate and kept for the provider's lifetime.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
      // A null path gives an in-memory database, so each provider instance starts empty.
      db = SQLiteDatabase.create(null);
      // Column names are the ones Contacts.DISPLAY_NAME, Phone.CONTACT_ID and Phone.NUMBER stand
      // for, so the app's projections and contact() resolve against these tables.
      db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
      db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
      return true;
    }

    private static String table(Uri uri) {
      // Phone data URIs end in "/phones"; every other URI is served from the contacts table.
      return uri.getPath().endsWith("/phones") ? "phones" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
      // Grouping is passed as null; projection, selection, arguments and order pass through.
      return db.query(table(uri), columns, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // The new row id is appended to the request URI, which contact() parses back to link
      // numbers.
      return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /**
     * Only queries and inserts are served; type, delete and update answer nothing.
     */
    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * Adds one contact and one phone row per number; with no numbers the contact has none.
   */
  static void contact(String name, String... numbers) {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues c = new ContentValues();
    c.put(Contacts.DISPLAY_NAME, name);
    // The id parsed from the returned URI ties each phone row to this contact.
    long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, c));
    for (String number : numbers) {
      ContentValues n = new ContentValues();
      n.put(CommonDataKinds.Phone.CONTACT_ID, id);
      n.put(CommonDataKinds.Phone.NUMBER, number);
      resolver.insert(CommonDataKinds.Phone.CONTENT_URI, n);
    }
  }

  @Test
  public void contactsMatchThePhoneBookWithTheServerAndInviteBySms() throws Exception {
    Riders r = new Riders(Phone.start().server, "phone", "Bob", "Cy", "Ann");
    // Only two riders get phone numbers, so only matching contacts can show as registered.
    r.server.users.get(r.id("Bob")).phone = "5550101";
    r.server.users.get(r.id("Bob")).portraitUrl = "standin/picture.png"; // a picture the stand-in holds
    r.server.users.get(r.id("Cy")).phone = "5550102";
    r.logIn("Ann");
    Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    // The dash and space must be dropped for this entry to match the rider's "5550101", showing
    // the rider's name rather than the contact's.
    contact("Bobby", "555-01 01");
    contact("Cyd", "5550102");
    contact("Nat");
    // This contact has two numbers; the row is expected to show the second, "+491702", with spaces
    // removed.
    contact("Zoe", "+49 170 1", "+49 170 2");

    MainActivity main = friendsTab(); // reads the phone book
    main.findViewById(R.id.top_info).performClick();
    AddFriendsActivity add = next(main, AddFriendsActivity.class);
    add.findViewById(R.id.add_friends_email).performClick();
    SearchFriendsActivity search = next(add, SearchFriendsActivity.class);
    // Only log lines written after this point are checked for phone numbers.
    int logged = ShadowLog.getLogs().size();
    search.findViewById(R.id.contacts).performClick();
    ContactsActivity contacts = next(search, ContactsActivity.class);
    ListView registered = contacts.findViewById(R.id.has_sign_listView);
    ListView others = contacts.findViewById(R.id.no_sign_listView);
    Phone.waitFor(() -> registered.getChildCount() == 2 && others.getChildCount() == 2);
    assertEquals("Bob", text(registered.getChildAt(0), R.id.add_friends_name));
    assertEquals("5550101", text(registered.getChildAt(0), R.id.add_friends_email));
    assertEquals("Nat", text(others.getChildAt(0), R.id.friends_name));
    assertEquals("", text(others.getChildAt(0), R.id.friends_birthday));
    assertEquals("+491702", text(others.getChildAt(1), R.id.friends_birthday));
    assertEquals(List.of(), AppServer.PLAIN);
    for (ShadowLog.LogItem l : ShadowLog.getLogs().subList(logged, ShadowLog.getLogs().size())) {
      assertFalse(l.msg, l.msg.contains("5550101") || l.msg.contains("491702")); // the phone book stays out of the log
    }
    // a row handed to another contact while its portrait loads keeps that contact's image
    ListAdapter rows = registered.getAdapter();
    // Two views for the first row start its portrait load; one of them is then reused for the
    // second row.
    View row = rows.getView(0, null, registered), bob = rows.getView(0, null, registered);
    rows.getView(1, row, registered);
    // The untouched view receives the loaded portrait, while the reused one must keep the default
    // image after the load ends.
    Phone.waitFor(() -> image(bob.findViewById(R.id.add_friends_logo)) != R.mipmap.more_info_user);
    Thread.sleep(300);
    Phone.idle();
    assertEquals(R.mipmap.more_info_user, image(row.findViewById(R.id.add_friends_logo)));

    // The invite control starts an SMS to the shown number with the share text as its body.
    others.getChildAt(1).findViewById(R.id.add_friends).performClick();
    Intent sms = shadowOf(contacts).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("smsto:+491702", sms.getDataString());
    assertEquals(contacts.getString(R.string.share_text), sms.getStringExtra("sms_body"));
    View nat = others.getChildAt(0); // and a tap on a row as the SMS screen opens
    long t = SystemClock.uptimeMillis();
    // A down and an up 50 ms apart, 10 px into the row, form a tap sent while the SMS screen
    // opens; the test passes if handling it raises nothing.
    others.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, nat.getTop() + 10, 0));
    others.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, nat.getTop() + 10, 0));
    Phone.idle();
  }
}
