/*
 * Runs a riding challenge in one of two modes chosen by the stored challenge style: a 30-second
 * run scored by distance, or a 100-meter run scored by time. The result is posted to a web
 * service. Speed arrives as Bluetooth broadcasts from LFBluetootService, and the receiver parses
 * them into currentSpeed. A tap on the start area launches a Timer that posts a message every 10
 * ms, and the handler adds 0.01 s plus the distance covered at the current speed, refreshes the
 * labels and ends the run once the mode's target is reached. The click handler, the tick handler,
 * the reset dialog and the Volley callbacks share isStart, isChallenge and the counters, and while
 * isChallenge is set the back and ranking buttons are blocked.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves the back, info and start views, telling them apart by view id.
 */
public class ShortChallengeActivity extends Activity implements
		OnClickListener {

	private static String TAG = "ShortChallengeActivity";

	private TextView mTitle, mBtnTv, mCircleDistanceTv, mCircleTimeTv, mBoxTimeTv, mBoxDistanceTv;
	private SharedPreferences preferences;
	private String challengeStyle, challengeType;

	/**
	 * Gates the debug logging calls throughout the class.
	 */
	private final static boolean D = true;
	private int  valueL;
	private boolean isFeiShen = false;
	/**
	 * Written by the broadcast receiver from the latest speed packet and read on every timer tick,
	 * so distance always uses the most recent reading.
	 */
	private double currentSpeed;
	/**
	 * True while idle and false while a run is counting; the tick handler ignores messages
	 * whenever it is true.
	 */
	private boolean isStart = true;
	private boolean isConnect = false;
	/**
	 * Set when a run starts and cleared by the reset dialog, when no network is available, and in
	 * the upload callbacks; while set, back and info do nothing but warn.
	 */
	private boolean isChallenge = false;

	private String myTime, myDistance;
	private String str;
	private String cId;
	private String token;
	private Editor editor;
	private long timeStart;
	private Timer challengeTime;
	private TimerTask challengeTimeTask;
	/**
	 * current_time counts seconds as ticks times 0.01, ss accumulates distance, and num scales the
	 * displayed distance and stays 1 here.
	 */
	private double current_time = 0, ss = 0, num = 1;
	/**
	 * Copy of current_time that the click handler compares against the 30-second target.
	 */
	private double timeValue;
	private String mUnit;
	private int TIME = 1000;
	/**
	 * Kept as a field so the anonymous request's getParams can return it; rebuilt on every upload.
	 */
	private Map<String, String> mapShort;

	/**
	 * Created along with the activity, so handleMessage runs on the main thread and can touch
	 * views that the Timer thread cannot.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// Ticks already queued before the Timer was cancelled still arrive, and this check
				// drops them.
				if (isStart) break;
				current_time = current_time + 0.01;
				timeValue = current_time;
				// A speed of 18.0 adds 18 / 36 / 10 = 0.05 per tick, which is 5.0 per 100 ticks
				// (one counted second), so 100 m takes 20 s.
				ss = ss + currentSpeed / 36.0 / 10.0;
				mBoxTimeTv.setText(String.format("%.1f", current_time) + "s");
				mCircleTimeTv.setText(String.format("%.1f", current_time) + "s");					
				// The circle label's text is what postChallengeResult later sends as the 30-second
				// score.
				mCircleDistanceTv.setText("" + String.format("%.1f", ss * num));
				mBoxDistanceTv.setText(String.format("%.1f", ss * num) + "m");
				myTime = String.format("%.1f", current_time);			
				// Once the mode's target is met, the run stops, the button returns to its start
				// label and the result is uploaded; without a network the result is dropped and
				// isChallenge is cleared so navigation unlocks.
				if (challengeStyle.equals("01")) {
					if (current_time >= 30) {
						mBtnTv.setText(getText(R.string.start));
                        isStart = true;
                        if (challengeTime != null) {
                            challengeTime.cancel();
                        }
                        if (challengeTimeTask != null) {
                            challengeTimeTask.cancel();
                        }
                        if (DensityUtil.isNetworkAvailable(ShortChallengeActivity.this)) {
                            postChallengeResult();
                        } else {
                            isChallenge = false;
                            Toast.makeText(ShortChallengeActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                        }
					}
				} else if (challengeStyle.equals("02")) {
					// The run ends at 99.9 rather than 100, and the box label is then forced to
					// read 100.0 m.
					if (ss >= 99.9) {
						mBoxDistanceTv.setText("100.0 m");
						mBtnTv.setText(getText(R.string.sports_start));
                        isStart = true;
                        if (challengeTime != null) {
                            challengeTime.cancel();
                        }
                        if (challengeTimeTask != null) {
                            challengeTimeTask.cancel();
                        }
                        if (DensityUtil.isNetworkAvailable(ShortChallengeActivity.this)) {
                            postChallengeResult();
                        } else {
                            isChallenge = false;
                            Toast.makeText(ShortChallengeActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                        }
					}
				}
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shout_challange);
		MyApplication.addActivity(this);		
		// The receiver registered here is unregistered in onDestroy.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter
				.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, intentFilter);
		// Both must run before onResume, which reads preferences and writes to these views.
		initView();
		initEvent();
	}

	private void initView() {
		ImageView topInfoImg = (ImageView) findViewById(R.id.top_info);
		topInfoImg.setImageResource(R.mipmap.ranking_info_logo);

		mTitle = (TextView) findViewById(R.id.text_title);
		mCircleDistanceTv = (TextView) findViewById(R.id.circle_distance_tv);
		mBoxTimeTv = (TextView) findViewById(R.id.box_time_tv);
		mCircleTimeTv = (TextView) findViewById(R.id.circle_time_tv);
		mBoxDistanceTv = (TextView) findViewById(R.id.box_distance_tv);
		mBtnTv = (TextView) findViewById(R.id.short_challenge_tv);
	}

	private void initEvent() {
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_info).setOnClickListener(this);
		findViewById(R.id.short_challenge_ll).setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		// Read on every resume so a style chosen elsewhere takes effect on return; any value other
		// than "01" or "02" leaves challengeType unset and the views as they were.
		challengeStyle = preferences.getString("challenge_style", "01");
		cId = preferences.getString("CID", "");
        token = preferences.getString("token", "");
		// Each mode shows its score prominently in the circle and its limit in the box: distance
		// for "01", time for "02".
		if (challengeStyle.equals("01")) {
			challengeType = "challenge time";
			mTitle.setText(getText(R.string.challenge_style_30s));
			findViewById(R.id.circle_distance_ll).setVisibility(View.VISIBLE);
			mBoxTimeTv.setVisibility(View.VISIBLE);
			mCircleTimeTv.setVisibility(View.GONE);
			mBoxDistanceTv.setVisibility(View.GONE);
		} else if (challengeStyle.equals("02")) {
			challengeType = "challenge distance";
			mTitle.setText(getText(R.string.challenge_style_100m));
			findViewById(R.id.circle_distance_ll).setVisibility(View.GONE);
			mBoxTimeTv.setVisibility(View.GONE);
			mCircleTimeTv.setVisibility(View.VISIBLE);
			mBoxDistanceTv.setVisibility(View.VISIBLE);
		}
		super.onResume();
		mUnit = preferences.getString(
				Constants.PREFERENCES_PREFERENCE_UNIT, "MPH");
		mCircleDistanceTv.setText("0.0");
		mBoxDistanceTv.setText("0.0 m");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// Back is ignored during a run and until its upload finishes.
			if (!isChallenge) {
				finish();
			}
			break;
		case R.id.short_challenge_ll:
			// When idle, a tap starts counting. While running, a tap below the target only offers
			// the reset dialog, and the run continues unless the user confirms.
			if (isStart) {
				isStart = false;
				mBtnTv.setText(getText(R.string.pause));
				isChallenge = true;
				startTimeChallenge();
			} else {
				if (D) {
					Log.i("timeValue==", timeValue + "  ss==" + ss);
				}
				if (challengeStyle.equals("01")) {
					if (timeValue < 30) {
						showTryAgainDialog();
					}
				} else {
					if (ss < 100) {
						showTryAgainDialog();
					}
				}
			}
			break;
		case R.id.top_info:
			// Outside a run, this opens the ranking screen with CLEAR_TOP and closes this one.
			if (!isChallenge) {
				startActivity(new Intent(ShortChallengeActivity.this,
						RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				Toast.makeText(ShortChallengeActivity.this, "Challenge in progress!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

  	// Submitting short challenge results to the website database
	private void  postChallengeResult()  {
        String url = "https://www.sample-app.example/Model/challenge.php";
        final String method = "saveChallengeTime";
        mapShort = new HashMap<>();
		mapShort.put("token", token);
		mapShort.put("cid", cId);
		mapShort.put("challengeType", challengeType);
        String challengeScore;
		// The 30-second mode sends the displayed distance, and the 100-meter mode sends the
		// elapsed seconds with one decimal, for example 21.4.
		if (challengeStyle.equals("01")) {
			challengeScore = mCircleDistanceTv.getText().toString().trim();
		} else {
			challengeScore = String.format("%.1f", current_time);
		}
		mapShort.put("challengeScore", challengeScore);
        mapShort.put("method",method);
        if(D){Log.i("challengeScore_a====",challengeType+"  challengeScore=="+challengeScore);}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
                if(D){Log.i("challengeScore_s====",response);}
				try {
					JSONObject json = new JSONObject(response);
					// Status "0" means the score was saved. Any other status shows the server's
					// "error" text, and a missing field throws JSONException, which is only
					// printed.
					if (json.getString("status").equals("0")) {
						isChallenge = false;
						if (challengeStyle.equals("01")) {
							Toast.makeText(ShortChallengeActivity.this, "30 seconds challenge save successful!", Toast.LENGTH_SHORT).show();
						} else {
                            Toast.makeText(ShortChallengeActivity.this, "100 meters challenge save successful!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
						isChallenge = false;
						Toast.makeText(ShortChallengeActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server failures also clear isChallenge, so the user is never locked
				// out after a failed upload.
				isChallenge = false;
				Toast.makeText(ShortChallengeActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
                return mapShort;
			}
		};
		VolleySingleton.getVolleySingleton(ShortChallengeActivity.this).addToRequestQueue(stringRequest);
	}

	/**
	 * Cancel only closes the dialog and leaves the timer running. Confirm zeroes the counters and
	 * labels, stops the timer and returns to the idle state.
	 */
	private void showTryAgainDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm,
				null);
		dialog.setContentView(dialogView);
		TextView infoTv = ((TextView) dialog.findViewById(R.id.tv_speed_value));
		infoTv.setText(getText(R.string.stop_info));
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						current_time = 0;
						timeValue = 0;
						ss = 0;
						mBoxTimeTv.setText("0.0s");
						mCircleTimeTv.setText("0.0s");
						mCircleDistanceTv.setText("0.0");
						mBoxDistanceTv.setText("0.0 m");
						isChallenge = false;
						mBtnTv.setText(getText(R.string.start));
						isStart = true;
						if (challengeTime != null) {
							challengeTime.cancel();
						}
						if (challengeTimeTask != null) {
							challengeTimeTask.cancel();
						}
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false); // Touching outside does not cancel
		dialog.show();
	}

	/**
	 * Cancelling the Timer here discards its task, so no more ticks are posted after the activity
	 * is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (challengeTime != null) challengeTime.cancel();
	}

	// According to time to calculate mileage
	private void startTimeChallenge() {
		current_time = 0;
		timeValue = 0;
		ss = 0;
		// Whole seconds since the epoch, used only in the log line below.
		timeStart = (long) (System.currentTimeMillis() / 1000.0);
		if (D) {
			Log.i("timeStart==", String.valueOf(timeStart));
		}
		// A new Timer is created for each run, because every path that ends a run (target reached
		// or reset confirmed) cancels the previous one.
		challengeTime = new Timer();
		challengeTimeTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(10);
			}
		};
		// No initial delay and a 10 ms period, so 100 ticks make one counted second of
		// current_time.
		challengeTime.schedule(challengeTimeTask, 0, 10);
	}

	/**
	 * Handles various events fired by the Service. ACTION_GATT_CONNECTED: connected to a GATT
	 * server. ACTION_GATT_DISCONNECTED: disconnected from a GATT server. ACTION_GATT_SERVICES_DISCOVERED: discovered
	 * GATT services. ACTION_DATA_AVAILABLE: received data from the device. This can be a result of read or
	 * notification operations.
	 */
	@SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Broadcast receivers registered without a handler run on the main thread, so currentSpeed
        // is written on the same thread that reads it.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // If the extra is absent this falls back to -1 and reaches the default branch.
                final int state = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        -1);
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

                    default:
                        break;
                }
            }
            // This chain is separate from the bond-state check above and is tested for every
            // action.
            if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);

                // Marked connected on any data broadcast, before the payload is validated.
                isConnect = true;
                // Only six-byte packets that begin with 0xaa and end with 0xbb are parsed;
                // anything else is ignored.
                if ((rawValue.length == 6) && ((rawValue[0] & 0x00ff) == 0xaa)
                        && ((rawValue[5] & 0x00ff) == 0xbb)) {

                    // Masking with 0x00ff reads the signed byte as an unsigned value from 0 to
                    // 255.
                    final int command = (rawValue[1] & 0x00ff);
                    int value = (rawValue[3] & 0x00ff);

                    int value1 = (rawValue[2] & 0x00ff);

                    final byte[] valuebytes = {rawValue[2],
                            rawValue[3]};
                    // Joins bytes 2 and 3 high byte first, so 0x01 and 0x2C give 300.
                    final int tempvalue = ((valuebytes[0] & 0x00FF) << 8)
                            | (valuebytes[1] & 0x00FF);

                    switch (command) {
                        // Only command 0xF1 updates the speed; other commands fall through
                        // unchanged.
                        case 0xF1:
                            if (value < 0) {
                                value = 0;
                            } else if (value > 200) {
                                value = 200;
                            }
                            // Clamped to 200, so speed ranges from 0.0 to 20.0; a byte value of
                            // 150 gives 15.0.
                            currentSpeed = value / 10.0;

                            break;
                    }
                }
            }
        }
    };
}
