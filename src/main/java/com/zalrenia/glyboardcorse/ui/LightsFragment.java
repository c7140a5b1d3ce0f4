/*
 * Drives a lighting control screen. Button taps, a colour-wheel touch and a brightness slider
 * become "LGHT+" text commands, which are sent through the LFBluetootService singleton, and the
 * current choice is kept in the preferences held by MyApplication. Each command is "LGHT+", then a
 * two-character style (FF, A2 or A3), a two-character code, and six hex digits of red, green and
 * blue scaled by the slider's 1–100 percentage. Presets and the wheel save the unscaled base
 * colour, the scaled hex string and the pointer angle, and the slider later rescales that saved
 * base, so each control builds on the last one's result. A broadcast receiver registered in
 * onViewCreated and removed in onDestroy copies GATT connection state into preferences, and
 * onResume measures the wheel so the touch math has a centre to work from.
 */
package com.zalrenia.glyboardcorse.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class LightsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Gates the debug log calls wrapped in if (D); while true, each command built here is also
     * logged.
     */
    private static final boolean D = true;
    private static String TAG = "LightFragment";

    private View rootView;
    private Handler mTimerHandler;

    private LinearLayout llSolidSelect;
    private TextView lightSolidTv;

    private ImageView lightsColorOn;

    private SeekBar mSeekBar_bright;
    private int progressRed;
    private int progressGreen;
    private int progressBlue;
    private int progressYellow;

    /**
     * Channel values from the latest preset, each a 0–255 base value times the clamped brightness
     * over 100.
     */
    private int red, green, blue;
    private int rgb1, rgb2, rgb3, rgb4;
    private String color_rgb, color_r, color_g, color_b, color_liangdu, zero_liangdu, result;
    private int zero;

    private int liangduCount = 0;
    /**
     * Lights state as this screen tracks it: starts true and flips only through the
     * lights_color_on button. While false, presets and the wheel still move the pointer but
     * neither save nor send, and the slider saves brightness without sending.
     */
    private boolean isLightOn = true;

    private ImageView h_color, h_pin;

    /**
     * yuan_x and yuan_y hold the wheel's centre in the wheel view's own coordinates, set by
     * getBGXY; every touch angle is measured against them.
     */
    private float yuan_x, yuan_y, eventX, eventY;
    private float yx, yy, ex, ey;
    private double angle;

    private float ratio;
    /**
     * Natural size of the wheel image found by getBGXY, used to keep pixel sampling inside the
     * bitmap.
     */
    private int mImage_bgwidth, mImage_bgheight, pixel, pixelRed, pixelGreen, pixelBlue;
    private Bitmap bitmap;

    /**
     * Holds the most recent pointer animation; each setRotationValue call replaces it with a new
     * one.
     */
    private ValueAnimator mIndicatorAnimator;

    private SharedPreferences preferences;
    /**
     * One editor is shared by all handlers, and changes are written with commit, so they are
     * stored before the matching command goes out.
     */
    private SharedPreferences.Editor editor;

    private boolean isConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_lights, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listens for bond changes and the GATT broadcasts from LFBluetootService; onDestroy
        // unregisters this receiver, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        getActivity().registerReceiver(mReceiver, filter);

        // initView must run first, because initEvent attaches listeners to the slider and wheel
        // views that initView looks up.
        initView();
        initEvent();
    }

    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");

        ((TextView) rootView.findViewById(R.id.lights_brightness_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.lights_solid_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.lights_random_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.lights_stealth_tv)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.lights_brightness_tv)).setTypeface(typeFace);

        ((TextView) rootView.findViewById(R.id.h_green)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.h_blue)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.h_red)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.h_yellow)).setTypeface(typeFace);
        lightSolidTv.setTypeface(typeFace);
    }

    /**
     * Caches the views the handlers use and creates the Handler, on the calling main thread, that
     * delays slider commands.
     */
    private void initView() {

        llSolidSelect = (LinearLayout) this.rootView.findViewById(R.id.ll_solid_select);
        lightSolidTv = (TextView) this.rootView.findViewById(R.id.light_solid_select_tv);
        lightsColorOn = (ImageView) this.rootView.findViewById(R.id.lights_color_on);

        mSeekBar_bright = (SeekBar) this.rootView.findViewById(R.id.light_seekBar_bright);
        h_color = (ImageView) this.rootView.findViewById(R.id.light_color);
        h_pin = (ImageView) this.rootView.findViewById(R.id.light_pin);

        mTimerHandler = new Handler();
    }

    private void initEvent() {

        // The same preferences object that MyApplication holds and the receiver below also writes
        // to.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        rootView.findViewById(R.id.light_main).setOnClickListener(this);
        rootView.findViewById(R.id.light_solid_select).setOnClickListener(this);
        rootView.findViewById(R.id.lights_solid).setOnClickListener(this);
        rootView.findViewById(R.id.lights_random).setOnClickListener(this);
        rootView.findViewById(R.id.lights_stealth).setOnClickListener(this);
        rootView.findViewById(R.id.lights_color_on).setOnClickListener(this);

        rootView.findViewById(R.id.h_green).setOnClickListener(this);
        rootView.findViewById(R.id.h_blue).setOnClickListener(this);
        rootView.findViewById(R.id.h_red).setOnClickListener(this);
        rootView.findViewById(R.id.h_yellow).setOnClickListener(this);

        mSeekBar_bright.setOnSeekBarChangeListener(this);
        // One listener covers all taps and onClick tells them apart by view id, as onTouch does
        // for the wheel.
        h_color.setOnTouchListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        lightsColorOn.setSelected(true);

        // Measures the wheel before any touch can be handled, since the angle math depends on the
        // centre found here.
        getBGXY();

        // Restores the pointer to the last saved angle and the slider to the last saved
        // brightness; setting progress in code does not call onStopTrackingTouch, so nothing is
        // sent here.
        float jiaodu = preferences.getFloat("color_jiaodu", 0.0f);
        setRotationValue(jiaodu);

        int liangdu = preferences.getInt("color_liangdu", 0);
        mSeekBar_bright.setProgress(liangdu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onViewCreated.
        getActivity().unregisterReceiver(mReceiver);
    }

    public void getBGXY() {
        int view_width, view_height;

        // Both specs are UNSPECIFIED with size 0, so measure reports the image's natural size
        // rather than its laid-out size.
        view_width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view_height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG, "view_width=" + view_width + "view_height=" + view_height);

        h_color.measure(view_width, view_height);
        mImage_bgheight = h_color.getMeasuredHeight();
        mImage_bgwidth = h_color.getMeasuredWidth();

        // The integer division happens before the float store, so an odd width such as 301 gives a
        // centre of 150.0, not 150.5.
        yuan_x = mImage_bgwidth / 2;
        yuan_y = mImage_bgheight / 2;
        Log.d(TAG, "yuan_x=" + yuan_x + "yuan_y=" + yuan_y);

    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: the mode row opens the style menu and the main area closes it,
        // the style entries save color_style and send, the four colour buttons apply a preset, and
        // lights_color_on toggles isLightOn.
        switch (v.getId()) {
            case R.id.light_main:
                llSolidSelect.setVisibility(View.GONE);
                break;
            case R.id.lights_color_on:
                // Reads the saved scaled colour so that turning the lights on restores it; the
                // default is used only when nothing has been saved yet.
                color_rgb = preferences.getString("color_rgb", "FF0000");
                if (isLightOn) {
                    // Turning off sends the FF00 prefix with six zero digits, leaving the stored
                    // colour untouched for the next turn-on.
                    result = "LGHT+FF00000000";
                    LFBluetootService.getInstent().sendString(result);

                    if (D)
                        Log.i("isLightOn==", result);

                    isLightOn = false;
                    lightsColorOn.setSelected(false);
                } else {
                    isLightOn = true;
                    lightsColorOn.setSelected(true);
                    // Turning on resends the stored scaled colour; a saved 7f0000 gives
                    // LGHT+FF007f0000.
                    result = "LGHT+FF00" + color_rgb;
                    LFBluetootService.getInstent().sendString(result);
                }
                break;
            case R.id.light_solid_select:
                llSolidSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.lights_solid:

                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", "FF0000");

                // The style is saved before sending so that a later slider change rebuilds its
                // command with the same style.
                editor.putString("color_style", "FF");
                editor.commit();

                result = "LGHT+FF00" + color_rgb;
                LFBluetootService.getInstent().sendString(result);

                break;
            case R.id.lights_random:
                lightSolidTv.setText(getText(R.string.lights_random));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", "FF0000");

                editor.putString("color_style", "A2");
                editor.commit();

                // The colour sent is the saved, already scaled one; brightness is not reapplied
                // here.
                result = "LGHT+A205" + color_rgb;
                LFBluetootService.getInstent().sendString(result);

                break;
            case R.id.lights_stealth:
                lightSolidTv.setText(getText(R.string.lights_stealth));
                llSolidSelect.setVisibility(View.GONE);
                color_rgb = preferences.getString("color_rgb", "FF0000");

                editor.putString("color_style", "A3");
                editor.commit();

                // Stealth sends the same saved colour as the other style entries; only the style
                // and code differ.
                result = "LGHT+A301" + color_rgb;
                LFBluetootService.getInstent().sendString(result);

                break;
            case R.id.h_green:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                // Each colour button forces solid style, both on screen and in preferences, before
                // its preset is applied.
                editor.putString("color_style", "FF").commit();

                setLightGreen();
                break;
            case R.id.h_blue:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();

                setLightBlue();
                break;
            case R.id.h_red:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();

                setLightRed();
                break;
            case R.id.h_yellow:
                lightSolidTv.setText(getText(R.string.lights_solid));
                llSolidSelect.setVisibility(View.GONE);
                editor.putString("color_style", "FF").commit();

                setLightYellow();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the yellow preset: reads the base colour and pointer angle for slot 4, scales the
     * base by the slider, moves the pointer and, if the lights are on, saves and sends. The other
     * three preset methods follow the same steps with their own keys and defaults.
     */
    private void setLightYellow() {
        progressYellow = mSeekBar_bright.getProgress();
        // Clamps brightness to 1–100 so the scale never reaches zero; at progress 0 each channel
        // becomes value*1/100, so 255 gives 2.
        if (progressYellow <= 0) {
            progressYellow = 1;
        }
        if (progressYellow >= 100) {
            progressYellow = 100;
        }

        // The base colour can be overridden in preferences under light_rgb4; otherwise 255,255,0
        // is used.
        rgb4 = preferences.getInt("light_rgb4", (Color.rgb(255, 255, 0)));

        // Integer math truncates: at brightness 50, a base of 255,255,0 becomes 127,127,0.
        red = Color.red(rgb4) * progressYellow / 100;
        green = Color.green(rgb4) * progressYellow / 100;
        blue = Color.blue(rgb4) * progressYellow / 100;

        // The pointer turns to the preset's angle even while the lights are off.
        float jiaodu2 = preferences.getFloat("jiaodu4", 300.0f);
        setRotationValue(jiaodu2);

        // Each channel is padded to two hex digits so the payload is six characters; 127,127,0
        // gives 7f7f00.
        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }

        // Saves the unscaled base so the slider can rescale it later, plus the scaled hex and the
        // angle for onResume and the power button.
        if (isLightOn) {
            editor.putInt("color_base", rgb4);
            editor.putString("color_rgb", (color_r + color_g + color_b));
            editor.putFloat("color_jiaodu", jiaodu2);
            editor.commit();

            // For the example above this sends LGHT+FF007f7f00.
            result = "LGHT+FF00" + (color_r + color_g + color_b) + "";
            LFBluetootService.getInstent().sendString(result);

            if (D)
                Log.i("resultRgb_Yellow==", result);
        }

    }

    /**
     * Red preset: base from light_rgb3, default 255,0,0, and angle from jiaodu3, default 0,
     * handled as in setLightYellow.
     */
    private void setLightRed() {
        progressRed = mSeekBar_bright.getProgress();
        if (progressRed <= 0) {
            progressRed = 1;
        }
        if (progressRed >= 100) {
            progressRed = 100;
        }

        rgb3 = preferences.getInt("light_rgb3", (Color.rgb(255, 0, 0)));

        red = Color.red(rgb3) * progressRed / 100;
        green = Color.green(rgb3) * progressRed / 100;
        blue = Color.blue(rgb3) * progressRed / 100;

        float jiaodu2 = preferences.getFloat("jiaodu3", 0.0f);
        setRotationValue(jiaodu2);

        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }

        if (isLightOn) {
            editor.putInt("color_base", rgb3);
            editor.putString("color_rgb", (color_r + color_g + color_b));
            editor.putFloat("color_jiaodu", jiaodu2);
            editor.commit();

            result = "LGHT+FF00" + (color_r + color_g + color_b);
            LFBluetootService.getInstent().sendString(result);

            if (D)
                Log.i("resultRgb_Red==", result);
        }

    }

    /**
     * Blue preset: base from light_rgb2, default 0,0,255, and angle from jiaodu2, default 120,
     * handled as in setLightYellow.
     */
    private void setLightBlue() {
        progressBlue = mSeekBar_bright.getProgress();
        if (progressBlue <= 0) {
            progressBlue = 1;
        }
        if (progressBlue >= 100) {
            progressBlue = 100;
        }

        rgb2 = preferences.getInt("light_rgb2", (Color.rgb(0, 0, 255)));

        red = Color.red(rgb2) * progressBlue / 100;
        green = Color.green(rgb2) * progressBlue / 100;
        blue = Color.blue(rgb2) * progressBlue / 100;

        float jiaodu2 = preferences.getFloat("jiaodu2", 120.0f);
        setRotationValue(jiaodu2);

        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }

        if (isLightOn) {
            editor.putInt("color_base", rgb2);
            editor.putString("color_rgb", (color_r + color_g + color_b));
            editor.putFloat("color_jiaodu", jiaodu2);
            editor.commit();

            result = "LGHT+FF00" + (color_r + color_g + color_b);
            LFBluetootService.getInstent().sendString(result);

            if (D)
                Log.i("resultRgb_Blue==", result);
        }

    }

    /**
     * Green preset: base from light_rgb1, default 0,255,0, and angle from jiaodu1, default 235,
     * handled as in setLightYellow.
     */
    private void setLightGreen() {
        progressGreen = mSeekBar_bright.getProgress();
        if (progressGreen <= 0) {
            progressGreen = 1;
        }
        if (progressGreen >= 100) {
            progressGreen = 100;
        }

        rgb1 = preferences.getInt("light_rgb1", (Color.rgb(0, 255, 0)));

        red = Color.red(rgb1) * progressGreen / 100;
        green = Color.green(rgb1) * progressGreen / 100;
        blue = Color.blue(rgb1) * progressGreen / 100;

        float jiaodu1 = preferences.getFloat("jiaodu1", 235.0f);
        setRotationValue(jiaodu1);

        color_r = Integer.toHexString(red);
        color_g = Integer.toHexString(green);
        color_b = Integer.toHexString(blue);
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }

        if (isLightOn) {
            editor.putInt("color_base", rgb1);
            editor.putString("color_rgb", (color_r + color_g + color_b));
            editor.putFloat("color_jiaodu", jiaodu1);
            editor.commit();

            result = "LGHT+FF00" + (color_r + color_g + color_b);
            LFBluetootService.getInstent().sendString(result);

            if (D)
                Log.i("resultRgb_Green==", result);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Brightness is applied only when the user lets go of the slider; onProgressChanged is empty,
     * so dragging sends nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.light_seekBar_bright:

                // The command is built 200 ms later on the main thread, and the slider is read
                // again at that point.
                mTimerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // color_rgb is read here only for the log line below; the colour sent is
                        // rebuilt from color_base.
                        color_rgb = preferences.getString("color_rgb", "FF0000");
                        // Clamped to 1–100 the same way as in the preset methods.
                        int progresss = mSeekBar_bright.getProgress();

                        if (progresss <= 0) {
                            progresss = 1;
                        }
                        if (progresss >= 100) {
                            progresss = 100;
                        }
                        if (D)
                            Log.i("resultRgb_rgb==", color_rgb);

                        // Scales the colour as picked (color_rgb holds it already scaled).
                        int base = preferences.getInt("color_base", Color.rgb(255, 0, 0));
                        // With base 255,128,0 and brightness 40 this gives 102,51,0, written below
                        // as 663300.
                        int colorRgb_R = Color.red(base) * progresss / 100;
                        int colorRgb_G = Color.green(base) * progresss / 100;
                        int colorRgb_B = Color.blue(base) * progresss / 100;

                        String rgb_R = Integer.toHexString(colorRgb_R);
                        if (rgb_R.length() < 2) {
                            rgb_R = "0" + rgb_R;
                        }
                        String rgb_G = Integer.toHexString(colorRgb_G);
                        if (rgb_G.length() < 2) {
                            rgb_G = "0" + rgb_G;
                        }

                        String rgb_B = Integer.toHexString(colorRgb_B);
                        if (rgb_B.length() < 2) {
                            rgb_B = "0" + rgb_B;
                        }

                        // Raw progress, used only in the log; the value stored below is the
                        // clamped one.
                        color_liangdu = String.valueOf(mSeekBar_bright.getProgress());


                        // Each style is sent with the code its button sends: FF with 00, A3
                        // (stealth) with 01 and A2 (random) with 05.
                        String colorStyle = preferences.getString("color_style", "FF");
                        if (colorStyle.equals("FF")) {
                            result = "LGHT+" + colorStyle + "00" + rgb_R + rgb_G + rgb_B;
                        } else {
                            result = "LGHT+" + colorStyle + (colorStyle.equals("A3") ? "01" : "05") + rgb_R + rgb_G + rgb_B;
                        }

                        // Brightness is saved even while the lights are off, so onResume restores
                        // the slider either way.
                        editor.putInt("color_liangdu", progresss);
                        editor.commit();

                        // With style A2 and the colour above, the command sent is LGHT+A205663300.
                        if (isLightOn) {
                            if (D)
                                Log.i("resultRgb==", result + "  color_liangdu=" + color_liangdu);

                            LFBluetootService.getInstent().sendString(result);
                        }

                    }
                }, 200);

                break;

            default:
                break;
        }

    }

    /**
     * Animates the pointer to an absolute angle in degrees, clockwise as View rotation goes. It
     * looks up light_pin itself instead of using h_pin, and each call starts a new animator from
     * the pointer's current rotation with the default duration.
     */
    public void setRotationValue(float degrees) {
        ImageView pin = (ImageView) this.rootView.findViewById(R.id.light_pin);
        mIndicatorAnimator = ObjectAnimator.ofFloat(pin, "rotation", degrees);
        mIndicatorAnimator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the wheel view is handled; any other view falls through to the return.
        if (v.getId() == R.id.light_color) {

            switch (event.getAction()) {
                // Touching the wheel switches to solid style at once, before any colour is picked.
                case MotionEvent.ACTION_DOWN:

                    lightSolidTv.setText(getText(R.string.lights_solid));
                    llSolidSelect.setVisibility(View.GONE);
                    editor.putString("color_style", "FF");
                    editor.commit();

                    break;
                case MotionEvent.ACTION_UP:
                    // Reset first so values from the previous touch never carry into this one.
                    angle = 0;
                    ratio = 0;

                    eventX = event.getX();
                    eventY = event.getY();

                    // Coordinates are relative to the wheel view, and y grows downward, so ey <=
                    // yy means the touch is at or above the centre.
                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);

                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);

                    //x方向距离
                    float distanceX = Math.abs(ex - yx);
                    //y方向距离
                    float distanceY = Math.abs(ey - yy);

                    if (D)
                        Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);


                    //光标在第一象限
                    if ((ey <=yy) && (ex >= yx)) {
                        // Above and right of centre the angle runs clockwise from straight up as
                        // atan(dx/dy); with centre 150,150 a touch at 200,100 gives dx 50 and dy
                        // 50, so 45°. Level with the centre on the right, dy is 0, the float
                        // division gives Infinity and atan yields 90°.
                        ratio = distanceX / distanceY;
                        angle = Math.atan(ratio) * 180 / Math.PI ;
                    }
                    //光标在第四象限
                    else if ((ey > yy) && (ex > yx)) {
                        // Below and right: atan(dy/dx) + 90, so the angle grows from 90° at the
                        // right toward 180° at the bottom; dx 50 and dy 50 give 135°.
                        ratio = distanceY / distanceX;
                        angle = Math.atan(ratio) * 180 / Math.PI + 90;
                    }
                    //光标在第三象限
                    else if ((ey > yy) && (ex < yx)) {
                        // Below and left: atan(dx/dy) + 180; dx 50 and dy 50 give 225°.
                        ratio = distanceX / distanceY;
                        angle = Math.atan(ratio) * 180 / Math.PI + 180;
                    }
                    //光标在第二象限
                    else if((ey <= yy) && (ex <= yx)){
                        // Above and left: atan(dy/dx) + 270; dx 50 and dy 50 give 315°, and a
                        // touch level with the centre on the left has dy 0, giving 270°.
                        ratio = distanceY / distanceX;
                        angle = Math.atan(ratio) * 180 / Math.PI + 270;
                    }


                    if (D) {
                        Log.d(TAG, "v1==" + ratio);
                        Log.d(TAG, "ey==" + ey);
                        Log.d(TAG, "yy==" + yy);
                        Log.d(TAG, "ex==" + ex);
                        Log.d(TAG, "yx==" + yx);
                        Log.d(TAG, "atan==" + angle);
                        Log.d(TAG, "------------------------------------------------------------");
                    }

                    // The pointer moves to the release angle before the colour under the finger is
                    // sampled.
                    setRotationValue((float) angle);

                    // The wheel's drawable must be a BitmapDrawable for this cast to succeed.
                    bitmap = ((BitmapDrawable) h_color.getDrawable()).getBitmap();

                    // Sampling happens only strictly inside the measured size, so a release
                    // outside the wheel turns the pointer but picks no colour and sends nothing.
                    if ((eventX < mImage_bgwidth && eventX > 0) && (eventY < mImage_bgheight && eventY > 0)) {

                        // Touch coordinates are truncated to whole pixels to read the colour under
                        // the finger.
                        pixel = bitmap.getPixel((int) eventX, (int) eventY);

                        int progressYuan = mSeekBar_bright.getProgress();
                        if (progressYuan <= 0) {
                            progressYuan = 1;
                        }
                        if (progressYuan >= 100) {
                            progressYuan = 100;
                        }

                        // The picked colour is scaled by the slider like a preset; a pixel of
                        // 0,200,100 at brightness 50 becomes 0,100,50, sent as 006432.
                        pixelRed = Color.red(pixel) * progressYuan / 100;
                        pixelGreen = Color.green(pixel) * progressYuan / 100;
                        pixelBlue = Color.blue(pixel) * progressYuan / 100;
                        if (D)
                            Log.i("resultRgb_r==", String.valueOf(Color.red(pixel))
                                    + "  resultRgb_g==" + Color.green(pixel)
                                    + "  resultRgb_b==" + Color.blue(pixel));

                        color_r = Integer.toHexString(pixelRed);
                        if (color_r.length() < 2) {
                            color_r = "0" + color_r;
                        }
                        color_g = Integer.toHexString(pixelGreen);
                        if (color_g.length() < 2) {
                            color_g = "0" + color_g;
                        }
                        color_b = Integer.toHexString(pixelBlue);
                        if (color_b.length() < 2) {
                            color_b = "0" + color_b;
                        }

                        // Only while on: the unscaled pixel is saved as the base for later slider
                        // changes, along with the scaled hex and the wheel angle.
                        if (isLightOn) {
                            result = "LGHT+FF00" + (color_r + color_g + color_b);

                            editor.putString("color_rgb", (color_r + color_g + color_b));
                            editor.putInt("color_base", pixel);
                            editor.putFloat("color_jiaodu", (float) angle);
                            editor.commit();

                            LFBluetootService.getInstent().sendString(result);

                            if (D)
                                Log.i("resultRgb_yuan==", result
                                        + "  color_liangdu=" + mSeekBar_bright.getProgress()
                                );

                        }
                    }
                    break;

                // Dragging only turns the pointer, using the same quadrant math as ACTION_UP; the
                // colour is picked and sent on release.
                case MotionEvent.ACTION_MOVE:
                    angle = 0;
                    ratio = 0;

                    eventX = event.getX();
                    eventY = event.getY();

                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);

                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);

                    //x方向距离
                    float distanceX_ = Math.abs(ex - yx);
                    //y方向距离
                    float distanceY_ = Math.abs(ey - yy);

                    if (D)
                        Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);

                    //光标在第一象限
                    if ((ey <= yy) && (ex >= yx)) {
                        ratio = distanceX_ / distanceY_;
                        angle = Math.atan(ratio) * 180 / Math.PI ;
                    }
                    //光标在第四象限
                    else if ((ey > yy) && (ex > yx)) {
                        ratio = distanceY_ / distanceX_;
                        angle = Math.atan(ratio) * 180 / Math.PI + 90;
                    }
                    //光标在第三象限
                    else if ((ey > yy) && (ex < yx)) {
                        ratio = distanceX_ / distanceY_;
                        angle = Math.atan(ratio) * 180 / Math.PI + 180;
                    }
                    //光标在第二象限
                    else if ((ey <= yy) && (ex <= yx)) {
                        ratio = distanceY_ / distanceX_;
                        angle = Math.atan(ratio) * 180 / Math.PI + 270;
                    }

                    if (D) {
                        Log.d(TAG, "v1==" + ratio);
                        Log.d(TAG, "ey==" + ey);
                        Log.d(TAG, "yy==" + yy);
                        Log.d(TAG, "ex==" + ex);
                        Log.d(TAG, "yx==" + yx);
                    }

                    setRotationValue((float) angle);

                    if (D) {
                        Log.d(TAG, "atan111==" + angle);
                        Log.d(TAG, "------------------------------------------------------------");
                    }

                    break;

                default:
                    break;
            }

        }
        // Returning true for ACTION_DOWN is what makes the view deliver the following MOVE and UP
        // events to this listener.
        return true;

    }

    /**
     * Bond changes are only logged. For GATT events, connect is only logged, disconnect and
     * service discovery store false under PREFERENCES_ISCONNECT, and incoming data stores true.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int bond_state;

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bond_state) {
                    case BluetoothDevice.BOND_BONDED:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonded");
                        break;

                    case BluetoothDevice.BOND_BONDING:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonding");
                        break;

                    case BluetoothDevice.BOND_NONE:
                        if (D)
                            Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    default:
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {

                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {

                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);

                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {

                isConnect = false;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();

                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {

                // Any data broadcast marks the link as connected, before the frame itself is
                // checked.
                isConnect = true;
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect).commit();

                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D)
                    Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);

                // The payload comes from the EXTRA_DATA extra, and only six-byte frames are
                // examined further.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);

                if (D)
                    Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));

                if (rawValue.length == 6) {

                    // Bytes are masked with 0xff so they read as 0–255 rather than as signed Java
                    // bytes; a frame is handled only when its first byte is 170 and its last is
                    // 187.
                    int r0 = rawValue[0] & 0xff;
                    int r5 = rawValue[5] & 0xff;

                    if (r0 == 170 && r5 == 187) {
                        isConnect = true;

                        int r1 = rawValue[1] & 0xff;
                        int r2 = rawValue[2] & 0xff;
                        int r3 = rawValue[3] & 0xff;

                        // Bytes 2 and 3 are combined big-endian into one 16-bit value: 0x01 and
                        // 0x2C give 256 + 44 = 300. The value is only logged.
                        int r23_value = 0;
                        byte[] value = {rawValue[2], rawValue[3]};
                        int h = (value[0] & 0xff) << 8;
                        int l = value[1] & 0xff;
                        for (int i = 0; i < value.length; i++) {
                            r23_value = h + l;
                        }
                        if (D)
                            Log.d("value=", String.valueOf(r23_value));

                        // Byte 1 selects the handling, and only 0xF9 has a case, which formats
                        // bytes 2 and 3 as two-digit hex strings and logs them.
                        switch (r1) {

                            case 0xF9:

                                String resultValueAi = Integer.toHexString(r2);
                                if (resultValueAi.length() < 2) {
                                    resultValueAi = "0" + resultValueAi;
                                }
                                if (D)
                                    Log.d("resultValueAi==", resultValueAi);

                                String resultValueBi = Integer.toHexString(r3);
                                if (resultValueBi.length() < 2) {
                                    resultValueBi = "0" + resultValueBi;
                                }
                                if (D)
                                    Log.d("resultValueBi==", resultValueBi);

                                Integer.parseInt(resultValueAi.substring(0, 1), 16);
                                Integer.parseInt(resultValueAi.substring(1, 2), 16);
                                Integer.parseInt(resultValueBi.substring(0, 1), 16);
                                Integer.parseInt(resultValueBi.substring(1, 2), 16);

                                break;


                            default:
                                break;
                        }

                    }

                }

            }

        }
    };

}
