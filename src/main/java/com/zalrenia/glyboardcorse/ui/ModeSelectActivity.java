/*
 * Shows three riding modes (beginner, intermediate, advanced) and keeps the highlighted one in
 * step with both the user's taps and status frames sent by the Bluetooth service. Every selection
 * change goes through mHandler as a code: 1 to 3 picks one row, and 4 clears all rows. Each chosen
 * code is also saved to shared preferences under the select-mode key, and onResume reads it back
 * only while the stored connected flag is true. The broadcast receiver keeps that flag up to date
 * from GATT events. For a 6-byte frame with command 0xF6, it maps one field to a mode, unless the
 * command sequence from a tap is still running (isClick).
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class ModeSelectActivity extends Activity implements View.OnClickListener {
	private TextView mBeginnerTv, mInterTv, mAdvancedTv, mText_title;
	private ImageView mImage_back;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor mEditor;
	
	private String mUnit;
	
	private static final String TAG = "ModeSelectActivity";
	private static final boolean D = true;
	
	private String carStyle;
	
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
	/**
	 * Schedules the delayed follow-up commands after a tap; it is created in initView, so it posts
	 * to the main thread.
	 */
	private Handler mTimerHandler;
	
	/**
	 * Mode code last read in onResume: 1 to 3 for a row, or 4 (the default when the key is absent)
	 * for none.
	 */
	private int selectMode;
	
	/**
	 * Set by a tap and cleared by that tap's last delayed command 200 ms later; while set,
	 * incoming 0xF6 frames leave the selection and the saved mode untouched.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_select);

		// Registered here and unregistered only in onDestroy, so frames keep updating preferences
		// and the rows while the activity is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);

		// initView must run first because initEvent uses mImage_back and mText_title, which
		// initView assigns.
		initView();
		initEvent();
	}

	/**
	 * Mirrors the connected flag in preferences; onResume reads it and the receiver writes it.
	 */
	private boolean isConnect;

	private void initView() {
		mBeginnerTv = (TextView) findViewById(R.id.tv_mode_begin);
		mInterTv = (TextView) findViewById(R.id.tv_mode_inter);
		mAdvancedTv = (TextView) findViewById(R.id.tv_mode_advanced);
		mImage_back = (ImageView) findViewById(R.id.top_back);
		mText_title = (TextView) findViewById(R.id.text_title);
		
		mTimerHandler = new Handler();
		
		preferences = MyApplication.preferences;
		// One editor is reused by the receiver and the click handler; every write is followed by
		// commit, which stores synchronously.
		mEditor = preferences.edit();
		
		setTypeFace();
	}

	private Typeface typeFace;
	
	private void setTypeFace() {
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/quarkstorm.ttf");
		((TextView)findViewById(R.id.mode_beginner_title)).setTypeface(typeFace);
		((TextView)findViewById(R.id.mode_intemerdiate_title)).setTypeface(typeFace);
		((TextView)findViewById(R.id.mode_advanced_title)).setTypeface(typeFace);
	}

	private void initEvent() {
		findViewById(R.id.ll_beginner).setOnClickListener(this);
		findViewById(R.id.ll_intemerdiate).setOnClickListener(this);
		findViewById(R.id.ll_advanced).setOnClickListener(this);
		mImage_back.setOnClickListener(this);
		mText_title.setText(getText(R.string.mode_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so changes saved while the screen was hidden show up. For
		// example, connected with a stored mode of 2 sends message 2 and highlights intermediate;
		// not connected sends 4 and clears all rows.
		isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
		carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
		mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
		mBeginnerTv.setText(getText(R.string.mode_beginner));
		mInterTv.setText(getText(R.string.mode_intemerdiate));
		mAdvancedTv.setText(getText(R.string.mode_advanced));
		if (isConnect) {
			selectMode = preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 0x04);
			mHandler.sendEmptyMessage(selectMode);
		}else{
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Created during activity construction with no Looper argument, so it runs on the main thread.
	 * Codes outside 1 to 4 match no case and change nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x01:
				findViewById(R.id.ll_beginner).setSelected(true);
				findViewById(R.id.ll_intemerdiate).setSelected(false);
				findViewById(R.id.ll_advanced).setSelected(false);
				break;
			case 0x02:
				findViewById(R.id.ll_beginner).setSelected(false);
				findViewById(R.id.ll_intemerdiate).setSelected(true);
				findViewById(R.id.ll_advanced).setSelected(false);
				break;
			case 0x03:
				findViewById(R.id.ll_beginner).setSelected(false);
				findViewById(R.id.ll_intemerdiate).setSelected(false);
				findViewById(R.id.ll_advanced).setSelected(true);
				break;
			case 0x04:
				findViewById(R.id.ll_beginner).setSelected(false);
				findViewById(R.id.ll_intemerdiate).setSelected(false);
				findViewById(R.id.ll_advanced).setSelected(false);
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Bond state changes are only logged.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {

				case BluetoothDevice.BOND_BONDED:
					Log.e(TAG, "BluetoothDevice bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_NONE:
					Log.e(TAG, "BluetoothDevice not bonded");
					break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				// After a disconnect, the next onResume clears all highlights because the stored
				// flag is false.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Only ACTION_DATA_AVAILABLE sets the flag to true; connect and service discovery
				// leave it false.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				byte[] myByte = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.d("LFBluetooth_rawValue=", String.valueOf(myByte));
				// Frames of any other length still set the connected flag, but they are otherwise
				// ignored.
				if (myByte.length == 6) {
					int resultValues = myByte[0] & 0xFF;
					int resultValuesEnd = myByte[5] & 0xFF;
					// frame is AA <cmd> <a> <b> <x> BB
					if (resultValues == 0xaa && resultValuesEnd == 0xbb) {
						isConnect = true;
						int resultValue = myByte[1] & 0xFF;
						int resultValueA = myByte[2] & 0xFF;
						int resultValueB = myByte[3] & 0xFF;
						byte[] raw = { myByte[2], myByte[3] };
						// Bytes 2 and 3 read as a big-endian 16-bit number that is only logged;
						// for example, 0x01, 0x2C gives 300.
						int value = (raw[0] & 0xFF) << 8 | (raw[1] & 0xFF);
						Log.d("value=", String.valueOf(value));
						// Padded to two hex digits so the fixed substrings below always find both
						// nibbles; for example, 0x5 becomes "05".
						String resultValueAi = Integer.toHexString(resultValueA);
						if (resultValueAi.length() < 2) {
							resultValueAi = "0" + resultValueAi;
						}
						Log.d("resultValueAi==", resultValueAi);
						switch (resultValue) {
						case 0xF6:
							String resultValueBi = Integer.toHexString(resultValueB);
							if (resultValueBi.length() < 2) {
								resultValueBi = "0" + resultValueBi;
							}
							Log.i("resultValueBi==", resultValueBi);
							// ib is the low nibble of byte 2, and ic and id are the high and low
							// nibbles of byte 3; ic and id are only logged. For example, byte 2 =
							// 0x13 gives "13", then "3", so ib = 3.
							String mode_value = resultValueAi.substring(1, 2);
							String icValue = resultValueBi.substring(0, 1);
							String idValue = resultValueBi.substring(1, 2);
							int ib = Integer.parseInt(mode_value, 16);
							int ic = Integer.parseInt(icValue, 16);
							int id = Integer.parseInt(idValue, 16);
							Log.i("mode_value==", "  ib==" + ib + "  ic==" + ic + "  id==" + id);
							
							if (!isClick) {
								// ib 0 to 1 maps to beginner, 2 to 3 to intermediate, and 4 to 15
								// to advanced; ib = 3 therefore selects code 0x02.
								if (ib <= 1) {
									mHandler.sendEmptyMessage(0x01);
									mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x01);
									mEditor.commit();
								}else if (ib <= 3) {
									mHandler.sendEmptyMessage(0x02);
									mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x02);
									mEditor.commit();
								}else {
									mHandler.sendEmptyMessage(0x03);
									mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x03);
									mEditor.commit();
								}
								
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.ll_beginner:
			isClick = true;
			// mode command first, then the two follow-up settings 100 ms apart
			LFBluetootService.getInstent().sendHexString("AA5F0109BB");
			// Both runnables are timed from this tap, so the three commands go out at about 0, 100
			// and 200 ms in that order.
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA6F0809BB");
				}
			}, 100);
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA7F0507BB");
					// Clearing the flag after the last command lets device frames drive the
					// selection again.
					isClick = false;
				}
			}, 200);
			// The row and the saved mode change at once, without waiting for the device to report
			// back.
			mHandler.sendEmptyMessage(0x01);
			mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x01);
			mEditor.commit();
			break;
		case R.id.ll_intemerdiate:
			isClick = true;
			// Intermediate and advanced send the same two follow-up strings; only this first
			// command differs between them.
			LFBluetootService.getInstent().sendHexString("AA5F0308BB");
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA6F0F06BB");
				}
			}, 100);
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA7F0A07BB");
					isClick = false;
				}
			}, 200);
			mHandler.sendEmptyMessage(0x02);
			mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x02);
			mEditor.commit();
			break;
		case R.id.ll_advanced:
			isClick = true;
			LFBluetootService.getInstent().sendHexString("AA5F0409BB");
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA6F0F06BB");
				}
			}, 100);
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA7F0A07BB");
					isClick = false;
				}
			}, 200);
			mHandler.sendEmptyMessage(0x03);
			mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 0x03);
			mEditor.commit();
			break;
		}
	}
}
