package com.zalrenia.glyboardcorse.vehicle;

import static com.zalrenia.glyboardcorse.vehicle.Board.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.CheckInfoActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.ui.ModeSelectActivity;
import com.zalrenia.glyboardcorse.ui.SettingActivity;
import com.zalrenia.glyboardcorse.ui.SystemInfoActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.Phone;

/** The mode screen, the self-check and the system information, with the board connected. */
@RunWith(RobolectricTestRunner.class)
public class BoardScreensTest {

  /**
   * Index i holds the row for mode i + 1, the numbering used by assertHighlighted and by the saved
   * mode preference.
   */
  private static final int[] ROWS = {R.id.ll_beginner, R.id.ll_intemerdiate, R.id.ll_advanced};

  private static void assertHighlighted(Activity mode, int row) {
    for (int i = 0; i < 3; i++) {
      // Exactly one row may be selected: for row 2 the checks expect false, true, false.
      assertEquals("row " + (i + 1), i + 1 == row, mode.findViewById(ROWS[i]).isSelected());
    }
  }

  @Test
  public void eachModeSendsItsThreeFramesAndTheHighlightFollowsTheBoard() throws Exception {
    Phone phone = Phone.start();
    MainActivity main = Board.connect(phone).get();
    main.findViewById(R.id.vehicle_mode).performClick();
    Activity mode = Board.open(main, ModeSelectActivity.class);
    assertHighlighted(mode, 1);
    // frames[r - 1] holds the three frames expected for row r, in write order.
    String[][] frames = {{"AA5F0109BB", "AA6F0809BB", "AA7F0507BB"},
        {"AA5F0308BB", "AA6F0F06BB", "AA7F0A07BB"}, {"AA5F0409BB", "AA6F0F06BB", "AA7F0A07BB"}};
    // Counting down from 3 makes every click move the highlight, since the screen opens with row 1
    // highlighted; row 1 comes last, after row 2 has taken it.
    for (int row = 3; row >= 1; row--) {
      phone.board.clearWrites();
      mode.findViewById(ROWS[row - 1]).performClick();
      // Advances the main looper 300 ms of virtual time; all three frames are expected to be
      // written within it.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      assertEquals(List.of(frames[row - 1]), phone.board.getWritesHex());
      assertHighlighted(mode, row);
      assertEquals(row, MyApplication.preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0));
    }
    // The board reports mode 2 in an F6 frame, and the highlight must follow without a click.
    phone.board.setMode(2);
    phone.board.sendFrame(0xF6);
    Phone.idle();
    assertHighlighted(mode, 2);
  }

  private static int icon(Activity screen, int id) {
    return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void selfCheckShowsEachItemsResultAndSystemInfoTheVersions() throws Exception {
    Phone phone = Phone.start();
    // One result per item, eleven in all; 0 shows check_ok and 1 check_no, so item01 passes while
    // item02 and item11 fail.
    phone.board.setCheckResult(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1);
    MainActivity main = Board.connect(phone).get();
    main.findViewById(R.id.vehicle_setting).performClick();
    Activity setting = Board.open(main, SettingActivity.class);
    phone.board.sendStatus();
    Phone.idle();
    setting.findViewById(R.id.ll_setting_self_check).performClick();
    Activity check = Board.open(setting, CheckInfoActivity.class);
    int[] items = {R.id.check_info_item01, R.id.check_info_item02, R.id.check_info_item11};
    assertEquals(R.mipmap.check_ok, icon(check, items[0]));
    assertEquals(R.mipmap.check_no, icon(check, items[1]));
    assertEquals(R.mipmap.check_no, icon(check, items[2]));
    // A reply carrying eight results redraws the icons already shown, so item01 and item02 swap.
    phone.board.send(new byte[] {(byte) 0xAA, 1, 0, 0, 0, 0, 0, 0, 1, (byte) 0xBB}); // 8 items
    Phone.idle();
    assertEquals(R.mipmap.check_no, icon(check, items[0]));
    assertEquals(R.mipmap.check_ok, icon(check, items[1]));

    phone.board.setCheckResult(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    phone.board.clearWrites();
    // The second tap while the check runs only raises the running toast; the single write checked
    // below shows it sent nothing more.
    check.findViewById(R.id.check_info_start).performClick();
    check.findViewById(R.id.check_info_start).performClick();
    assertEquals("The self-check is running.", ShadowToast.getTextOfLatestToast());
    Phone.idle();
    assertEquals(List.of("AA8F000BBB"), phone.board.getWritesHex());
    assertEquals(R.color.transparent, icon(check, items[0]));
    // The progress counts real timer ticks, so the wait is bounded by wall-clock time; the run is
    // over once its second frame is written.
    Board.await(() -> phone.board.getWritesHex().size() == 2, 30); // 100 ticks of 50 ms
    assertEquals("100%", text(check, R.id.check_progress_rate));
    assertEquals("Start check", text(check, R.id.check_info_start));
    assertEquals("AA8F010ABB", phone.board.getWritesHex().get(1));
    // The icons now show the results set before the start: item01 fails, item11 passes.
    assertEquals(R.mipmap.check_no, icon(check, items[0]));
    assertEquals(R.mipmap.check_ok, icon(check, items[2]));

    check.finish();
    setting.findViewById(R.id.ll_setting_system_information).performClick();
    Activity info = Board.open(setting, SystemInfoActivity.class);
    // The F9 frame carries 35 and 12, shown with one decimal as 3.5 and 1.2.
    phone.board.setVersions(35, 12);
    phone.board.sendFrame(0xF9);
    Phone.idle();
    assertEquals("3.5", text(info, R.id.system_info_firmware));
    assertEquals("1.2", text(info, R.id.system_info_software));
  }
}
