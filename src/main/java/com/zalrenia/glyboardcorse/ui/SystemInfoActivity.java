/*
 * Shows the firmware and software version numbers that arrive from the Bluetooth device while this
 * screen is open. A receiver is registered in onCreate and removed in onDestroy. It logs
 * bond-state changes, writes a connection flag to shared preferences on GATT events, and reads
 * six-byte data frames. For a frame whose command byte is 0xF9, it shows the third and fourth
 * bytes each divided by ten. Nothing here asks the device for data, so the views change only when
 * a matching broadcast arrives.
 */
package com.zalrenia.glyboardcorse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 * 系统信息页面
 */
public class SystemInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SystemInfoActivity";

    /**
     * Because D is a compile-time constant set to true, each "if (D)" log line always runs.
     */
    private static final boolean D = true;

    private TextView mFirmwareTv, mSoftwareTv;

    private String detaiFirmware, detaiSoftware;

    /**
     * The app-wide preferences come from a static field on MyApplication, so that field must be
     * set before this activity is created. One editor is kept and reused for every commit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    /**
     * This mirrors the last value written under PREFERENCES_ISCONNECT.
     */
    private boolean isConnect;//是否已经连接


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        // Register for bond state and GATT broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity, not only while it is in the foreground.
        registerReceiver(mReceiver, filter);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.system_info_title);

        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        mFirmwareTv = (TextView) findViewById(R.id.system_info_firmware);
        mSoftwareTv = (TextView) findViewById(R.id.system_info_software);

    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 蓝牙广播接受
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The default of -1 matches none of the three bond states, so an intent without
                // the extra falls through the switch and nothing is logged.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // On disconnect the flag is set to false and committed at once. commit() writes to
                // disk synchronously on the main thread.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Service discovery also stores false, so in this receiver the stored flag becomes
                // true only once a data broadcast arrives.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any data broadcast marks the link as connected, before the frame is checked.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                if (D) Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // A frame must be exactly six bytes, with first byte 170 (0xAA) and last byte 187
                // (0xBB). The & 0xFF mask turns signed bytes into 0 to 255, because without it
                // 0xAA would read as -86 and never equal 170.
                if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 170 && (rawValue[5] & 0xFF) == 187) {
                    isConnect = true;
                    // The second byte picks the command. Only 0xF9 is handled, and frames with any
                    // other value pass without effect.
                    final int what = rawValue[1] & 0xFF;
                    final int valueA = rawValue[2] & 0xFF;//版本号存储单元A
                    final int valueB = rawValue[3] & 0xFF;//版本号存储单元B

                    byte[] value = {rawValue[2], rawValue[3]};
                    // The two value bytes are joined big-endian for logging, e.g. 0x01, 0x02 gives
                    // 256 + 2 = 258.
                    Log.d("value=", String.valueOf((((value[0] & 0xFF) << 8) + (value[1] & 0xFF))));
                    switch (what) {
                        case 0xF9:
                            // 运行读取
                            String resultValueAi = Integer.toHexString(valueA);
                            if (resultValueAi.length() < 2) {
                                resultValueAi = "0" + resultValueAi;
                            }
                            Log.d("resultValueAi==", resultValueAi);

                            String resultValueBi = Integer.toHexString(valueB);
                            if (resultValueBi.length() < 2) {
                                resultValueBi = "0" + resultValueBi;
                            }
                            Log.d("resultValueBi==", resultValueBi);

                            // These split each byte into its high and low hex digits, e.g. 0x23
                            // gives "23", then 2 and 3.
                            int firmwareIv = Integer.parseInt(resultValueAi.substring(0, 1), 16);
                            int firmwareDv = Integer.parseInt(resultValueAi.substring(1, 2), 16);//Firmware   Ai

                            int softwareIv = Integer.parseInt(resultValueBi.substring(0, 1), 16);
                            int softwareDv = Integer.parseInt(resultValueBi.substring(1, 2), 16);//Software   Bi

                            // The views show the whole byte value divided by ten, e.g. 0x23 = 35
                            // shows "3.5" and 5 shows "0.5".
                            mFirmwareTv.setText(String.valueOf((double) valueA / 10));
                            mSoftwareTv.setText(String.valueOf((double) valueB / 10));
                            break;
                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate. Without it, the receiver would outlive the
        // activity and Android would report a leaked receiver.
        unregisterReceiver(mReceiver);

    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click that reaches here closes the
        // screen.
        finish();
    }
}
