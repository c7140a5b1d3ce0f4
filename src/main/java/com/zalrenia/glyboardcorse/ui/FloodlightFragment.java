/*
 * Shows a single toggle that turns a floodlight on or off, and keeps the toggle in step with the
 * light state the device reports back. A click flips isFloodlightOn, swaps both images and sends a
 * fixed hex frame through the LFBluetootService singleton. A broadcast receiver is registered in
 * onViewCreated and unregistered in onDestroy. It writes the connection flag into shared
 * preferences and, for a valid light-feedback frame, sets isFloodlightOn and both images to match
 * the device. Because the click handler and the receiver share isFloodlightOn, the next click
 * always sends the opposite of the last known state, whether that state came from a click or from
 * the device.
 */
package com.zalrenia.glyboardcorse.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 * 泛光灯操作
 */

public class FloodlightFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "FloodlightFragment";
    private static final boolean D = true;
    private ImageView floodLightIv;
    private ImageView floodLightDo;
    private View rootView;
    /**
     * Last known floodlight state. It starts false, so the first click sends the "on" frame. The
     * click handler flips it, and feedback frames with command 0xF7 overwrite it.
     */
    private boolean isFloodlightOn = false;
    /**
     * Taken from MyApplication.preferences in initView; the receiver stores the connection flag
     * under Constants.PREFERENCES_ISCONNECT through mEditor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Mirrors the connection flag the receiver last wrote to preferences.
     */
    private boolean isConnect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the view itself;
        // rootView is kept so initView and setTypeface can look up child views.
        rootView = inflater.inflate(R.layout.activity_flood_lights, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One filter covers the platform's bond-state broadcast plus the four actions sent by
        // LFBluetootService.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        getContext().registerReceiver(mReceiver, filter);

        // initView must run before initEvent, because initEvent sets a listener on floodLightDo,
        // which initView assigns.
        initView();
        initEvent();
    }

    private void initView() {
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        floodLightIv = (ImageView) rootView.findViewById(R.id.flood_light_iv);
        floodLightDo = (ImageView) rootView.findViewById(R.id.flood_light_do);
    }

    /**
     * Loads the Orbitron font from the app assets and applies it to the on and off labels;
     * getActivity() must be non-null, so the fragment has to be attached.
     */
    private void setTypeface() {
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Orbitron-Regular.ttf");
        TextView lightsOnTv = (TextView) rootView.findViewById(R.id.lights_on_tv);
        lightsOnTv.setTypeface(typeFace);
        TextView lightsOffTv = (TextView) rootView.findViewById(R.id.lights_off_tv);
        lightsOffTv.setTypeface(typeFace);
    }

    private void initEvent() {
        floodLightDo.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onViewCreated, so broadcasts stop reaching this
        // fragment once it is destroyed.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only floodLightDo has this fragment as its click listener, so flood_light_do is the only
        // id handled.
        switch (v.getId()) {
            case R.id.flood_light_do:
                // The images change and the frame is sent right away, without waiting for the
                // device; a later 0xF7 feedback frame can set the state back.
                if (isFloodlightOn){
                    isFloodlightOn = false;
                    floodLightIv.setImageResource(R.mipmap.floodlight_off);
                    floodLightDo.setImageResource(R.mipmap.flood_light_off);
                    //  关泛光灯    AA,3F,00,0A,BB
                    LFBluetootService.getInstent().sendHexString("AA3F000ABB");
                } else {
                    isFloodlightOn = true;
                    floodLightIv.setImageResource(R.mipmap.floodlight_on);
                    floodLightDo.setImageResource(R.mipmap.flood_light_on);
                    //  开泛光灯    AA,3F,04,09,BB
                    LFBluetootService.getInstent().sendHexString("AA3F0409BB");
                }
                break;
        }
    }

    //This handles the bond state, connection, disconnection, services discovered and data received broadcasts from the service
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // If the extra is absent, -1 is returned, which matches no bond state and falls to
                // the default branch.
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    default:
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // On disconnect, false is stored at once with commit(), so other screens reading
                // the preference see the change synchronously.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect);//连接失败
                mEditor.commit();

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                //未连接上
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                //连接上
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // A frame is only parsed if it has exactly six bytes, starts with 0xAA (170) and
                // ends with 0xBB (187); any other data is ignored after the flag is stored.
                if (rawValue.length == 6) {
                    if (((rawValue[0] & 0xff) == 170) && ((rawValue[5] & 0xff) == 187)) {
                        //成功连接
                        isConnect = true;
                        // Byte 1 is the command code. Only 0xF7, the light feedback, is handled;
                        // other codes leave the UI unchanged.
                        switch (rawValue[1] & 0xff) {
                            // 车灯开关数据反馈
                            case 0xf7:
                                // Byte 2 is formatted as two hex digits and its first digit, the
                                // high nibble, is kept. Padding is needed because toHexString
                                // drops leading zeros: 0x05 becomes "5", is padded to "05", and
                                // yields "0" (off). 0x15 yields "1" (on). 0x20 yields "2", which
                                // matches neither branch, so the state is left as it was.
                                String lightStyle = Integer.toHexString(rawValue[2] & 0xff);
                                if (lightStyle.length() < 2)
                                    lightStyle = "0" + lightStyle;
                                lightStyle = lightStyle.substring(0, 1);
                                Log.i("lightStyle==", lightStyle);
                                if (lightStyle.equals("0")) {
//                                    车灯关
                                    isFloodlightOn = false;
                                    floodLightIv.setImageResource(R.mipmap.floodlight_off);
                                    floodLightDo.setImageResource(R.mipmap.flood_light_off);
                                } else if (lightStyle.equals("1")) {
//                                    车灯开
                                    isFloodlightOn = true;
                                    floodLightIv.setImageResource(R.mipmap.floodlight_on);
                                    floodLightDo.setImageResource(R.mipmap.flood_light_on);
                                }
                                break;
                        }
                    }

                }

            }
        }
    };
}
