/*
 * Checks the lights screen reached from the bottom bar: the text commands sent for the strip's
 * on/off, styles, presets, brightness and colour wheel; the floodlight's frames and its redraw
 * from the board's F7 frame; and that recreating the screen stacks no fragments. Most tests get
 * the screen from lights(), which connects a fresh Phone and empties the write log, then compare
 * the last text the board received.
 */
package com.zalrenia.glyboardcorse.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.LightsActivity;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.Phone;

/** The lights screen (bottom bar lights button): the light strip and the floodlight. */
@RunWith(RobolectricTestRunner.class)
public class LightsActivityTest {

  /**
   * Set by lights() or by the test itself; tap, last and brightness read its board, so they only
   * work after one of those has run.
   */
  private Phone phone;

  private LightsActivity lights() throws Exception {
    phone = Phone.start();
    MainActivity main = Board.connect(phone).get();
    main.findViewById(R.id.main_bottom_lights).performClick();
    LightsActivity lights = (LightsActivity) Board.open(main, LightsActivity.class);
    phone.board.clearWrites();
    return lights;
  }

  /**
   * Returns the newest command; if the tap wrote nothing it returns an older one, or fails with an
   * index error on an empty log.
   */
  private String tap(LightsActivity lights, int id) {
    lights.findViewById(id).performClick();
    Phone.idle();
    return last();
  }

  private String last() {
    List<String> writes = phone.board.getWritesText();
    return writes.get(writes.size() - 1);
  }

  /**
   * Sets the bar, then calls the stop-tracking listener by hand because setProgress alone does not
   * fire it; the 300 ms of looper time lets the resulting write go out before it is read.
   */
  private String brightness(LightsActivity lights, int percent) {
    SeekBar bar = lights.findViewById(R.id.light_seekBar_bright);
    bar.setProgress(percent);
    shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    return last();
  }

  /**
   * A down event and an up event at the same point, with no move between them.
   */
  private static void touch(View view, int action, float x, float y) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  @Test
  public void lightOnOffStylesPresetsBrightnessAndColourWheelAreSent() throws Exception {
    LightsActivity lights = lights();
    // The first tap gives the all-zero colour part, and a preset tapped in that state sends the
    // same string.
    assertEquals("LGHT+FF00000000", tap(lights, R.id.lights_color_on));
    assertEquals("LGHT+FF00000000", tap(lights, R.id.h_green));
    // Tapping on again sends red in full, not the green picked in between.
    assertEquals("LGHT+FF00FF0000", tap(lights, R.id.lights_color_on));
    // The style list opens with ll_solid_select visible; choosing solid again hides it.
    lights.findViewById(R.id.light_solid_select).performClick();
    assertEquals(View.VISIBLE, lights.findViewById(R.id.ll_solid_select).getVisibility());
    assertEquals("LGHT+A205FF0000", tap(lights, R.id.lights_random));
    assertEquals("LGHT+A301FF0000", tap(lights, R.id.lights_stealth));
    assertEquals("LGHT+FF00FF0000", tap(lights, R.id.lights_solid));
    assertEquals(View.GONE, lights.findViewById(R.id.ll_solid_select).getVisibility());

    // Brightness scales the colour: at 50 % the full channel ff becomes 7f, and the presets below
    // are sent at that level.
    assertEquals("LGHT+FF007f0000", brightness(lights, 50));
    assertEquals("LGHT+FF00007f00", tap(lights, R.id.h_green));
    assertEquals("LGHT+FF0000007f", tap(lights, R.id.h_blue));
    assertEquals("LGHT+FF007f7f00", tap(lights, R.id.h_yellow));
    tap(lights, R.id.lights_random);
    // After random, red switches back to style FF, which is also kept in the color_style
    // preference.
    assertEquals("LGHT+FF007f0000", tap(lights, R.id.h_red));
    assertEquals("FF", MyApplication.preferences.getString("color_style", ""));
    assertEquals("LGHT+FF00ff0000", brightness(lights, 100));

    View wheel = lights.findViewById(R.id.light_color);
    // A tap at (150, 100) turns the pin to 90 degrees and sends the colour at that point at full
    // brightness; halving brightness then halves each channel, 7d to 3e and ff to 7f.
    touch(wheel, MotionEvent.ACTION_DOWN, 150, 100);
    touch(wheel, MotionEvent.ACTION_UP, 150, 100);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(90f, lights.findViewById(R.id.light_pin).getRotation(), 0.01f);
    assertEquals("LGHT+FF007d00ff", last());
    assertEquals("LGHT+FF003e007f", brightness(lights, 50));
  }

  @Test
  public void aTouchOnTheWheelsOuterEdgeIsIgnored() throws Exception {
    LightsActivity lights = lights();
    ImageView wheel = lights.findViewById(R.id.light_color);
    // The intrinsic width and height put each touch on the drawable's right or bottom edge;
    // neither touch may write anything.
    int width = wheel.getDrawable().getIntrinsicWidth();
    int height = wheel.getDrawable().getIntrinsicHeight();
    touch(wheel, MotionEvent.ACTION_DOWN, width, 100);
    touch(wheel, MotionEvent.ACTION_UP, width, 100);
    touch(wheel, MotionEvent.ACTION_DOWN, 100, height);
    touch(wheel, MotionEvent.ACTION_UP, 100, height);
    Phone.idle();
    assertEquals(List.of(), phone.board.getWritesText());
  }

  private static int icon(LightsActivity lights, int id) {
    return shadowOf(((ImageView) lights.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void floodlightTurnsOnAndOffAndFollowsTheBoard() throws Exception {
    LightsActivity lights = lights();
    // lights_title02 switches to the floodlight tab.
    lights.findViewById(R.id.lights_title02).performClick();
    Phone.idle();
    lights.findViewById(R.id.flood_light_do).performClick();
    Phone.idle();
    // Each tap toggles and writes its own frame, on first and then off, and the icons follow.
    assertEquals("AA3F0409BB", phone.board.getWritesHex().get(0));
    assertEquals(R.mipmap.floodlight_on, icon(lights, R.id.flood_light_iv));
    lights.findViewById(R.id.flood_light_do).performClick();
    Phone.idle();
    assertEquals("AA3F000ABB", phone.board.getWritesHex().get(1));
    assertEquals(R.mipmap.flood_light_off, icon(lights, R.id.flood_light_do));

    // Light state 1 from an F7 frame turns the icon on, and the next tap sends the off frame, so
    // the toggle works from the board's reported state.
    phone.board.setLight(1);
    phone.board.sendFrame(0xF7);
    Phone.idle();
    assertEquals(R.mipmap.floodlight_on, icon(lights, R.id.flood_light_iv));
    lights.findViewById(R.id.flood_light_do).performClick();
    assertEquals("AA3F000ABB", phone.board.getWritesHex().get(2));
  }

  @Test
  public void aRecreatedLightsScreenKeepsOneFragmentPerTab() throws Exception {
    phone = Phone.start();
    // Built directly, with no connection, because only the fragments are checked.
    ActivityController<LightsActivity> lights = Robolectric.buildActivity(LightsActivity.class).setup();
    lights.get().findViewById(R.id.lights_title02).performClick();
    Phone.idle();
    lights.recreate();
    Phone.idle();
    List<Fragment> shown = lights.get().getSupportFragmentManager().getFragments();
    // The fragment count must equal the number of distinct fragment classes, so recreation leaves
    // no second copy of a tab's fragment.
    assertEquals(shown.size(), shown.stream().map(Object::getClass).distinct().count());
  }
}
