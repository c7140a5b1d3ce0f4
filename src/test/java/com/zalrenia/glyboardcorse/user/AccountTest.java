/*
 * Drives the account screen of a logged-in user, reached from the avatar on the More tab, and
 * checks what it shows and what it changes on the server and in MyApplication.preferences. Each
 * test calls Phone.start, creates a user on phone.server and opens the screen with accountScreen.
 * It then clicks views and waits with Phone.waitFor for a toast or a server field. Finally it
 * asserts on the screen text, the Store.User record and the saved preferences. AppServer.PLAIN is
 * cleared before the screen opens, so the final empty-list checks cover only requests made after
 * that point.
 */
package com.zalrenia.glyboardcorse.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.yancy.imageselector.ImageSelectorActivity;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** The account screen (More tab → avatar) of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /**
   * Builds a new MainActivity on the More tab, taps the avatar and opens whatever screen that
   * started; the cast throws if the started screen is not AccountActivity.
   */
  private static AccountActivity accountScreen() throws Exception {
    MainActivity main = Screens.moreTab();
    main.findViewById(R.id.user_logo).performClick();
    return (AccountActivity) Screens.open(Screens.next(main));
  }

  /**
   * The view under the id must be a TextView, or the cast throws.
   */
  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Tests either compare with assertEquals or call equals on the expected string, so an absent
   * toast reads as a mismatch rather than an exception.
   */
  private static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /**
   * Presses the confirm button of the most recent dialog, so the log-out button must have been
   * clicked just before.
   */
  private static void confirmLogOut() {
    ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
  }

  /**
   * The ImageView must hold a BitmapDrawable; the width read is that of the bitmap in memory, so
   * it matches the source picture only if nothing scaled it.
   */
  private static int shownWidth(ImageView view) {
    return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
  }

  @Test
  public void accountShowsNameEmailAgeAndRenames() throws Exception {
    Phone phone = Phone.start();
    Store.User user = Screens.loggedIn(phone.server, "max@example.com", "pw");
    MyApplication.preferences.edit().putString("phone", "null").commit(); // no phone: the e-mail is shown
    // Clearing here leaves out the requests made while registering and logging in the user.
    AppServer.PLAIN.clear();
    AccountActivity account = accountScreen();
    assertEquals("Rider", text(account, R.id.account_name));
    assertEquals("max@example.com", text(account, R.id.account_email));
    // Because the birthday falls on the first day of the year, no month check is needed: a run in
    // year Y expects Y minus 1990.
    int age = Calendar.getInstance().get(Calendar.YEAR) - 1990; // born on 1 January
    assertEquals(age + " years old", text(account, R.id.account_age));

    // Tapping the name row opens a dialog; the new name is typed into its field and confirmed.
    account.findViewById(R.id.account_name_ll).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.account_new_name)).setText("Max Power");
    dialog.findViewById(R.id.account_change_name_ok).performClick();
    // The rename goes through the server, so the test waits for the success toast before checking
    // the screen, the server record and the saved username.
    Phone.waitFor(() -> account.getString(R.string.account_name_change_success).equals(toast()));
    assertEquals("Max Power", text(account, R.id.account_name));
    assertEquals("Max Power", user.nickName);
    assertEquals("Max Power", MyApplication.preferences.getString("username", ""));
    assertEquals(List.of(), AppServer.PLAIN);
  }

  @Test
  public void changePasswordWithItsRefusals() throws Exception {
    Phone phone = Phone.start();
    Store.User user = Screens.loggedIn(phone.server, "pat@example.com", "old1");
    MyApplication.preferences.edit().putString("password", DensityUtil.digest("old1")).commit(); // as login keeps it
    AppServer.PLAIN.clear();
    AccountActivity account = accountScreen();
    account.findViewById(R.id.account_change_password).performClick();
    AccountChangePwdActivity change = (AccountChangePwdActivity) Screens.open(Screens.next(account));
    EditText old = change.findViewById(R.id.enter_old_password);
    EditText fresh = change.findViewById(R.id.enter_new_password);
    EditText again = change.findViewById(R.id.confirm_new_password);

    // The stored digest of "old1" does not match "old0", so the save is refused; the toast is read
    // without waiting, which shows this check is made on the device.
    old.setText("old0");
    fresh.setText("new1");
    again.setText("new1");
    change.findViewById(R.id.change_password_save).performClick();
    assertEquals(change.getString(R.string.validation_error_old_password), toast());
    // With the right old password but a confirmation of "new2" against "new1", the save is
    // refused, again without a server call.
    old.setText("old1");
    again.setText("new2");
    change.findViewById(R.id.change_password_save).performClick();
    assertEquals(change.getString(R.string.password_new_pwd_not_match), toast());
    // The server refuses too when the password was changed elsewhere meanwhile.
    user.password = "elsewhere";
    again.setText("new1");
    // The local checks now pass, but the server holds a different password, so it refuses: the
    // server value stays and the screen stays open.
    change.findViewById(R.id.change_password_save).performClick();
    Phone.waitFor(() -> change.getString(R.string.password_error).equals(toast()));
    assertEquals("elsewhere", user.password);
    assertFalse(change.isFinishing());

    // With the server's password put back, the same input succeeds: the screen finishes, the
    // server holds "new1" and the preference gets its digest.
    user.password = "old1";
    change.findViewById(R.id.change_password_save).performClick();
    Phone.waitFor(() -> change.getString(R.string.password_change_success).equals(toast()));
    assertTrue(change.isFinishing());
    assertEquals("new1", user.password);
    assertEquals(DensityUtil.digest("new1"), MyApplication.preferences.getString("password", "")); // not "new1"
    assertEquals(List.of(), AppServer.PLAIN);
  }

  @Test
  public void changePhotoUploadsThePickedPictureAndShowsIt() throws Exception {
    Phone phone = Phone.start();
    Store.User user = Screens.loggedIn(phone.server, "joe@example.com", "pw");
    // The 120×90 PNG is written before the picker opens so that it appears in the picker's list.
    Screens.picture("me.png", 120, 90);
    AppServer.PLAIN.clear();
    AccountActivity account = accountScreen();
    account.findViewById(R.id.account_change_photo).performClick();
    Intent pick = Screens.next(account);
    ImageSelectorActivity picker = (ImageSelectorActivity) Screens.open(pick);
    // The picker's layout is walked by position: the first child of the content view, whose second
    // child must be the ListView.
    ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    ListView images = (ListView) root.getChildAt(1);
    // Finds the row whose File is named me.png; if the picture is missing the loop runs past the
    // last row and throws.
    int row = 0;
    while (!((File) images.getAdapter().getItem(row)).getName().equals("me.png")) row++;
    images.performItemClick(images.getAdapter().getView(row, null, images), row, row);
    // Robolectric does not deliver the picker's result on its own, so its result code and Intent
    // are handed to the account screen together with the original request Intent.
    shadowOf(account).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

    // The upload runs off the main thread; the server's portraitUrl stays empty until it arrives.
    Phone.waitFor(() -> !user.portraitUrl.isEmpty());
    BufferedImage stored = ImageIO.read(new ByteArrayInputStream(phone.server.image(user.portraitUrl)));
    // Decoding the stored bytes and finding 120×90 shows the picture was uploaded at its full
    // size.
    assertEquals(120, stored.getWidth());
    assertEquals(90, stored.getHeight());
    assertEquals(120, shownWidth(account.findViewById(R.id.account_logo)));
    // A freshly built More tab shows the same width, so the new portrait also reaches the main
    // screen.
    assertEquals(120, shownWidth(Screens.moreTab().findViewById(R.id.user_logo)));
    assertEquals(List.of(), AppServer.PLAIN); // the upload went through TLS
  }

  @Test
  public void logOutFromAccount() throws Exception {
    Phone phone = Phone.start();
    Screens.loggedIn(phone.server, "zoe@example.com", "pw");
    AccountActivity account = accountScreen();
    account.findViewById(R.id.account_log_out).performClick();
    confirmLogOut();
    // The default of true makes a missing key fail the check; only an explicitly stored false
    // passes.
    assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
    // Logging out starts MainActivity and finishes the account screen.
    assertEquals(MainActivity.class.getName(), Riders.started(account).getComponent().getClassName());
    assertTrue(account.isFinishing());
  }

  @Test
  public void instagramUserLogsOutFromAccountAndFromTheMoreTab() throws Exception {
    Phone phone = Phone.start();
    Screens.loggedIn(phone.server, "ig@example.com", "pw");
    MyApplication.preferences.edit().putString("facebook", "yes").commit(); // as loginIns sets it
    AccountActivity account = accountScreen();
    // The log-out on the account screen must work while the "facebook" flag is set.
    account.findViewById(R.id.account_log_out).performClick();
    confirmLogOut();
    assertFalse(MyApplication.preferences.getBoolean("isLogin", true));

    // The flag and login state are restored so the More tab's own log-out button is checked from
    // the same starting point; it must also set "facebook" back to "no".
    MyApplication.preferences.edit().putString("facebook", "yes").putBoolean("isLogin", true).commit();
    MainActivity main = Screens.moreTab();
    main.findViewById(R.id.more_login_out).performClick();
    confirmLogOut();
    assertFalse(MyApplication.preferences.getBoolean("isLogin", true));
    assertEquals("no", MyApplication.preferences.getString("facebook", ""));
  }
}
