package com.zalrenia.glyboardcorse.vehicle;

import static com.zalrenia.glyboardcorse.vehicle.Board.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.SeekBar;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.ChangePasswordActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.ui.SettingActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

/** The board's settings screen (Vehicle tab → settings icon) with the board connected. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  /**
   * Both fields are set by connected(); settings() reads them, so it can only run after
   * connected().
   */
  private Phone phone;
  private MainActivity main;

  /** Connects, then opens the settings screen from the Vehicle tab; the board's frames reach it. */
  private SettingActivity settings() {
    main.findViewById(R.id.vehicle_setting).performClick();
    SettingActivity setting = (SettingActivity) Board.open(main, SettingActivity.class);
    // The status goes out after the screen is open so its controls take the board's current
    // values; clearing the writes afterwards leaves only what the test itself causes.
    phone.board.sendStatus();
    Phone.idle();
    phone.board.clearWrites();
    return setting;
  }

  private SettingActivity connected() throws Exception {
    phone = Phone.start();
    main = Board.connect(phone).get();
    return settings();
  }

  /**
   * Returns an empty string when nothing was written, so a missing write fails the comparison
   * instead of throwing.
   */
  private static String lastHex(Phone phone) {
    List<String> writes = phone.board.getWritesHex();
    return writes.isEmpty() ? "" : writes.get(writes.size() - 1);
  }

  /**
   * Returns the dialog shown last, which is an earlier one if this click opens none.
   */
  private static Dialog tap(Activity activity, int id) {
    activity.findViewById(id).performClick();
    Phone.idle();
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void unitsAreKeptAndTheNextFrameIsReadInTheNewUnit() throws Exception {
    SettingActivity setting = connected();
    // Choosing miles is stored as MPH in the unit preference.
    setting.findViewById(R.id.setting_mile).performClick();
    Phone.idle();
    assertEquals("MPH", MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, ""));
    // The next F6 frame carries max speed 9, now read in miles: the bar lands on 5, not 9.
    phone.board.setMaxSpeed(9);
    phone.board.sendFrame(0xF6);
    Phone.idle();
    assertEquals(5, ((SeekBar) setting.findViewById(R.id.seekBar_max)).getProgress());

    setting.finish();
    // A freshly opened screen must show the stored unit, miles selected and km not.
    setting = settings();
    assertTrue(setting.findViewById(R.id.setting_mile).isSelected());
    assertFalse(setting.findViewById(R.id.setting_km).isSelected());
  }

  @Test
  public void renameSendsTheTrimmedNameAndRefusesAnEmptyOneOrNoBoard() throws Exception {
    SettingActivity setting = connected();
    Dialog dialog = tap(setting, R.id.ll_setting_change_blu_name);
    ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).setText("   ");
    // A name of only spaces counts as empty, so the input is trimmed before the check.
    dialog.findViewById(R.id.change_name_ok).performClick();
    assertEquals("The name is empty.", ShadowToast.getTextOfLatestToast());
    dialog = tap(setting, R.id.ll_setting_change_blu_name);
    ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).setText(" Corse 2 ");
    dialog.findViewById(R.id.change_name_ok).performClick();
    Phone.idle();
    assertEquals("The board name has been changed.", ShadowToast.getTextOfLatestToast());
    assertEquals(List.of("SN+Corse 2"), phone.board.getWritesText());
    assertEquals("Corse 2", phone.board.getName());

    // Once the board disconnects, the rename item refuses with a toast.
    phone.board.disconnect();
    Phone.idle();
    setting.findViewById(R.id.ll_setting_change_blu_name).performClick();
    assertEquals("The board is not connected.", ShadowToast.getTextOfLatestToast());
  }

  /**
   * Fills all three fields and saves; the outcome is read from the latest toast.
   */
  private static void change(Activity screen, String old, String password, String confirm) {
    ((EditText) screen.findViewById(R.id.enter_old_password)).setText(old);
    ((EditText) screen.findViewById(R.id.enter_new_password)).setText(password);
    ((EditText) screen.findViewById(R.id.confirm_new_password)).setText(confirm);
    screen.findViewById(R.id.change_password_save).performClick();
    Phone.idle();
  }

  @Test
  public void boardPasswordIsChangedOnceValidAndTheNewOneIsAskedNextTime() throws Exception {
    SettingActivity setting = connected();
    setting.findViewById(R.id.ll_setting_change_blu_pwd).performClick();
    Activity screen = Board.open(setting, ChangePasswordActivity.class);
    // Each row is old, new, confirm and the expected toast; the board starts with 000000, so the
    // first row fails on the old password and the others on a length other than 6 or on the
    // mismatch.
    String[][] refused = {
      {"111111", "123456", "123456", "The old password is wrong."},
      {"000000", "12345", "12345", "The password must have 6 characters; this one is too short."},
      {"000000", "1234567", "1234567", "The password must have 6 characters; this one is too long."},
      {"000000", "123456", "654321", "The passwords do not match."}};
    for (String[] r : refused) {
      change(screen, r[0], r[1], r[2]);
      assertEquals(r[3], ShadowToast.getTextOfLatestToast());
    }
    // None of the refused attempts may reach the board.
    assertEquals(List.of(), phone.board.getWritesText());
    change(screen, "000000", "123456", "123456");
    assertEquals("The board password has been changed.", ShadowToast.getTextOfLatestToast());
    assertEquals("123456", phone.board.getPassword());
    // On success the screen finishes itself.
    assertTrue(screen.isFinishing());

    setting.findViewById(R.id.ll_setting_change_blu_pwd).performClick();
    screen = Board.open(setting, ChangePasswordActivity.class);
    // The old 000000 no longer passes, because the check now compares against 123456.
    change(screen, "000000", "654321", "654321");
    assertEquals("The old password is wrong.", ShadowToast.getTextOfLatestToast());
    change(screen, "123456", "654321", "654321");
    assertEquals("654321", phone.board.getPassword());
  }

  @Test
  public void ignitionAndStartupSoundsFollowTheBoardsReplies() throws Exception {
    SettingActivity setting = connected();
    // The switch starts selected from the connected board's state.
    assertTrue(setting.findViewById(R.id.selector_ignition_btn).isSelected());
    setting.findViewById(R.id.selector_ignition_btn).performClick();
    Phone.idle();
    // Turning the ignition sound off writes RDA+VOL16 and stores ignition_on as false.
    assertEquals("RDA+VOL16", phone.board.getWritesText().get(0));
    assertFalse(setting.findViewById(R.id.selector_ignition_btn).isSelected());
    assertFalse(MyApplication.preferences.getBoolean("ignition_on", true));

    // An F4 frame reporting the startup sound off clears the switch with no tap.
    phone.board.setStartupSound(false);
    phone.board.sendFrame(0xF4);
    Phone.idle();
    assertFalse(setting.findViewById(R.id.selector_startup_btn).isSelected());
    setting.findViewById(R.id.selector_startup_btn).performClick();
    Phone.idle();
    // The tap turns it back on with a frame, and the switch follows.
    assertEquals("AA9B010ABB", lastHex(phone));
    assertTrue(setting.findViewById(R.id.selector_startup_btn).isSelected());

    setting.finish();
    setting = settings();
    // A fresh screen still shows the startup sound on.
    assertTrue(setting.findViewById(R.id.selector_startup_btn).isSelected());
  }

  @Test
  public void shutdownTimeIsSentAndTheBoardsTimeIsPreselected() throws Exception {
    SettingActivity setting = connected();
    Dialog dialog = tap(setting, R.id.ll_setting_shutdown_time);
    dialog.findViewById(R.id.shutdown_time60_ll).performClick();
    assertTrue(dialog.findViewById(R.id.shutdown_time60_ll).isSelected());
    dialog.findViewById(R.id.shutdown_time_ok_tv).performClick();
    Phone.idle();
    assertEquals("AABF3C05BB", lastHex(phone));
    assertEquals(60, phone.board.getShutdownTime());

    // The board's own 90, reported in an FA frame, is preselected the next time the dialog opens,
    // and OK with no new pick sends 90.
    phone.board.setShutdownTime(90);
    phone.board.sendFrame(0xFA);
    Phone.idle();
    dialog = tap(setting, R.id.ll_setting_shutdown_time);
    assertTrue(dialog.findViewById(R.id.shutdown_time90_ll).isSelected());
    assertFalse(dialog.findViewById(R.id.shutdown_time60_ll).isSelected());
    dialog.findViewById(R.id.shutdown_time_ok_tv).performClick();
    assertEquals("AABF5A05BB", lastHex(phone));
  }

  /**
   * Sets the bar and fires the stop-tracking listener by hand, as a finger lift would, then
   * returns the confirmation dialog that raises.
   */
  private static Dialog release(Activity setting, int bar, int progress) {
    SeekBar seekBar = setting.findViewById(bar);
    seekBar.setProgress(progress);
    shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void barsAskForConfirmationThenSendAndAreRefusedWithoutTheBoard() throws Exception {
    SettingActivity setting = connected();
    // Each row is the bar, the progress, the text the confirmation dialog shows and the frame
    // written after OK.
    Object[][] bars = {
      {R.id.seekBar_max, 3, "9 km/h", "AA6F0908BB"},
      {R.id.seekBar_power, 4, "4", "AA5F0409BB"},
      {R.id.seekBar_sensitivity, 7, "7", "AA7F0706BB"}};
    for (Object[] b : bars) {
      Dialog dialog = release(setting, (Integer) b[0], (Integer) b[1]);
      assertEquals(b[2], text(dialog, R.id.tv_speed_value));
      dialog.findViewById(R.id.blt_set_ok_fix).performClick();
      Phone.idle();
      // OK closes the dialog as well as sending.
      assertFalse(dialog.isShowing());
      assertEquals(b[3], lastHex(phone));
    }
    // After all three bars, the max bar shows 3, the value the board sent back.
    assertEquals(3, ((SeekBar) setting.findViewById(R.id.seekBar_max)).getProgress()); // as the board replied
    // Cancel writes nothing, so the count stays at the three OK writes.
    release(setting, R.id.seekBar_power, 2).findViewById(R.id.blt_set_cancle_fix).performClick();
    assertEquals(3, phone.board.getWrites().size());

    phone.board.disconnect();
    Phone.idle();
    // With no board, OK refuses with a toast and the count still stays at three.
    release(setting, R.id.seekBar_power, 5).findViewById(R.id.blt_set_ok_fix).performClick();
    assertEquals("The board is not connected.", ShadowToast.getTextOfLatestToast());
    assertEquals(3, phone.board.getWrites().size());
  }

  @Test
  public void thePicturePagerAdvancesByItself() throws Exception {
    SettingActivity setting = connected();
    ViewPager pager = setting.findViewById(R.id.myviewPager);
    assertEquals(0, pager.getCurrentItem());
    // The pager must reach page 1 with no touch, within Phone.waitFor's bound.
    Phone.waitFor(() -> pager.getCurrentItem() == 1);
  }
}
