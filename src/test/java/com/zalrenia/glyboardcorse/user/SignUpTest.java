/*
 * Drives sign-up from the More tab. fill types the four fields and presses the sign-up button, and
 * drag moves the day picker by touch. The tests then check the toast, the next screen, the
 * server's user record and the saved preferences. A successful sign-up opens LoginActivity with
 * the e-mail filled in. Each refused input must start no screen and create no user.
 */
package com.zalrenia.glyboardcorse.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.friends.Riders;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.AppServer;
import standin.Phone;
import standin.Store;

/** Signing up from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

  private static SignUpActivity signUpScreen() throws Exception {
    MainActivity main = Screens.moreTab();
    main.findViewById(R.id.more_sign).performClick();
    return (SignUpActivity) Screens.open(Screens.next(main));
  }

  /**
   * Each call overwrites all four fields before pressing sign-up, so successive calls within one
   * test carry no values over.
   */
  private static void fill(SignUpActivity screen, String name, String email, String password, String again) {
    ((EditText) screen.findViewById(R.id.et_sign_username)).setText(name);
    ((EditText) screen.findViewById(R.id.et_sign_email)).setText(email);
    ((EditText) screen.findViewById(R.id.et_sign_pwd)).setText(password);
    ((EditText) screen.findViewById(R.id.et_sign_re_password)).setText(again);
    screen.findViewById(R.id.tv_sign_up).performClick();
  }

  /**
   * Down, move and up share one timestamp and x = 0, so only dy moves the picker; a large negative
   * value scrolls it to its end.
   */
  private static void drag(View picker, float dy) {
    long t = SystemClock.uptimeMillis();
    picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, dy, 0));
    picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, dy, 0));
  }

  @Test
  public void signUpRegistersAndOpensLoginFilledIn() throws Exception {
    Phone phone = Phone.start();
    AppServer.PLAIN.clear();
    SignUpActivity signUp = signUpScreen();
    drag(signUp.findViewById(R.id.day_pv), -100000); // to the last day
    // The padded name checks that spaces are trimmed before the name reaches the server.
    fill(signUp, " Sam ", "sam@example.com", "pass12", "pass12");

    // A successful sign-up starts LoginActivity, which is opened here to check its prefilled
    // fields.
    LoginActivity login = (LoginActivity) Screens.open(Screens.next(signUp));
    assertEquals("Registration succeeded, please log in", ShadowToast.getTextOfLatestToast());
    assertTrue(signUp.isFinishing());
    Store.User user = phone.server.userByEmail("sam@example.com");
    assertEquals("Sam", user.nickName);
    assertEquals("pass12", user.password);
    // Only the day picker was dragged, so the day becomes 31 while the month reads 07 and the year
    // is not checked; the actual birthday is shown in the message if the match fails.
    assertTrue(user.birthday, user.birthday.matches("\\d{4}/07/31"));
    // The login screen receives the new e-mail but not the password.
    assertEquals("sam@example.com", ((EditText) login.findViewById(R.id.et_login_email)).getText().toString());
    assertEquals("", ((EditText) login.findViewById(R.id.et_login_pwd)).getText().toString());
    assertEquals(DensityUtil.digest("pass12"), MyApplication.preferences.getString("password", "")); // not "pass12"
    assertEquals(List.of(), AppServer.PLAIN);
  }

  @Test
  public void signUpRefusesItsCheckedMistakes() throws Exception {
    Phone phone = Phone.start();
    Screens.registered(phone.server, "taken@example.com", "pw");
    SignUpActivity signUp = signUpScreen();
    // The first three mistakes are caught on the device, so their toasts are read at once; only
    // the taken e-mail needs the server's answer and is waited for.
    fill(signUp, "", "sue@example.com", "pass12", "pass12");
    assertEquals(signUp.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());
    fill(signUp, "Sue", "sue@example", "pass12", "pass12");
    assertEquals(signUp.getString(R.string.login_email_error), ShadowToast.getTextOfLatestToast());
    fill(signUp, "Sue", "sue@example.com", "pass12", "pass13");
    assertEquals(signUp.getString(R.string.password_entries_must_match), ShadowToast.getTextOfLatestToast());
    fill(signUp, "Sue", "taken@example.com", "pass12", "pass12");
    Phone.waitFor(() -> "This e-mail is already registered".equals(ShadowToast.getTextOfLatestToast()));

    // None of the attempts opened a screen, created the user or saved a "name" preference.
    assertNull(Riders.started(signUp));
    assertNull(phone.server.userByEmail("sue@example.com"));
    assertEquals("", MyApplication.preferences.getString("name", ""));
  }
}
