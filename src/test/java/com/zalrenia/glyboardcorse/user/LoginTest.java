/*
 * Drives the login screen opened from the More tab and covers several paths: e-mail and password,
 * the Facebook and Instagram logins, a server reply with missing fields, a portrait that cannot be
 * downloaded, and the forgotten password. Most tests register a user on phone.server and then type
 * into the screen or tap a login button. They use opensMain to check that a single MainActivity is
 * started, then assert on MyApplication.preferences and on the server's users and tokens.
 * savedPictureSize reads the saved portrait's dimensions without decoding its pixels. userWith
 * finds the server accounts that the two social logins create.
 */
package com.zalrenia.glyboardcorse.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import cn.sharesdk.framework.Platform;
import com.facebook.login.LoginManager;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** Logging in: e-mail and password, Facebook, Instagram; the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

  /**
   * Each call builds a new MainActivity on the More tab, so a test can reopen the login screen
   * after an earlier one has finished.
   */
  private static LoginActivity loginScreen() throws Exception {
    MainActivity main = Screens.moreTab();
    main.findViewById(R.id.more_login).performClick();
    return (LoginActivity) Screens.open(Screens.next(main));
  }

  /** Waits for the screen to open MainActivity, once, and finish. */
  private static void opensMain(LoginActivity login) throws Exception {
    // Screens.next waits for the first started screen; after idling, Riders.started must return
    // null, which shows no second screen was started, and the login screen must be finishing.
    assertEquals(MainActivity.class.getName(), Screens.next(login).getComponent().getClassName());
    Phone.idle();
    assertNull(Riders.started(login));
    assertTrue(login.isFinishing());
  }

  /**
   * inJustDecodeBounds makes BitmapFactory fill only outWidth and outHeight from the file named by
   * the "picture path" preference, without returning a bitmap.
   */
  private static int[] savedPictureSize() {
    BitmapFactory.Options size = new BitmapFactory.Options();
    size.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(MyApplication.preferences.getString("picture path", ""), size);
    return new int[] {size.outWidth, size.outHeight};
  }

  /**
   * Returns the first user whose Facebook or Instagram id equals the one given, or null if there
   * is none; callers pass "" for the id they are not looking for.
   */
  private static Store.User userWith(Store server, String facebookId, String insId) {
    for (Store.User u : server.users.values()) {
      if (facebookId.equals(u.facebookId) || insId.equals(u.insId)) return u;
    }
    return null;
  }

  @Test
  public void logInWithEmailAndPasswordDownloadsThePortrait() throws Exception {
    Phone phone = Phone.start();
    // Cleared before the user is registered, so the final empty-list check covers the register
    // request as well.
    AppServer.PLAIN.clear();
    Store.User user = Screens.registered(phone.server, "kim@example.com", "secret1");
    user.portraitUrl = "upload/kim.png";
    // The portrait bytes are stored in the server's image map under the user's portraitUrl, so the
    // login has a 64×48 picture to download.
    phone.server.images.put(user.portraitUrl, Files.readAllBytes(Screens.picture("kim.png", 64, 48).toPath()));

    LoginActivity login = loginScreen();
    ((EditText) login.findViewById(R.id.et_login_email)).setText("kim@example.com");
    ((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong");
    login.findViewById(R.id.tv_login).performClick();
    // After the refusal, the login button must be clickable again and isLogin must stay false.
    Phone.waitFor(() -> login.getString(R.string.login_email_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(login.findViewById(R.id.tv_login).isClickable());
    assertFalse(MyApplication.preferences.getBoolean("isLogin", false));
    assertEquals(List.of(), AppServer.PLAIN); // the e-mail and password went through TLS

    ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret1");
    login.findViewById(R.id.tv_login).performClick();
    opensMain(login);
    SharedPreferences prefs = MyApplication.preferences;
    assertTrue(prefs.getBoolean("isLogin", false));
    assertEquals("Rider", prefs.getString("username", ""));
    assertEquals(user.id, prefs.getString("userID", ""));
    // The saved token must be one the server issued for this user: its tokens map leads back to
    // the user's id.
    assertEquals(user.id, phone.server.tokens.get(prefs.getString("token", "")));
    // The downloaded portrait is saved at its original 64×48 size.
    assertArrayEquals(new int[] {64, 48}, savedPictureSize());
    assertEquals(DensityUtil.digest("secret1"), prefs.getString("password", "")); // not the password
    assertEquals(List.of(), AppServer.PLAIN); // the portrait too came through TLS
  }

  @Test
  public void aLoginReplyLackingAFieldFreesTheScreen() throws Exception {
    Phone.start();
    LoginActivity login = loginScreen();
    // From here on, every request gets this fixed reply, which has status 0 and most user fields
    // but no portraitUrl.
    Screens.serverAnswers("{\"status\":\"0\",\"id\":\"9\",\"nickName\":\"Kim\",\"age\":\"\","
        + "\"email\":\"kim@example.com\",\"token\":\"t9\",\"password\":\"pw\"}"); // no portraitUrl
    ((EditText) login.findViewById(R.id.et_login_email)).setText("kim@example.com");
    ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pw");
    login.findViewById(R.id.tv_login).performClick();
    // The wait ends once the reply's id reaches the preferences; after that the login button must
    // be clickable and the progress bar gone, not left in the loading state.
    Phone.waitFor(() -> "9".equals(MyApplication.preferences.getString("userID", "")));
    assertTrue(login.findViewById(R.id.tv_login).isClickable());
    assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

    // A reply holding only status and id, given to the Facebook login, must also free the screen
    // and leave the user logged out.
    Screens.serverAnswers("{\"status\":\"0\",\"id\":\"9\"}");
    login.findViewById(R.id.tv_login_facebook).performClick();
    // Runs pending main-thread work before polling for the button.
    Phone.idle();
    Phone.waitFor(() -> login.findViewById(R.id.tv_login).isClickable());
    assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
    assertFalse(MyApplication.preferences.getBoolean("isLogin", false));
  }

  @Test
  public void logInWhosePortraitCannotBeFetchedStillLogsIn() throws Exception {
    Phone phone = Phone.start();
    // This portraitUrl names no image held by the server, so the portrait download fails.
    Screens.registered(phone.server, "ann@example.com", "pw").portraitUrl = "upload/gone.png";
    LoginActivity login = loginScreen();
    ((EditText) login.findViewById(R.id.et_login_email)).setText("ann@example.com");
    ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pw");
    login.findViewById(R.id.tv_login).performClick();
    opensMain(login);
    assertTrue(MyApplication.preferences.getBoolean("isLogin", false));
    // Reading with a null default shows the key was written as an empty path rather than left
    // unset.
    assertEquals("", MyApplication.preferences.getString("picture path", null));
  }

  @Test
  public void logInWithFacebookAndWithInstagramThroughTheirStandIns() throws Exception {
    Phone phone = Phone.start();
    SharedPreferences prefs = MyApplication.preferences;
    LoginActivity login = loginScreen();
    login.findViewById(R.id.tv_login_facebook).performClick();
    opensMain(login);
    // The Facebook login created a server user carrying the account's id and name.
    Store.User fb = userWith(phone.server, LoginManager.ACCOUNT_ID, "");
    assertEquals(LoginManager.ACCOUNT_NAME, fb.nickName);
    assertTrue(prefs.getBoolean("isLogin", false));
    assertEquals("yes", prefs.getString("facebook", ""));
    assertEquals(fb.id, prefs.getString("userID", ""));
    assertEquals(fb.id, phone.server.tokens.get(prefs.getString("token", "")));
    // The "name" preference receives the account's e-mail.
    assertEquals(LoginManager.ACCOUNT_EMAIL, prefs.getString("name", ""));
    // Both social logins save an 80×80 picture.
    assertArrayEquals(new int[] {80, 80}, savedPictureSize());
    // The saved password is the digest of the password the server holds for the newly created
    // user.
    assertEquals(DensityUtil.digest(fb.password), prefs.getString("password", null));

    login = loginScreen();
    login.findViewById(R.id.tv_login_ins).performClick();
    opensMain(login);
    Store.User ins = userWith(phone.server, "", Platform.ACCOUNT_USER_ID);
    assertEquals(Platform.ACCOUNT_USER_NAME, prefs.getString("username", ""));
    assertEquals(ins.id, prefs.getString("userID", ""));
    assertEquals(ins.id, phone.server.tokens.get(prefs.getString("token", "")));
    assertTrue(prefs.getBoolean("isLogin", false));
    assertArrayEquals(new int[] {80, 80}, savedPictureSize());

    // The account is found again, with the e-mail the server holds for it.
    ins.email = "alex@instagram.example";
    // Counting users before the third login shows that it reuses the existing account instead of
    // creating another.
    int users = phone.server.users.size();
    login = loginScreen();
    login.findViewById(R.id.tv_login_ins).performClick();
    opensMain(login);
    assertEquals(users, phone.server.users.size());
    // The "name" preference takes the e-mail from the server's record, changed above; no age
    // preference is stored for this account.
    assertEquals("alex@instagram.example", prefs.getString("name", ""));
    assertNull(prefs.getString("age", null));
  }

  @Test
  public void forgotPasswordLeadsToCheckEmailOnlyForARegisteredEmail() throws Exception {
    Phone phone = Phone.start();
    Screens.registered(phone.server, "lee@example.com", "pw");
    LoginActivity login = loginScreen();
    login.findViewById(R.id.tv_login_forgot).performClick();
    ForgotActivity forgot = (ForgotActivity) Screens.open(Screens.next(login));
    ((EditText) forgot.findViewById(R.id.forgot_email)).setText("nobody@example.com");
    // An unregistered e-mail gets an error toast and the forgot screen stays open.
    forgot.findViewById(R.id.forgot_send).performClick();
    Phone.waitFor(() -> forgot.getString(R.string.forgot_password_email_error)
        .equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(forgot.isFinishing());

    ((EditText) forgot.findViewById(R.id.forgot_email)).setText("lee@example.com");
    // The current proxy port is kept so the finally block can restore it, letting the next step
    // reach the server again.
    String port = System.getProperty("https.proxyPort");
    System.setProperty("https.proxyPort", "1"); // the app server can't be reached
    try {
      forgot.findViewById(R.id.forgot_send).performClick();
      Phone.waitFor(() -> forgot.getString(R.string.homefragment_check_network)
          .equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      System.setProperty("https.proxyPort", port);
    }
    // A failed request leaves the screen open and starts no other screen.
    assertFalse(forgot.isFinishing());
    assertNull(Riders.started(forgot));

    ((EditText) forgot.findViewById(R.id.forgot_email)).setText(" lee@example.com ");
    // The registered e-mail is accepted with surrounding spaces; it opens CheckEmailActivity and
    // finishes the forgot screen.
    forgot.findViewById(R.id.forgot_send).performClick();
    Activity check = Screens.open(Screens.next(forgot));
    assertTrue(check instanceof CheckEmailActivity);
    assertTrue(forgot.isFinishing());
    // The login button on the check-e-mail screen leads back to LoginActivity.
    check.findViewById(R.id.check_email_login).performClick();
    assertEquals(LoginActivity.class.getName(), Riders.started(check).getComponent().getClassName());
  }
}
