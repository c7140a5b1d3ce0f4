/*
 * Runs an 11-item self-check screen for a Bluetooth device reached through the LFBluetootService
 * singleton. onResume sends a check command and fills resultList with the 11 result icons.
 * Pressing start sends a second command, clears goChecking and starts a 50 ms Timer whose ticks go
 * through mHandler to fill a progress circle. At 100% the handler sends the first command again,
 * stops the timer and sets goChecking back. The broadcast receiver records connection state in
 * preferences and turns each data reply into comma-separated text, which showCheckNiuNiu maps onto
 * the icons. While goChecking is false every reply clears the icons instead.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.view.SelfCheckCircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CheckInfoActivity";
	/**
	 * Always true, so every logging branch guarded by it runs.
	 */
	private static final boolean D = true;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mEditor;
	private TextView progressRate;

	private ImageView mItemIv1;
	private ImageView mItemIv2;
	private ImageView mItemIv3;
	private ImageView mItemIv4;
	private ImageView mItemIv5;
	private ImageView mItemIv6;
	private ImageView mItemIv7;
	private ImageView mItemIv8;
	private ImageView mItemIv9;
	private ImageView mItemIv10;
	private ImageView mItemIv11;

	private int byteValue;
	private String hexValue = "";
	/**
	 * Written by the receiver and read by showCheckNiuNiu; entries are separated by commas, with a
	 * trailing comma that split drops.
	 */
	private String resultText = "";

    private boolean isConnect;

	private String carStyle;

	private long timeStart;

	private SelfCheckCircleView selfCheckCircleView;
	private Animation operatingAnim;

	private List<ImageView> resultList;

	/**
	 * False only while the progress timer runs; it blocks a second start and makes the handler
	 * ignore late ticks.
	 */
	private boolean isIdle = true;
	/**
	 * True means incoming replies are parsed as results; false during a running check, when
	 * replies only clear the icons.
	 */
	private boolean goChecking = true;

	private Timer progressTimer; // 进度计时通过定时器Timer来完成
	private TimerTask progressTimerTask;

	private int progressPercent = 0;
	// Advances the self-check progress on each timer tick
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// One percent per 50 ms tick, so 100% is reached after about 5 seconds (100 × 50
				// ms). Ticks the timer queued before it was stopped at 100% are dropped.
				if (isIdle) break;
				progressPercent = progressPercent + 1;
				progressRate.setText(progressPercent + "%");
				selfCheckCircleView.setProgress(progressPercent);

				if (progressPercent <= 0) {
					findViewById(R.id.check_info_start).setSelected(false);
					((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
				} else if (progressPercent < 100) {
					((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.checking));
					findViewById(R.id.check_info_start).setSelected(true);
				} else if (progressPercent == 100) {
					LFBluetootService.getInstent().sendHexString("AA8F010ABB");// 自检发送到车上
					findViewById(R.id.check_info_start).setSelected(false);
					((TextView) findViewById(R.id.check_info_start)).setText(getText(R.string.check_info_start));
					stopTime();
					progressPercent = 0;
					isIdle = true;
					goChecking = true;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_check_info);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, intentFilter);
		initView();
		initEvent();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_info_title));
		
		preferences = MyApplication.preferences;
		mEditor = preferences.edit();
		
		progressRate = (TextView) findViewById(R.id.check_progress_rate);
		
		selfCheckCircleView = (SelfCheckCircleView) findViewById(R.id.self_check_circleView);
		
		mItemIv1 = (ImageView) findViewById(R.id.check_info_item01);
		mItemIv2 = (ImageView) findViewById(R.id.check_info_item02);
		mItemIv3 = (ImageView) findViewById(R.id.check_info_item03);
		mItemIv4 = (ImageView) findViewById(R.id.check_info_item04);
		mItemIv5 = (ImageView) findViewById(R.id.check_info_item05);
		mItemIv6 = (ImageView) findViewById(R.id.check_info_item06);
		mItemIv7 = (ImageView) findViewById(R.id.check_info_item07);
		mItemIv8 = (ImageView) findViewById(R.id.check_info_item08);
		mItemIv9 = (ImageView) findViewById(R.id.check_info_item09);
		mItemIv10 = (ImageView) findViewById(R.id.check_info_item10);
		mItemIv11 = (ImageView) findViewById(R.id.check_info_item11);
	}

	private void initEvent() {
		findViewById(R.id.top_back).setOnClickListener(this);
		resultList = new ArrayList<ImageView>();
		findViewById(R.id.check_info_start).setOnClickListener(this);
		progressRate.setText("0%");
		selfCheckCircleView.setProgress(0);
	}

	/**
	 * A linear interpolator keeps the rotation speed constant instead of easing at the start and
	 * end of each cycle.
	 */
	private void setXuanZhuan() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	private void startTime() {
		setXuanZhuan();
		// A null check guards the animation start; without an animation only the percentage and
		// circle show progress.
		if (operatingAnim != null) {
			findViewById(R.id.self_check_iv).startAnimation(operatingAnim);
		}
		timeStart = (long) (System.currentTimeMillis() / 1000.0);

		progressTimer = new Timer();
		progressTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};

		// No initial delay and a 50 ms period; each run only posts message 0, because views may
		// only be changed on the handler's thread.
		progressTimer.schedule(progressTimerTask, 0, 50);
	}

	/**
	 * Cancelling the Timer ends its thread; startTime builds a fresh Timer and task each time,
	 * since a cancelled Timer cannot be scheduled again.
	 */
	private void stopTime() {

		findViewById(R.id.self_check_iv).clearAnimation();

		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (progressTimerTask != null) {
			progressTimerTask.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // The stored car style defaults to "01" when none is saved.
        carStyle = MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");

		LFBluetootService.getInstent().sendHexString("AA8F010ABB");// 自检开始发送数据
		findViewById(R.id.check_info_item09_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.check_info_item09_view).setVisibility(View.VISIBLE);
		findViewById(R.id.check_info_item10_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.check_info_item10_view).setVisibility(View.VISIBLE);
		findViewById(R.id.check_info_item11_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.check_info_item11_view).setVisibility(View.VISIBLE);
		
		
		((TextView) findViewById(R.id.check_info_item01_tv)).setText(getText(R.string.check_info_item01));
		((TextView) findViewById(R.id.check_info_item02_tv)).setText(getText(R.string.check_info_item02));
		((TextView) findViewById(R.id.check_info_item03_tv)).setText(getText(R.string.check_info_item03));
		((TextView) findViewById(R.id.check_info_item04_tv)).setText(getText(R.string.check_info_item04));
		((TextView) findViewById(R.id.check_info_item05_tv)).setText(getText(R.string.check_info_item05));
		((TextView) findViewById(R.id.check_info_item06_tv)).setText(getText(R.string.check_info_item06));
		((TextView) findViewById(R.id.check_info_item07_tv)).setText(getText(R.string.check_info_item07));
		((TextView) findViewById(R.id.check_info_item08_tv)).setText(getText(R.string.check_info_item08));
		
		

		// Each resume appends the 11 views again, so the list grows; showCheckNiuNiu reads only
		// indexes 0 to 10, which stay items 1 to 11 from the first resume.
		resultList.add(mItemIv1);
		resultList.add(mItemIv2);
		resultList.add(mItemIv3);
		resultList.add(mItemIv4);
		resultList.add(mItemIv5);
		resultList.add(mItemIv6);
		resultList.add(mItemIv7);
		resultList.add(mItemIv8);
		resultList.add(mItemIv9);
		resultList.add(mItemIv10);
		resultList.add(mItemIv11);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver lives from creation until
		// destruction, not just while the screen is visible.
		unregisterReceiver(mReceiver);
	}

	// 蓝牙的广播接收器
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Bond changes are only logged; they do not touch the stored connection flag.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int BondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (BondState) {
				case BluetoothDevice.BOND_NONE:
					if (D)
						Log.e(TAG, "BluetoothDevice not bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					if (D)
						Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_BONDED:
					if (D)
						Log.e(TAG, "BluetoothDevice bonded");
					break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Service discovery also stores false, so the flag turns true only once the device
				// has actually sent data.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if (D)
					Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				if (goChecking) {
					// Byte 0 is skipped and each later byte becomes lowercase hex without a
					// leading zero: 0x00→"0", 0x01→"1", 0x10→"10". showCheckNiuNiu reads up to 11
					// entries; a shorter reply sets only the items it carries.
					if (rawValue.length > 6) {
						resultText = "";
						for (int i = 1; i < rawValue.length; i++) {
							byteValue = rawValue[i] & 0xFF;
							hexValue = Integer.toHexString(byteValue);
							Log.d(TAG, "a-------------" + hexValue);

							resultText += (hexValue + ",");
						}

						showCheckNiuNiu();

					} else {
						// A reply of 6 bytes or fewer becomes eleven "0" entries, so every item
						// shows check_ok.
						resultText = "";
				            for (int i = 0; i < 11; i++) {
				                String checkingValue = "00000000000";
				                char ch = checkingValue.charAt(i);
				                resultText += (ch + ",");
				            }

				            showCheckNiuNiu();
					}
				} else {
					resultText = "";

					// Eleven "2" entries match neither "0" nor "1", so while a check runs every
					// icon is set transparent until the reply after 100% arrives.
					String checkingValue = "22222222222";
					for (int i = 0; i < 11; i++) {

						char ch = checkingValue.charAt(i);
						resultText += (ch + ",");
					}

					showCheckNiuNiu();
				}

			}
		}
	};

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.check_info_start:
			
            // Only one check runs at a time: a second press while the timer is active shows a
            // toast and sends nothing.
            if (isIdle) {
                LFBluetootService.getInstent().sendHexString("AA8F000BBB");
                // Clearing goChecking before the timer starts makes replies during the check clear
                // the icons rather than show stale results.
                goChecking = false;
                isIdle = false;
                startTime();
            } else {
				DensityUtil.showToast(CheckInfoActivity.this, getText(R.string.check_info_checking).toString());
            }
			break;

		default:
			break;
		}
	}

	/**
	 * 奶牛版自检
	 */
	private void showCheckNiuNiu() {
		// Only the last character of each entry matters: "0" (also "10") shows check_ok, "1" shows
		// check_no, anything else clears the icon. Items past the last entry are left as they are.
		String[] info = resultText.split(",");
		Log.i("bbb==", resultText);
		// The bound on info.length keeps a short reply from indexing past the parsed entries.
		for (int i = 0; i < 11 && i < info.length; i++) {
			if (info[i].endsWith("0")) {
				resultList.get(i).setImageResource(R.mipmap.check_ok);
			} else if (info[i].endsWith("1")) {
				resultList.get(i).setImageResource(R.mipmap.check_no);
			} else {
				resultList.get(i).setImageResource(R.color.transparent);
			}
		}
	}

	/**
	 * 花豹版自检
	 */
	private void showCheckHuaBan() {
		// Covers only items 1 to 8 and, with no length bound, needs resultText to hold at least 8
		// entries and resultList at least 8 views.
		String[] info = resultText.split(",");
		Log.i("bbb==", resultText);
		for (int i = 0; i < 8; i++) {
			if (info[i].endsWith("0")) {
				resultList.get(i).setImageResource(R.mipmap.check_ok);
			} else if (info[i].endsWith("1")) {
				resultList.get(i).setImageResource(R.mipmap.check_no);
			} else {
				resultList.get(i).setImageResource(R.color.transparent);
			}
		}
	}
}
