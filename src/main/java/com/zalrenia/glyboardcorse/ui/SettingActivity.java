/*
 * Runs the settings screen for a Bluetooth-connected device. User choices become fixed command
 * strings sent through LFBluetootService, and frames that the service broadcasts back update the
 * controls. Outgoing settings go from a seek bar release to a confirm dialog and then to
 * sendHexString. Incoming data arrives in mReceiver, which parses six-byte frames starting with
 * 0xAA and ending with 0xBB into bar positions, a shutdown-time index and switch states. Unit and
 * switch-state changes from clicks, onResume and the receiver all go through mHandler codes 0–5,
 * and the slide-show timer uses code 100. Unit, switch states and the connection flag persist in
 * shared preferences, and the executor and receiver set up during creation are released in
 * onDestroy.
 */
package com.zalrenia.glyboardcorse.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;
import com.zalrenia.glyboardcorse.view.ImagePaperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click and seek-bar listener: onClick dispatches by view id and
 * onStopTrackingTouch by bar id, so every control wired in initEvent needs a case there or its
 * events fall to default and do nothing.
 */
@SuppressLint("NewApi")
public class SettingActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
    private final static String TAG = "SettingActivity";
    /**
     * Gates the debug log calls written as if (D); being a compile-time constant, setting it false
     * lets those branches be dropped.
     */
    private final static boolean D = true;

    private final static int FUNC_SET_NAME = 1;

    /**
     * One editor is reused for every preference write, and each write is followed by commit, so
     * values are saved synchronously on the main thread.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preference;

    private ImageButton mUnitKMH;
    private ImageButton mUnitMPH;
    private SeekBar seekBar_gear;
    private SeekBar seekBar_max;
    private SeekBar seekBar_power;
    private SeekBar seekBar_sensitivity;
    private AlertDialog mCurrentDlg;

    private String mUnit;
    /**
     * Factor converting the device's speed step into a position on seekBar_max: 1 for km/h and
     * 0.6213712 for mph, set by handler messages 0 and 1.
     */
    private double num;

    private int progress_gear;
    private int progress_sudu;
    private int progress_force;
    private int progress_sensivity;
    private String seekBarStyle;
    private String speed_unit;
    private String carStyle;
    private ImageView settingAdsIv;
    private boolean checkSound;

    private Dialog dialog;
    private int selectTime = 0;
    private String[] types;
    private String[] orders;
    /**
     * Hex command sent by the timer dialog's OK button; it starts as orders[0] and is replaced by
     * whichever row is picked or preselected.
     */
    private String timeSend = "AABF0A07BB";
    /**
     * True once the user taps a row in the timer dialog; while it is true, reopening the dialog
     * keeps the user's pick instead of preselecting from min. Only the OK button resets it.
     */
    private boolean clickTime = false;
    private boolean isShowTimeSet = false;

    /**
     * Becomes true only when a data broadcast arrives and false on disconnect or service
     * discovery. It starts false for each new activity, so rename, password and timer preselection
     * stay blocked until the device sends data.
     */
    private boolean isConnect;
    private int indexWhich;
    private boolean ignitionOn = false;
    private boolean startupOn = false;

    /**
     * Shutdown-time index 0–4 taken from the last 0xfa frame; it indexes orders and the timer
     * dialog rows.
     */
    private int min = 0;

    /**
     * Created on the main thread, so its messages run on the UI thread; the slide-show timer
     * thread changes the pager by posting code 100 instead of touching views itself. Codes 2/3 and
     * 4/5 set the selected state of the ignition and startup buttons.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Messages 0 and 1 switch the unit. They set num, the step-to-bar factor used when
                // parsing 0xf6 frames, and the speed bar range that the tables in
                // onStopTrackingTouch depend on. The unit is kept in mUnit and committed to preferences.
                case 0:// km
                    num = 1;
                    mUnit = "KPH";
                    mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
                    mEditor.commit();
                    // Bar positions 0–9 cover the ten entries of the km/h speed table; the mph
                    // case uses 0–6 for its seven entries.
                    seekBar_max.setMax(9);
                    ((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_kph));
                    ((TextView) findViewById(R.id.setting_max_gear_style)).setText(getText(R.string.setting_max_speed_kph));
                    mUnitKMH.setSelected(true);
                    mUnitMPH.setSelected(false);
                    findViewById(R.id.max_speed_kph).setVisibility(View.VISIBLE);
                    findViewById(R.id.max_speed_mph).setVisibility(View.GONE);
                    break;
                case 1:// mph
                    num = 0.6213712;
                    mUnit = "MPH";
                    seekBar_max.setMax(6);
                    ((TextView) findViewById(R.id.setting_max_speed_style)).setText(getText(R.string.setting_max_speed_mph));
                    ((TextView) findViewById(R.id.setting_max_gear_style)).setText(getText(R.string.setting_max_speed_mph));
                    mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH");
                    mEditor.commit();
                    mUnitKMH.setSelected(false);
                    mUnitMPH.setSelected(true);
                    findViewById(R.id.max_speed_kph).setVisibility(View.GONE);
                    findViewById(R.id.max_speed_mph).setVisibility(View.VISIBLE);
                    break;

                case 2://开机声音
                    findViewById(R.id.selector_ignition_btn).setSelected(true);
                    break;
                case 3:
                    findViewById(R.id.selector_ignition_btn).setSelected(false);
                    break;
                case 4://开关机声音
                    findViewById(R.id.selector_startup_btn).setSelected(true);
                    break;
                case 5:
                    findViewById(R.id.selector_startup_btn).setSelected(false);
                    break;
                // Posted by SlideShowTask after it advances currentItem.
                case 100:
                    mviewPager.setCurrentItem(currentItem);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * The receiver is registered before initView, but onReceive runs on the main thread and cannot
     * start until onCreate returns, so the views and mEditor it uses are in place by then.
     * initEvent must follow initView because it wires listeners to the views and dotLayout that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        this.registerReceiver(mReceiver, filter);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.setting_title));
        // Uses the application's preference object, so the unit and connection flag written here
        // are visible to any other code that reads MyApplication.preferences.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        mUnitKMH = (ImageButton) findViewById(R.id.setting_km);
        mUnitMPH = (ImageButton) findViewById(R.id.setting_mile);
        seekBar_gear = (SeekBar) findViewById(R.id.seekBar_gear);
        seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);
        seekBar_power = (SeekBar) findViewById(R.id.seekBar_power);
        seekBar_sensitivity = (SeekBar) findViewById(R.id.seekBar_sensitivity);
        settingAdsIv = (ImageView) findViewById(R.id.setting_sds_logo);
        types = new String[]{"\t10\t\t\t\t\t", "\t30\t\t\t\t\t", "\t60\t\t\t\t\t", "\t90\t\t\t\t\t", "120\t\t\t\t"};
        // Shutdown-time commands; index i matches the i-th row of the timer dialog and the index
        // min derived from a 0xfa frame.
        orders = new String[]{"AABF0A07BB", "AABF1E05BB", "AABF3C05BB", "AABF5A05BB", "AABF7805BB"};
        inflater = LayoutInflater.from(this);
        mviewPager = (ViewPager) findViewById(R.id.myviewPager);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

        // Clears the dot container so the four dots added in initEvent are its only children and
        // their indexes match dotViewList.
        dotLayout.removeAllViews();

    }

    private ViewPager mviewPager;

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.ll_setting_change_blu_name).setOnClickListener(this);
        findViewById(R.id.ll_setting_change_blu_pwd).setOnClickListener(this);
        findViewById(R.id.ll_setting_the_light).setOnClickListener(this);
        findViewById(R.id.selector_ignition_btn).setOnClickListener(this);
        findViewById(R.id.selector_startup_btn).setOnClickListener(this);
        findViewById(R.id.ll_setting_shutdown_time).setOnClickListener(this);
        findViewById(R.id.ll_setting_system_information).setOnClickListener(this);
        findViewById(R.id.ll_setting_self_check).setOnClickListener(this);
        mUnitKMH.setOnClickListener(this);
        mUnitMPH.setOnClickListener(this);
        ((SeekBar) findViewById(R.id.seekBar_gear)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_max)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_power)).setOnSeekBarChangeListener(this);
        ((SeekBar) findViewById(R.id.seekBar_sensitivity)).setOnSeekBarChangeListener(this);

        // dotViewList and list must stay the same length (four), because onPageSelected indexes
        // dots by page position and SlideShowTask wraps currentItem by list.size().
        dotViewList = new ArrayList<ImageView>();
        list = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {

            ImageView dotView = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            // Sizes and margins are in pixels, as LinearLayout.LayoutParams takes them, so the
            // dots' physical size varies with screen density.
            params.leftMargin = 15;
            params.rightMargin = 15;

            params.height = 20;
            params.width = 20;

            // dots_normal marks the current page, matching onPageSelected, which gives it to the
            // selected dot and dots_light to the rest.
            if (i == 0) {
                dotView.setBackgroundResource(R.mipmap.dots_normal);
            } else {
                dotView.setBackgroundResource(R.mipmap.dots_light);
            }

            dotLayout.addView(dotView, params);

            dotViewList.add(dotView);

        }
        ImageView img1 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img2 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img3 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        ImageView img4 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
        img1.setBackgroundResource(R.mipmap.car_q3);
        img2.setBackgroundResource(R.mipmap.car_q1);
        img3.setBackgroundResource(R.mipmap.car_v1);
        img4.setBackgroundResource(R.mipmap.car_k1);
        list.add(img1);
        list.add(img2);
        list.add(img3);
        list.add(img4);
        // The adapter receives the four inflated images, so page positions 0–3 map to img1–img4 in
        // that order.
        ImagePaperAdapter adapter = new ImagePaperAdapter((ArrayList) list);
        mviewPager.setAdapter(adapter);
        mviewPager.setCurrentItem(0);
        // 设置监听， 主要是设置点点的背景
        mviewPager.setOnPageChangeListener(new MyPageChangeListener());
        // Starts the timer once the adapter is set, because its first tick moves the pager one
        // second later.
        startPlay();
    }

    private List<ImageView> dotViewList;
    private List<ImageView> list;

    LinearLayout dotLayout;
    private LayoutInflater inflater;

    /**
     * Reloads saved state each time the screen returns, then posts handler messages so that unit
     * and button updates follow the same path as clicks and the receiver. Setting checkSound makes
     * the next data broadcast send a volume query, which refreshes the ignition button from the
     * device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkSound = true;
        // KPH is the default when no unit has been saved.
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        ignitionOn = preference.getBoolean("ignition_on", false);
        startupOn = preference.getBoolean("startup_on", false);
        Log.i("carStyle_set==", carStyle);
        // Every branch sets the same logo image, so carStyle does not change the logo here.
        if (carStyle.equals("01")) {
            settingAdsIv.setBackgroundResource(R.mipmap.setting_sds_logo);
        } else if (carStyle.equals("02")) {
            settingAdsIv.setBackgroundResource(R.mipmap.setting_sds_logo);
        } else if (carStyle.equals("03")) {
            settingAdsIv.setBackgroundResource(R.mipmap.setting_sds_logo);
        } else if (carStyle.equals("04")) {
            settingAdsIv.setBackgroundResource(R.mipmap.setting_sds_logo);
        } else {
            settingAdsIv.setBackgroundResource(R.mipmap.setting_sds_logo);
        }
        // Hides the light entry and the gear row and shows the max-speed row on every resume,
        // overriding the layout's visibility settings.
        findViewById(R.id.setting_the_light_view).setVisibility(View.GONE);
        findViewById(R.id.ll_setting_the_light).setVisibility(View.GONE);
        findViewById(R.id.setting_max_gear_ll).setVisibility(View.GONE);
        findViewById(R.id.setting_max_speed_ll).setVisibility(View.VISIBLE);
        if (mUnit.equals("KPH")) {
            mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendEmptyMessage(1);
        }
        if (ignitionOn) {
            mHandler.sendEmptyMessage(2);
        } else {
            mHandler.sendEmptyMessage(3);
        }
        mHandler.sendEmptyMessage(startupOn ? 4 : 5);
    }

    /**
     * Shuts down the slide-show executor so no further ticks are scheduled, and unregisters the
     * receiver that onCreate registered; each pairs with a setup step done once per instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduledExecutorService.shutdown();
        unregisterReceiver(mReceiver);
    }

    /**
     * Handles every action registered in onCreate. Bond-state changes and GATT connect are only
     * logged. Disconnect and service discovery clear isConnect, data arrival sets it, and each
     * result is persisted under PREFERENCES_ISCONNECT. Each data broadcast is then checked twice:
     * as text for volume replies and as a six-byte binary frame.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        //处于配对过程中
                        if (D) Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D) Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (D) Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    default:
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                // The same byte array feeds both the text check and the binary frame check below.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                String rawV = SystemUtility.bytesToString(rawValue);
                // checkSound is set by onResume and by the ignition button; clearing it before
                // sending means one volume query per trigger, not one per incoming broadcast.
                if (checkSound) {
                    checkSound = false;
                    LFBluetootService.getInstent().sendString("RDA+VOL?");
                }
                // Only text longer than seven characters that contains the volume prefix counts as
                // a volume reply; "RDA+VOL0", at eight characters, qualifies.
                if (rawV.length() > 7) {
                    if (rawV.contains("RDA+VOL")) {
                        checkSoundValue(rawV);
                    }
                }

                // A binary frame is exactly six bytes with 0xAA first and 0xBB last. Byte 1 is the
                // command, bytes 2 and 3 carry values, and byte 4 is not read here. Masking with
                // 0xFF turns the signed bytes into 0–255.
                if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xAA && (rawValue[5] & 0xff) == 0xBB) {
                    isConnect = true;
                    int command = rawValue[1] & 0xFF;
                    int valueA = rawValue[2] & 0xFF;
                    int valueB = rawValue[3] & 0xFF;
                    byte[] valueBytes = {rawValue[2], rawValue[3]};
                    // The combined 16-bit value is only logged; bytes 0x01 0x2C log 300.
                    Log.d("value=", String.valueOf(((valueBytes[0] & 0xFF) << 8) + ((valueBytes[1] & 0xFF))));
                    String valueAi = Integer.toHexString(valueA);
                    // Pads to two hex digits so the substring calls below always find a high and a
                    // low nibble; 0x05 gives "5", which is padded to "05".
                    if (valueAi.length() < 2) {
                        valueAi = "0" + valueAi;
                    }
                    Log.d("resultValueAi==", valueAi);
                    String valueBi = Integer.toHexString(valueB);
                    if (valueBi.length() < 2) {
                        valueBi = "0" + valueBi;
                    }
                    Log.d("resultValueBi==", valueBi);
                    switch (command) {
                        // 0xf6 reports settings as nibbles. The low nibble of byte 2 goes to the
                        // power bar, the high nibble of byte 3 to sensitivity (clamped to 1–10),
                        // and the low nibble of byte 3 is the speed step. For example, bytes 0x35
                        // 0x47 give power 5, sensitivity 4 and step 7. In km/h the speed bar then
                        // goes to (7-1)*1 = 6 and the gear bar to 6. The high nibble of byte 2 is
                        // parsed but only logged.
                        case 0xf6:
                            String valueAH = valueAi.substring(0, 1);
                            String valueAL = valueAi.substring(1, 2);
                            String valueBH = valueBi.substring(0, 1);
                            String valueBL = valueBi.substring(1, 2);
                            int ia = Integer.parseInt(valueAH, 16);
                            Log.i("ia", ia + "");
                            int ib = Integer.parseInt(valueAL, 16);
                            Log.i("ib", ib + "");
                            int ic = Integer.parseInt(valueBH, 16);
                            Log.i("ic", ic + "");
                            if (ic > 10) {
                                ic = 10;
                            } else if (ic < 1) {
                                ic = 1;
                            }
                            int id = Integer.parseInt(valueBL, 16);
                            Log.i("id", "progress_sudu--------------" + ib + "------" + id + "-------" + ic);
                            seekBar_power.setProgress(ib);
                            // In mph the step maps through num with truncation, so step 7 gives
                            // (int)(6*0.6213712) = 3. Steps 9 and 10 are fixed at 5 and 6, where
                            // the formula would give 4 and 5.
                            if (mUnit.equals("MPH")) {
                                if (id == 9) {
                                    seekBar_max.setProgress(5);
                                } else if (id == 10) {
                                    seekBar_max.setProgress(6);
                                } else {
                                    seekBar_max.setProgress((int) ((id - 1) * num));
                                }
                            } else {
                                seekBar_max.setProgress((int) ((id - 1) * num));
                            }
                            // The gear bar receives the raw step minus one whatever the unit.
                            seekBar_gear.setProgress(id - 1);
                            seekBar_sensitivity.setProgress(ic);
                            break;
                        // 0xfa gives the shutdown index as byte 2 divided by 30, clamped to 0–4 so
                        // it can index orders; 60 gives 2, and 150 gives 5, which is clamped to 4.
                        // The value only affects the next opening of the timer dialog.
                        case 0xfa:
                            min = valueA / 30;
                            if (min < 0) {
                                min = 0;
                            } else if (min > 4) {
                                min = 4;
                            }
                            break;
                        // 0xf4 reports the startup switch in the low nibble of byte 2: "0" means
                        // off and anything else on. The result is shown through codes 5/4 and
                        // saved under startup_on for onResume.
                        case 0xf4:
                            String aval = valueAi.substring(1, 2);
                            if (aval.equals("0")) {
                                startupOn = false;
                                mHandler.sendEmptyMessage(5);
                            } else {
                                startupOn = true;
                                mHandler.sendEmptyMessage(4);
                            }
                            mEditor.putBoolean("startup_on", startupOn).commit();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Rename and password check isConnect first and show the disconnected toast otherwise. The two
     * switch buttons and the timer row send commands without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                SettingActivity.this.finish();
                break;
            case R.id.ll_setting_change_blu_name:

                if (isConnect) {
                    showReName();
                } else {
                    DensityUtil.showToast(this, getText(R.string.disconnected).toString());
                }
                break;
            case R.id.ll_setting_change_blu_pwd:

                if (isConnect) {
                    startActivity(new Intent(this, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(this, getText(R.string.disconnected).toString());
                }
                break;
            case R.id.setting_km:
                mHandler.sendEmptyMessage(0);
                break;
            case R.id.setting_mile:
                mHandler.sendEmptyMessage(1);
                break;
            case R.id.ll_setting_the_light:
                startActivity(new Intent(this, LightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Sends the command opposite to the saved state but does not flip startupOn; the
            // button changes only when the device answers with a 0xf4 frame.
            case R.id.selector_startup_btn:
                if (startupOn) {
                    LFBluetootService.getInstent().sendHexString("AA9B000BBB");
                } else {
                    LFBluetootService.getInstent().sendHexString("AA9B010ABB");
                }
                break;
            case R.id.selector_ignition_btn:
                // Works like the startup button: the command depends on ignitionOn, and setting
                // checkSound makes the next data broadcast query the volume so that
                // checkSoundValue updates the button from the reply.
                if (ignitionOn) {
                    LFBluetootService.getInstent().sendString("RDA+VOL16");
                } else {
                    LFBluetootService.getInstent().sendString("RDA+VOL0");
                }
                checkSound = true;

                break;
            case R.id.ll_setting_shutdown_time:
                showTimerDialog();
                break;
            case R.id.ll_setting_system_information:
                startActivity(new Intent(this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_setting_self_check:
                startActivity(new Intent(this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new timer dialog on each call and stores it in the dialog field so showTimeValue
     * can reach its rows. When connected, and no row has been tapped since the last OK, the row
     * for min is preselected and timeSend set to its command. Row taps set selectTime and
     * timeSend, and OK sends timeSend and resets clickTime. Closing by an outside touch sends
     * nothing and leaves clickTime unchanged.
     */
    private void showTimerDialog() {
        isShowTimeSet = true;
        dialog = new Dialog(SettingActivity.this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_shutdown_time, null);
        dialog.setContentView(dialogView);
        if (isShowTimeSet && !clickTime && isConnect) {
            timeSend = orders[min];
            showTimeValue(min);
        }
        dialog.findViewById(R.id.shutdown_time10_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 0;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);
            }
        });
        dialog.findViewById(R.id.shutdown_time30_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 1;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);

            }
        });
        dialog.findViewById(R.id.shutdown_time60_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 2;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);

            }
        });
        dialog.findViewById(R.id.shutdown_time90_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 3;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);

            }
        });
        dialog.findViewById(R.id.shutdown_time120_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTime = true;
                selectTime = 4;
                timeSend = orders[selectTime];
                showTimeValue(selectTime);

            }
        });
        dialog.findViewById(R.id.shutdown_time_ok_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("timeSend==", timeSend);
                LFBluetootService.getInstent().sendHexString(timeSend);
                clickTime = false;
                isShowTimeSet = false;
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Selects exactly one of the five rows for an index of 0–4 and clears the rest; any other
     * index leaves every row unchanged. The parameter hides the min field.
     */
    private void showTimeValue(int min) {
        if (min == 0) {
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        } else if (min == 1) {
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        } else if (min == 2) {
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        } else if (min == 3) {
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(true);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(false);
        } else if (min == 4) {
            dialog.findViewById(R.id.shutdown_time10_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time30_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time60_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time90_ll).setSelected(false);
            dialog.findViewById(R.id.shutdown_time120_ll).setSelected(true);
        }

    }

    /**
     * Movement is acted on only when the drag ends, in onStopTrackingTouch, so nothing is sent
     * while the thumb moves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only user drags reach this method; the receiver's setProgress calls do not, so device
     * reports are never echoed back as commands. The bar's progress indexes a fixed command table,
     * so each bar's maximum must stay below the table's length: 3 gear, 10 km/h, 7 mph, 7 power
     * and 11 sensitivity commands. A larger progress throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The table chosen below must match the bar range set for that unit.
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        String[] progressm_gear;
        String[] progressm_sudu;
        switch (seekBar.getId()) {

            case R.id.seekBar_gear:
                seekBarStyle = "0";
                progress_gear = seekBar_gear.getProgress();
                if (D) Log.d(TAG, "progress_gear==" + progress_gear);
                progressm_gear = new String[]{"AA6F0109BB", "AA6F0209BB", "AA6F0308BB"};
                showDialog(seekBarStyle, progressm_gear[progress_gear]);
                break;
            case R.id.seekBar_max:
                seekBarStyle = "1";
                progress_sudu = seekBar_max.getProgress();
                if (D) Log.d(TAG, "progress_sudu==" + progress_sudu);
                if (mUnit.equals("KPH")) {
                    progressm_sudu = new String[]{"AA6F0608BB", "AA6F0707BB", "AA6F0809BB", "AA6F0908BB", "AA6F0A08BB", "AA6F0B07BB", "AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB", "AA6F0F06BB"};
                } else {
                    progressm_sudu = new String[]{"AA6F0608BB", "AA6F0809BB", "AA6F0A08BB", "AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB", "AA6F0F06BB"};
                }
                showDialog(seekBarStyle, progressm_sudu[progress_sudu]);
                break;
            case R.id.seekBar_power:
                seekBarStyle = "2";
                progress_force = seekBar_power.getProgress();
                String[] progressp_force = new String[]{"AA5F000ABB", "AA5F0109BB", "AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB", "AA5F0608BB"};
                showDialog(seekBarStyle, progressp_force[progress_force]);
                break;
            case R.id.seekBar_sensitivity:
                seekBarStyle = "3";
                progress_sensivity = seekBar_sensitivity.getProgress();
                String[] progresso_sensivity = new String[]{"AA7F0009BB", "AA7F0108BB", "AA7F0208BB", "AA7F0307BB", "AA7F0408BB", "AA7F0507BB", "AA7F0607BB", "AA7F0706BB", "AA7F0808BB", "AA7F0907BB", "AA7F0A07BB"};
                showDialog(seekBarStyle, progresso_sensivity[progress_sensivity]);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the pending value with a label chosen by seekBarStyle, and sends value on OK only if
     * still connected; cancel discards it. Outside touches do not close the dialog, so one of the
     * two buttons must be used.
     */
    private void showDialog(String seekBarStyle, final String value) {
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(dialogView);
        // Speed is shown as bar position plus 6 in km/h or plus 3 in mph, so position 4 shows "10
        // km/h" or "7 mph". The sum is written back to progress_sudu, which onStopTrackingTouch
        // overwrites on the next release.
        if (seekBarStyle.equals("1")) {
            if (mUnit.equals("KPH")) {
                speed_unit = "km/h";
                progress_sudu = progress_sudu + 6;
            } else {
                speed_unit = "mph";
                progress_sudu = progress_sudu + 3;
            }
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_highest_speed));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(progress_sudu + " " + speed_unit);
        } else if (seekBarStyle.equals("0")) {
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_highest_speed));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_gear + 1));
        } else if (seekBarStyle.equals("2")) {
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_force));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_force));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(getText(R.string.seekbar_sensivity));
            ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_sensivity));
        }
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isConnect) {
                    LFBluetootService.getInstent().sendHexString(value);
                } else {
                    DensityUtil.showToast(SettingActivity.this, getText(R.string.disconnected).toString());
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Takes the trimmed name from the dialog, rejects an empty one with a toast, and sends it
     * prefixed by "SN+" when connected. The success toast follows the send call directly, without
     * waiting for any reply, and OK closes the dialog in every case.
     */
    private void showReName() {
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        dialog.setContentView(dialogView);
        if (carStyle.equals("01") || carStyle.equals("02")) {
        }
        dialog.findViewById(R.id.change_name_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputValue = ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).getText().toString().trim();
                if (inputValue.isEmpty()) {
                    DensityUtil.showToast(SettingActivity.this, getText(R.string.empty_name).toString());
                } else {
                    if (isConnect) {
                        LFBluetootService.getInstent().sendString("SN+" + inputValue);
                        DensityUtil.showToast(SettingActivity.this, getText(R.string.change_name_succeed).toString());
                    } else {
                        DensityUtil.showToast(SettingActivity.this, getText(R.string.disconnected).toString());
                    }
                }
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.change_name_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only the exact reply "RDA+VOL0" sets ignitionOn and selects the button; any other reply
     * containing the prefix clears it. The state is saved under ignition_on so onResume can
     * restore the button.
     */
    private void checkSoundValue(String rawV) {
        if (rawV.equals("RDA+VOL0")) {
            ignitionOn = true;
            mHandler.sendEmptyMessage(2);
        } else {
            mHandler.sendEmptyMessage(3);
            ignitionOn = false;
        }
        mEditor.putBoolean("ignition_on", ignitionOn).commit();
    }

    //轮换广告
    private void startPlay() {
        // A single-thread scheduler runs SlideShowTask after one second and then every four
        // seconds until onDestroy shuts it down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Runs on the scheduler thread, so it only advances currentItem and posts code 100; the
     * handler then moves the pager on the UI thread. With four images the index cycles 0, 1, 2, 3,
     * 0.
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (mviewPager) {
                currentItem = (currentItem + 1) % list.size();
                mHandler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * Page index shared by the timer, the handler and onPageSelected; a manual swipe updates it,
     * so the timer continues from the page the user chose.
     */
    private int currentItem = 0;
    boolean isAutoPlay = true;

    /**
     * Updates the dots and currentItem as pages change and wraps around at the ends after a drag.
     * Its own isAutoPlay field hides the outer one, so this listener never reads or writes the
     * outer field.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {

            // Dragging clears isAutoPlay and settling sets it. On idle, if no settling followed
            // the last drag, stopping on the last page jumps to the first and stopping on the
            // first jumps to the last.
            switch (arg0) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动，空闲中
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    isAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (mviewPager.getCurrentItem() == mviewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        mviewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (mviewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        mviewPager.setCurrentItem(mviewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the dot at pos with dots_normal, resets all others to dots_light, and stores
         * pos in currentItem so the next timer tick advances from it.
         */
        @Override
        public void onPageSelected(int pos) {
            currentItem = pos;
            for (int i = 0; i < dotViewList.size(); i++) {
                if (i == pos) {
                    dotViewList.get(pos).setBackgroundResource(R.mipmap.dots_normal);
                } else {
                    dotViewList.get(i).setBackgroundResource(R.mipmap.dots_light);
                }
            }
        }
    }

}
