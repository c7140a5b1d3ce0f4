/*
 * Runs the dashboard screen for a Bluetooth-connected board. It decodes notifications from
 * LFBluetootService into battery, speed, trip, odometer, current, temperature, mode, power-state
 * and light readouts, and turns taps into command strings sent back through the same service. A
 * broadcast receiver registered in onViewCreated and removed in onDestroy is the entry point for
 * incoming data, and it also sets isConnect. Alongside it, ReadThread watches isLogin, isConnect
 * and isSend and starts a 10 ms timer whose ticks, handled by mHandler, add up currentSpeed over
 * an 80 s window before postSpeedDistant uploads top speed and distance with Volley. isSend passes
 * control between these parts: it is cleared when a window starts and set again when the window
 * ends without an upload or when the upload answers.
 */
package com.zalrenia.glyboardcorse.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.DiscoverActivity;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private View rootView;
	private static final  boolean D = true;
	private static final String TAG = "VehicleFragment";
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Raw 16-bit value of the last 0xf3 frame, stored before any unit conversion.
	 */
	private int distant = 0;
	private int beforeDistant = 0;
	/**
	 * Speed as displayed: converted by ratioNum and capped at 20 (KPH) or 12 (other units) in the
	 * 0xf1 branch.
	 */
	private double statusSpeed = 0;
	/**
	 * Highest speed seen, in whole units of the raw value divided by 10. It only rises, and no
	 * code in this class resets it, so each upload sends the maximum since the fragment was
	 * created.
	 */
	private double topSpeed = 0;
	private String mUnit = "KPH";
	/**
	 * Multiplier applied to every distance and speed shown; onResume sets it to 1 for "KPH" and
	 * 0.6213712 for any other unit.
	 */
	private double ratioNum = 1;
	/**
	 * Set from the power-state nibble of 0xf6 frames: true for "1", false for "0", unchanged for
	 * other values.
	 */
	private boolean isStart = false;
	/**
	 * True while the 0xf6 power-state nibble is "3"; the standby and mode buttons refuse with a
	 * riding toast while it holds.
	 */
	private boolean isRing = false;
	private Timer windowTimer;
	private TimerTask windowTimerTask;
	/**
	 * Seconds elapsed in the current upload window, advanced by 0.01 per timer tick and reset to 0
	 * once it reaches 80.
	 */
	private double current_time = 0;
	/**
	 * Running distance sum for the current window, reset by startTime and read by
	 * postSpeedDistant.
	 */
	private double ss = 0;
	/**
	 * Raw speed value divided by 10, without unit conversion or capping, which is what the tick
	 * handler integrates.
	 */
	private double currentSpeed = 0;
	//每10ms累计一次行驶距离，满80s后上传
	private Handler mHandler = new Handler() {
		// Only message 10 does anything; the Timer in startTime sends it every 10 ms from its own
		// thread, so this handler does the accumulation on the thread whose looper it was built
		// with.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					current_time = current_time + 0.01;
					// Worked example: a 0xf1 byte of 180 gives currentSpeed 18.0, so each tick
					// adds 18 / 36 * 0.01 = 0.005; a full 80 s window of about 8000 ticks brings
					// ss to about 40.
					ss = ss + currentSpeed / 36 * 0.01;
					// At 80 s the timer is cancelled first, so the upload or the reset of isSend
					// below happens only once per window.
					if (current_time >= 80) {
						stopTime();
						current_time = 0;
						// A window with no movement (ss of 0) uploads nothing. If not logged in,
						// nothing is uploaded either. Both cases set isSend so ReadThread can open
						// the next window; on the upload path, the Volley callbacks set it
						// instead.
						if (ss > 0) {
							if (isLogin) {
								postSpeedDistant();
							} else {
								isSend = true;
							}
						} else {
							isSend = true;
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * JSON text built by postSpeedDistant and sent as the mileageArr form field.
	 */
	private String mileageArr;
	/**
	 * Form fields handed to Volley through the getParams override in postSpeedDistant.
	 */
	private HashMap<String, String> mapSpeedDistant;
	private String token;
	private String valueAi, valueBi;
	/**
	 * Display name sent with each upload; onResume loads it from preferences and checkCarStyle
	 * replaces it when a known device id arrives.
	 */
	private String carNumber;
	private String carStyle = "01";
	/**
	 * One-shot flag: set true in initEvent and onResume and cleared by the first data broadcast,
	 * which then asks the device for its id.
	 */
	private boolean isSendCarStyle = false;
	/**
	 * Main-screen handler for delayed work: re-enabling the standby button and hiding the status
	 * panel.
	 */
	private Handler mTimerHandler;
	private RelativeLayout statusView;
	private ImageView mBluetoothIv, mSettingIv, mImageDial, mPinIv, mBatteryIv, mModeIv, mEnjoyIv, mLightIv;
	private TextView mODOStyleTv, mODOTv, mTRIPStyleTv, mTRIPTv, mSpeedTv, mSpeedStyleTv, mStandbyTv, mModeTv;
	private TextView mStatusSpeed,mStatusBattery,mStatusODO,mStatusTrip,mStatusTemp,mStatusCurrent;
	private SharedPreferences preference;
	private SharedPreferences.Editor mEditor;
	private ValueAnimator indicatorAnimator;
	private boolean click;
	private float curTranslationX;
	private Context mContext;
	private TextView enjoyOk;
	private boolean checkSound;
	/**
	 * Y positions of the last touch down and up on the main layout, compared to detect an upward
	 * swipe.
	 */
	private float mYDown, mYUp;

	/**
	 * Filled in initEvent and read by showEnjoyDialog to pick margins.
	 */
	private int dialHeight,dialWidth,screenHeight,screenWidth;
	private ViewGroup.LayoutParams layoutParams;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so those two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		getActivity().registerReceiver(mReceiver, filter);

		// initView must run first, because initEvent reads preference and the views that initView
		// looks up.
		initView();
		initEvent();
		//启动检测上传条件的线程
		ReadThread.start();
	}

	private void initView(){
		preference = MyApplication.preferences;
		mEditor = preference.edit();
		//设置是否发送数据
		isSend = true;
		mContext = getContext();
		statusView = (RelativeLayout) rootView.findViewById(R.id.status_bg);
		mBluetoothIv = (ImageView) rootView.findViewById(R.id.vehicle_bluetooth);
		mSettingIv = (ImageView) rootView.findViewById(R.id.vehicle_setting);
		mImageDial = (ImageView) rootView.findViewById(R.id.vehicle_dial);
		mPinIv = (ImageView) rootView.findViewById(R.id.vehicle_pin);
		mBatteryIv = (ImageView) rootView.findViewById(R.id.vehicle_battery);
		mModeIv = (ImageView) rootView.findViewById(R.id.vehicle_mode_iv);
		mModeTv = (TextView) rootView.findViewById(R.id.vehicle_mode_tv);
		mStandbyTv = (TextView) rootView.findViewById(R.id.vehicle_standby);
		mLightIv = (ImageView) rootView.findViewById(R.id.vehicle_light);
		mODOStyleTv = (TextView) rootView.findViewById(R.id.vehicle_odo_style);
		mODOTv = (TextView) rootView.findViewById(R.id.vehicle_odo);
		mTRIPStyleTv = (TextView) rootView.findViewById(R.id.vehicle_trip_style);
		mTRIPTv = (TextView) rootView.findViewById(R.id.vehicle_trip);
		mSpeedTv = (TextView) rootView.findViewById(R.id.vehicle_speed);
		mSpeedStyleTv = (TextView) rootView.findViewById(R.id.vehicle_speed_style);
		mStatusSpeed = (TextView) rootView.findViewById(R.id.status_speed);
		mStatusBattery = (TextView) rootView.findViewById(R.id.status_battery);
		mStatusODO = (TextView) rootView.findViewById(R.id.status_odo);
		mStatusTrip = (TextView) rootView.findViewById(R.id.status_trip);
		mStatusTemp = (TextView) rootView.findViewById(R.id.status_temp);
		mStatusCurrent = (TextView) rootView.findViewById(R.id.status_current);

		setTypeFace();

	}

	private void setTypeFace(){
		// The font is loaded from assets on each call and shared by all the dashboard texts below.
		typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/quarkstorm.ttf");
		mODOStyleTv.setTypeface(typeFace);
		mODOTv.setTypeface(typeFace);
		mTRIPStyleTv.setTypeface(typeFace);
		mTRIPTv.setTypeface(typeFace);
		mSpeedTv.setTypeface(typeFace);
		mSpeedStyleTv.setTypeface(typeFace);
		TextView modeTv = (TextView) rootView.findViewById(R.id.vehicle_mode_tv);
		modeTv.setTypeface(typeFace);
		TextView batteryTv =(TextView) rootView.findViewById(R.id.vehicle_battery_tv);
		batteryTv.setTypeface(typeFace);
		TextView standbyTv = (TextView) rootView.findViewById(R.id.vehicle_standby);
		standbyTv.setTypeface(typeFace);
		TextView modeButtonTv = (TextView) rootView.findViewById(R.id.vehicle_mode);
		modeButtonTv.setTypeface(typeFace);
	}

	private void initEvent(){
		// Login and light state come from preferences so the screen matches the last known state
		// before any device data arrives.
		isLogin = preference.getBoolean("isLogin", false);
		isNormalLight = preference.getBoolean("isNormalLight", true);
		// Icon choice matches the 0xf7 handling: isNormalLight true shows the "off" image.
		if(isNormalLight){
			mLightIv.setImageResource(R.mipmap.vehicle_light_off);
		}else {
			mLightIv.setImageResource(R.mipmap.vehicle_light_on);
		}

		isSendCarStyle = true;
		mBluetoothIv.setOnClickListener(this);
		mSettingIv.setOnClickListener(this);
		rootView.findViewById(R.id.vehicle_mode).setOnClickListener(this);
		rootView.findViewById(R.id.vehicle_light).setOnClickListener(this);
		rootView.findViewById(R.id.vehicle_voice).setOnClickListener(this);
		rootView.findViewById(R.id.vehicle_sound).setOnClickListener(this);
		mStandbyTv.setOnClickListener(this);
		rootView.findViewById(R.id.vehicle_enjoy).setOnClickListener(this);
		// Six icons indexed by the battery thresholds in the 0xf1 branch (10, 20, 40, 60, 80, 100
		// %).
		batteryIconArray = new int[]{
				R.mipmap.vehicle_battery0, R.mipmap.vehicle_battery1,R.mipmap.vehicle_battery2,
				R.mipmap.vehicle_battery3,R.mipmap.vehicle_battery4,R.mipmap.vehicle_battery5};
		// The panel's starting X translation is kept and later used as the resting translationY
		// value in showStatusDialog.
		curTranslationX = statusView.getTranslationX();
		mTimerHandler = new Handler();
		//获取view的高度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Layout has not run yet, so an UNSPECIFIED measure is used to get the dial's intrinsic
		// size. showEnjoyDialog reads the result as dialWidth.
		mImageDial.measure(w, h);
		// These sizes come from the unspecified measure above, which returns the drawable's
		// natural size rather than its laid-out size.
		dialHeight = mImageDial.getMeasuredHeight();
		dialWidth = mImageDial.getMeasuredWidth();
		Log.i("vehicle_width==", dialWidth+"  vehicle_height=="+dialHeight);

		//获取屏幕大小
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// Screen size in pixels, compared against fixed sizes in showEnjoyDialog.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		Log.i("width01==", screenWidth+"  height01== "+screenHeight);
		//设置可滑动的布局
		rootView.findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The listener returns true for every event, including ACTION_DOWN; without that,
				// the view would not receive the matching ACTION_UP.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mYDown = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// Y grows downward, so an upward swipe makes mYDown - mYUp positive: a
						// press at 1200 and release at 850 gives 350, which passes the 300
						// threshold.
						mYUp = event.getY();
						Log.i("mYUp-mYDown== ", String.valueOf(mYDown-mYUp));

						//上滑超过300像素时显示状态面板
						if(mYDown-mYUp>300){
							showStatusDialog();
						}

						break;
				}
				//消费该触摸事件
				return true;
			}
		});
		// The zeroed readouts are shown until the first status frames arrive.
		showDefaultView();
	}

	/**
	 * Resets every readout to zero; called at start-up and whenever the receiver reports a
	 * disconnect or service discovery.
	 */
	private void showDefaultView(){
		mBatteryIv.setImageResource(R.mipmap.vehicle_battery0);
		if (mUnit.equals("KPH")){
			mODOTv.setText("0.0km");
			mTRIPTv.setText("0.0km");
		}else{
			mODOTv.setText("0.0miles");
			mTRIPTv.setText("0.0miles");
		}
		mSpeedTv.setText("0.0");
		// -180 degrees is the needle angle for speed 0 in the mapping used by the 0xf1 branch.
		setSpeedValue(-180);
		mStandbyTv.setSelected(false);
		mStandbyTv.setText(getText(R.string.vehicle_standby));
		mStatusSpeed.setText("0.0");
		mStatusBattery.setText("0%");
		mStatusODO.setText("0.0");
		mStatusTrip.setText("0.0");
		mStatusTemp.setText("0℃");
		mStatusCurrent.setText("0A");
		TextView batteryTv =(TextView) rootView.findViewById(R.id.vehicle_battery_tv);
		batteryTv.setText("0%");
	}
	@Override
	public void onResume() {
		super.onResume();
		isSendCarStyle = true;
		checkSound = true;
		isLogin = preference.getBoolean("isLogin", false);
		ignitionOn = preference.getBoolean("ignition_on", false);
		if (LFBluetootService.getInstent() != null) {
		}
		// Defaults to 1 (beginner) when no mode has been saved yet.
		modeStyle = preference.getInt(Constants.PREFERENCES_SELECT_MODE,1);
		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,"KPH");
		carNumber = preference.getString("carNumber","Glyboard Corse");
		setSpeedValue(-180);
		// Any unit string other than "KPH" is treated as miles, in this method and in the
		// receiver.
		if (mUnit.equals("KPH")){
			ratioNum = 1;
			mSpeedStyleTv.setText("km/h");
			mODOTv.setText("0.0km");
			mTRIPTv.setText("0.0km");
			mImageDial.setImageResource(R.mipmap.vehicle_dial);
			TextView speedStyleTv = (TextView) rootView.findViewById(R.id.status_speed_style);
			speedStyleTv.setText(getText(R.string.vehicle_speed_km));
			TextView odoStyleTv = (TextView) rootView.findViewById(R.id.status_odo_style);
			odoStyleTv.setText("km");
			TextView tripStyleTv =(TextView) rootView.findViewById(R.id.status_trip_style);
			tripStyleTv.setText("km");

		}else {
			// Kilometres-to-miles factor; for example, a raw trip value of 300 shows 30.0km in KPH
			// and 18.6miles otherwise.
			ratioNum = 0.6213712;
			mSpeedStyleTv.setText("mph");
			mODOTv.setText("0.0miles");
			mTRIPTv.setText("0.0miles");
			mImageDial.setImageResource(R.mipmap.vehicle_dial_mph);
			TextView speedStyleTv = (TextView) rootView.findViewById(R.id.status_speed_style);
			speedStyleTv.setText(getText(R.string.vehicle_speed_mph));
			TextView odoStyleTv = (TextView) rootView.findViewById(R.id.status_odo_style);
			odoStyleTv.setText("miles");
			TextView tripStyleTv =(TextView) rootView.findViewById(R.id.status_trip_style);
			tripStyleTv.setText("miles");
		}
		// Any stored mode other than 1 or 2 shows the advanced icon and title.
		if(modeStyle==1){
			mModeIv.setImageResource(R.mipmap.vehicle_mode_beginner);
			mModeTv.setText(getText(R.string.mode_beginner_title));
			mModeIv.setSelected(false);
		}else if(modeStyle==2) {
			mModeIv.setImageResource(R.mipmap.vehicle_mode_normal);
			mModeTv.setText(getText(R.string.mode_intemerdiate_title));
			mModeIv.setSelected(false);
		}else {
			mModeIv.setImageResource(R.mipmap.vehicle_mode_adv);
			mModeTv.setText(getText(R.string.mode_advanced_title));
			mModeIv.setSelected(false);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	//开始计时-- 计算距离
	private void startTime(){
		ss = 0;
		// Start of the window in whole seconds; it is only logged.
		timeStart  = (long) (System.currentTimeMillis()/1000.0);//秒
		Log.d("myTime_timeStart==", String.valueOf(timeStart));
		windowTimer = new Timer();
		windowTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(10);
			}
		};
		windowTimer.schedule(windowTimerTask, 0, 10);
	}
	//取消计时
	private void stopTime(){
		if (windowTimer != null){
			windowTimer.cancel();
		}
		if(windowTimerTask != null){
			windowTimerTask.cancel();
		}
	}

	//上传速度和里程
	private void postSpeedDistant(){
		//接口地址
		String url = "https://www.vehicle-app.example/App/Model/challenge.php";
		String method = "updateActivityInfo";
		// Login token from preferences, or an empty string if none is stored.
		token = preference.getString("token","");
		// Worked example: with topSpeed 18 and ss of 40 the payload is {"<epoch
		// seconds>":{"topSpeed":5.0,"distance":400.0}}, since 18 / 3.6 = 5.0 and 40 * 10 = 400
		// (give or take floating-point rounding of ss).
		mileageArr = "{\"" + String.valueOf(System.currentTimeMillis()/1000) + "\":{\"topSpeed\":"+topSpeed/3.6 + ",\"distance\":"+ss*10+"}}";
		//挑战最高速度和距离的POST 参数
		mapSpeedDistant = new HashMap<String, String>();
		mapSpeedDistant.put("token",token);
		mapSpeedDistant.put("mileageArr",mileageArr);
		mapSpeedDistant.put("carNumber",carNumber);
		mapSpeedDistant.put("method",method);
		Log.i("update_mileageArr==", "mileageArr=="+mileageArr+"  carNumber=="+carNumber+"  method=="+method);
		// A Volley POST sends the map returned by getParams as form fields.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("updateActivityInfo===", response);
						// Whatever the status, a parse failure or any other exception, isSend ends
						// true, and the error listener does the same, so every outcome lets
						// ReadThread start the next window.
						try {
							final JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							if (status.equals("0")){
								//上传成功
								isSend = true;
							}else {
								//上传失败
								isSend = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isSend = true;
						} catch (Exception e) {
							e.printStackTrace();
							isSend = true;
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("volleyerror", "erro2");
				isSend = true;
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return mapSpeedDistant;
			}
		};
		// Queued on the shared Volley queue; Volley delivers the listeners on the main thread.
		VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(
				stringRequest);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		ReadThread.interrupt();
		stopTime();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.vehicle_enjoy:
				showEnjoyDialog();
				break;
			case R.id.vehicle_light:
				// The local flag flips before the board confirms; a later 0xf7 frame overwrites it
				// and is the only place the light state is saved.
				if(isNormalLight){
					isNormalLight = false;
					//关闭普通氛围灯
					LFBluetootService.getInstent().sendHexString("AADF2008BB");
				}else {
					isNormalLight = true;
					//打开普通氛围灯
					LFBluetootService.getInstent().sendHexString("AADF1008BB");
				}
				break;
			case R.id.vehicle_voice:
				// The voice and sound buttons send their strings without checking the connection
				// state.
				LFBluetootService.getInstent().sendString("RDA+V1");
				break;
			case R.id.vehicle_sound:
				LFBluetootService.getInstent().sendString("RDA+V2");
				break;
			case R.id.vehicle_standby://未连接蓝牙 不可点击
				// Refused with a toast while disconnected or riding. isStart comes from the
				// power-state nibble of 0xf6 frames.
				if(isConnect && !isRing){
					//蓝牙已连接，可点击
					if(isStart){
						//孤独--->休眠
						if(ignitionOn){
							//点火开关已开 发送正常指令
							LFBluetootService.getInstent().sendHexString("AA0F000CBB");
						}else {
							//平衡 先停止
							mStandbyTv.setClickable(false);
							LFBluetootService.getInstent().sendHexString("AA0F000CBB");
							mTimerHandler.postDelayed(new Runnable() {
								public void run() {
								}
							}, 100);
							//5s后恢复
							mTimerHandler.postDelayed(new Runnable() {
								public void run() {
									mStandbyTv.setClickable(true);
								}
							}, 5000);
						}
					}else {
						//休眠--->孤独
						if(ignitionOn){
							//点火开关已开 发送正常指令
							LFBluetootService.getInstent().sendHexString("AA0F010BBB");
						}else {
							//平衡 先启动
							mStandbyTv.setClickable(false);
							LFBluetootService.getInstent().sendHexString("AA0F010BBB");
							// When starting with the ignition setting off, "RDA+V1" follows the
							// start command after 100 ms.
							mTimerHandler.postDelayed(new Runnable() {
								public void run() {
									LFBluetootService.getInstent().sendString("RDA+V1");
								}
							}, 100);
							//5s后恢复
							mTimerHandler.postDelayed(new Runnable() {
								public void run() {
									mStandbyTv.setClickable(true);
								}
							}, 5000);
						}
					}
				}else {
					// The riding message can only appear when connected, because reaching this
					// branch while connected means isRing is true.
					DensityUtil.showToast(getActivity(), getText(isConnect ? R.string.riding : R.string.disconnected).toString());
				}
				break;

			case R.id.vehicle_mode:
				// Mode selection needs a connection and a board that is not riding.
				if (isConnect){
					if (isRing){
						DensityUtil.showToast(getActivity(), getText(R.string.riding).toString());
					}else {
						startActivity(new Intent(getActivity(),ModeSelectActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}else {
					DensityUtil.showToast(getActivity(), getText(R.string.disconnected).toString());
				}

				break;
			case R.id.vehicle_bluetooth:
				//跳转扫描界面
				Intent serverIntent = new Intent(getActivity(), DiscoverActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1; the device picker is started for a result.
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				break;
			case R.id.vehicle_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
		}
	}

	/**
	 * True means the board reports the light as off; set by taps, preferences and 0xf7 frames.
	 */
	private boolean isNormalLight;
	private long timeStart;
	private String myTime;
	/**
	 * Polls the three flags in a loop until onDestroy interrupts it. It clears isSend before
	 * calling startTime, so only one 80 s window runs at a time. isSend becomes true again only
	 * when that window ends.
	 */
	Thread ReadThread = new Thread() {
		// The loop runs until interrupted. It clears isSend before calling startTime, so the next
		// pass cannot open a second window while one is running.
		public void run() {
			while (!isInterrupted()) {
				if (isLogin && isConnect && isSend) {
					isSend = false;
					startTime();
				}
			}
		}
	};
	/**
	 * Volatile because ReadThread reads these flags while the main thread, the tick handler and
	 * the Volley callbacks write them.
	 */
	private volatile boolean isSend,isLogin;

	/**
	 * Set true by any data broadcast and false on disconnect or service discovery, and saved to
	 * preferences each time.
	 */
	private volatile boolean isConnect = false;
	private Typeface typeFace;
	/**
	 * Ignition setting, read from preferences and updated from "RDA+VOL" replies.
	 */
	private boolean ignitionOn;
	private int modeStyle;
	private String speedValue;
	private int[] batteryIconArray;
	private String statusBattery;
	private String statusODO;
	private String statusTrip;
	private String statusTemp;
	private String statusCurrent;

	private void checkSoundValue(String soundValue){
		// Only the exact reply "RDA+VOL0" turns the setting on; any other reply containing
		// "RDA+VOL" turns it off. Either result is saved.
		if(soundValue.equals("RDA+VOL0")){
			//设置开关开
			ignitionOn = true;
		}else {
			ignitionOn = false;
		}
		mEditor.putBoolean("ignition_on", ignitionOn).commit();
	}

	private void checkCarStyle(String code_ok) {
		// Before comparing, the string goes through GBK and UTF-8 byte conversions in both
		// directions; if a charset is unsupported, only the stack trace is printed and the
		// previous string is kept.
		try {
			code_ok = new String(code_ok.getBytes("gbk"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			code_ok = new String(code_ok.getBytes("utf-8"),"gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Each recognised id sets a two-digit style code and a display name. An unrecognised id
		// leaves both unchanged, but they are still written back to preferences below.
		if(code_ok.equals("imoogoo-glb01")){
			carStyle = "02";
			carNumber = "GLYBOARD PRO";
		}else if(code_ok.equals("imoogoo-glb02")){
			carStyle = "03";
			carNumber = "GLYBOARD PRO2";
		}else if(code_ok.equals("imoogoo-glb03")){
			carStyle = "01";
			carNumber = "GLYBOARD EVO";
		}else if(code_ok.equals("HX2125")){
			carStyle = "04";
			carNumber = "WILDBOARD XL";
		}else if(code_ok.equals("lB-Gly01")){
			carStyle = "05";
			carNumber = "Glyboard Corse";
		}
		Log.i("code_ok_vehicle==", code_ok);
		mEditor.putString("carNumber", carNumber);
		mEditor.putString(Constants.PREFERENCES_CAR_STYLE, carStyle);
		mEditor.commit();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String code_ok = "";
			String action = intent.getAction();
			Log.i("Main_action=", action);
			// Bond-state changes are only logged and do not affect isConnect.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int bound = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bound) {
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
			}else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			}else if(LFBluetootService.ACTION_BLE_CODE_OK.equals(action)){
				Log.d(TAG, LFBluetootService.ACTION_BLE_CODE_OK);
			}else if (LFBluetootService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				// On disconnect the connection flag is saved as false and the readouts go back to
				// zero, which also stops ReadThread from opening new windows.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				showDefaultView();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				showDefaultView();

				Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				//连接标识
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);


				Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
				String rawV = SystemUtility.bytesToString(rawValue);
				Log.i("rawValue_rawV=", rawV);
				// At most one query is sent per data packet: the first packet after resume asks
				// for the device id, and a later one asks for the volume setting.
				if(isSendCarStyle){
					isSendCarStyle = false;
					LFBluetootService.getInstent().sendString("GETDEVID");
				}else if(checkSound){
					checkSound = false;
					//判断开关是否打开
					LFBluetootService.getInstent()
							.sendString("RDA+VOL?");
				}
				// The payload is read as text in the platform default charset so device-id replies
				// can be compared.
				code_ok = new String(rawValue);
				//判断车型是否正常
				if(code_ok.length()>10 || code_ok.equals("HX2125") || code_ok.equals("lB-Gly01")){
					checkCarStyle(code_ok);
				}
				//判断开关是否打开
				if(rawV.length()>7){
					if(rawV.contains("RDA+VOL")){
						checkSoundValue(rawV);
					}
				}
				// Status frames are exactly 6 bytes: 0xAA, a command byte, value bytes A and B,
				// one more byte (index 4, which is never read) and 0xBB.
				if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
					isConnect = true;
					//判断 获取 状态还是控制
					//状态 命令符 后面有两个数值
					int command = rawValue[1] & 0xFF;
					int valueA = rawValue[2] & 0xFF ;
					int valueB = rawValue[3] & 0xFF ;
					byte[] valueBytes = { rawValue[2], rawValue[3] };
					// A and B form a big-endian 16-bit value: A = 0x01 and B = 0x2C give 256 + 44
					// = 300.
					int value = ((valueBytes[0] & 0xFF) << 8) + (valueBytes[1] & 0xFF);
					Log.d("value=", String.valueOf(value));
					// Both bytes are zero-padded to two hex digits (0x0A becomes "0a"), so the
					// nibble substrings in the 0xf6 and 0xf7 branches always have a character to
					// read.
					valueAi = Integer.toHexString(valueA);
					if(valueAi.length()<2){
						valueAi = "0"+valueAi;
					}
					Log.d("resultValueAi==", valueAi);
					valueBi = Integer.toHexString(valueB);
					if(valueBi.length()<2){
						valueBi = "0"+valueBi;
					}
					Log.i("resultValueBi==", valueBi);
					switch (command) {
						case 0xf1:
							//速度和电量
							if(valueA<0){
								valueA = 0;
							}
							// After masking, valueA ranges from 0 to 255, so this cap is what
							// limits the battery to 100 %.
							if(valueA>100){
								valueA = 100;
							}
							Log.i("statusBatteryB==", String.valueOf(valueA));
							// Thresholds map the percentage to an icon: 35 fails the 10 and 20
							// checks and picks index 2 at the 40 check.
							if(valueA<=10){
								mBatteryIv.setImageResource(batteryIconArray[0]);
							}else if(valueA<=20){
								mBatteryIv.setImageResource(batteryIconArray[1]);
							}else if(valueA<=40){
								mBatteryIv.setImageResource(batteryIconArray[2]);
							}else if(valueA<=60){
								mBatteryIv.setImageResource(batteryIconArray[3]);
							}else if(valueA<=80){
								mBatteryIv.setImageResource(batteryIconArray[4]);
							}else if(valueA<=100){
								mBatteryIv.setImageResource(batteryIconArray[5]);
							}
							TextView batteryTv =(TextView) rootView.findViewById(R.id.vehicle_battery_tv);
							batteryTv.setText(valueA+" %");
							statusBattery = valueA+" %";
							Log.i("statusBattery==", statusBattery);
							mStatusBattery.setText(statusBattery);

							//速度范围为0-200
							if(valueB<0){
								valueB = 0;
							}
							if(valueB>200){
								valueB = 200;
							}
							// Worked example: B = 150 shows 15.0 in KPH and the needle turns to
							// -180 + 13 * 15 = 15 degrees. In miles it shows 150 * 0.6213712 / 10
							// = 9.3 and the needle goes to about 25 degrees. The caps put the
							// needle at 80 or 84 degrees.
							statusSpeed = valueB*ratioNum/10;
							if (mUnit.equals("KPH")){
								//设置最高速度20
								if(statusSpeed>20){
									statusSpeed = 20;
								}
							}else {
								if(statusSpeed>12){
									statusSpeed = 12;
								}
							}
							//记录最高速度
							if((valueB*1.0)/10>topSpeed){
								topSpeed = (int) (valueB/ 10.0);
							}
							// Unconverted and uncapped, so the distance window integrates the
							// board's own value even when the display is capped or in miles.
							currentSpeed = valueB/10.0;
							mStatusSpeed.setText(String.format("%.1f", statusSpeed));
							mSpeedTv.setText(String.format("%.1f", statusSpeed));
							Log.i("mSpeedTv==", String.format("%.1f", statusSpeed));
							if (mUnit.equals("KPH")){
								setSpeedValue((float) (-180+13*(statusSpeed)));
							}else {
								setSpeedValue((float) (-180+ 22 *(statusSpeed)));
							}
							break;
						case 0xf2:
							//单次里程
							statusTrip = String.format("%.1f", (value)*ratioNum/10);
							mStatusTrip.setText(statusTrip);
							if (mUnit.equals("KPH")){
								mTRIPTv.setText(String.format("%.1f", (value)*ratioNum/10) + "km");
							}else {
								mTRIPTv.setText(String.format("%.1f", (value)*ratioNum/10) + "miles");
							}

							break;
						case 0xf3:
							//总里程
							statusODO = String.format("%.1f", (value)*ratioNum/10);
							mStatusODO.setText(statusODO);

							if (mUnit.equals("KPH")){
								mODOTv.setText(String.format("%.1f", (value)*ratioNum/10) + "km");
							}else {
								mODOTv.setText(String.format("%.1f", (value)*ratioNum/10) + "miles");
							}
							distant = value;
							break;
						case 0xf5:
							//电流和温度
							statusCurrent = valueA+"A";
							statusTemp = valueB+"℃";
							mStatusTemp.setText(statusTemp);
							mStatusCurrent.setText(statusCurrent);

							Log.i("statusTemp==", valueA+"  mStatusCurrent"+valueB);
							break;
						case 0xf6:
							//模式（力度 灵敏度 速度）和开关机状态
							String resultForce = valueAi.substring(1, 2);
							String resultSensitivity = valueBi.substring(0,1);
							String resultMaxSpeed = valueBi.substring(1, 2);
							int force = Integer.parseInt(resultForce, 16);
							int sensitivity = Integer.parseInt(resultSensitivity, 16);
							int maxSpeed = Integer.parseInt(resultMaxSpeed, 16);
							// Force 0–1 saves mode 1 (beginner), 2–3 saves mode 2 (intermediate)
							// and anything higher saves mode 3 (advanced), so onResume shows the
							// same mode later.
							if (force < 2){
								mModeIv.setImageResource(R.mipmap.vehicle_mode_beginner);
								mModeTv.setText(getText(R.string.mode_beginner_title));
								//添加模式数据
								mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
								mEditor.commit();
							}else if(force < 4){
								mModeIv.setImageResource(R.mipmap.vehicle_mode_normal);
								mModeTv.setText(getText(R.string.mode_intemerdiate_title));
								//添加模式数据
								mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
								mEditor.commit();
							}else {
								mModeIv.setImageResource(R.mipmap.vehicle_mode_adv);
								mModeTv.setText(getText(R.string.mode_advanced_title));

								//添加模式数据
								mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
								mEditor.commit();
							}

							String kaiguanji = valueAi.substring(0, 1);
							Log.i("kaiguanjiValueBi==", valueAi+"  kaiguanji=="+kaiguanji);
							// High nibble of A: "0" shows standby, "1" shows running, and "3"
							// marks riding. With "3" the label and isStart keep their previous
							// values.
							if("0".equals(kaiguanji)){//待机
								mStandbyTv.setText(getText(R.string.vehicle_standby));
								mStandbyTv.setSelected(false);
								isStart = false;
							}else if("1".equals(kaiguanji)){//启动
								mStandbyTv.setText(getText(R.string.vehicle_stop));
								mStandbyTv.setSelected(true);
								isStart = true;
							}

							if(kaiguanji.equals("3")){
								isRing = true;
							}else {
								isRing = false;
							}
							break;
						case 0xf7:
							//灯光控制
							if(valueAi.substring(0, 1).equals("1")){
								//灭灯
								isNormalLight = true;
								mLightIv.setImageResource(R.mipmap.vehicle_light_off);
								mEditor.putBoolean("isNormalLight", isNormalLight).commit();
							}else if(valueAi.substring(0, 1).equals("2")){
								//亮灯
								isNormalLight = false;
								mLightIv.setImageResource(R.mipmap.vehicle_light_on);
								mEditor.putBoolean("isNormalLight", isNormalLight).commit();
							}
							break;
					}
				}
			}
		}
	};

	//加减速动画
	public void setSpeedValue(float value) {
		indicatorAnimator = ObjectAnimator.ofFloat(mPinIv, "rotation", value);
		indicatorAnimator.start();
	}

	private void showStatusDialog(){
		click = true;
		if (click){
			click = false;
			rootView.findViewById(R.id.status_bg).setVisibility(View.VISIBLE);
			// The panel slides up from 1000 px below over 800 ms. A tap on the panel reverses the
			// slide and sets it to GONE 500 ms later.
			ObjectAnimator animator = ObjectAnimator.ofFloat(statusView, "translationY",1000, curTranslationX);
			animator.setDuration(800);
			animator.start();
			rootView.findViewById(R.id.status_bg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(statusView, "translationY",curTranslationX, 1000);
					animator.setDuration(800);
					animator.start();
					mTimerHandler.postDelayed(new Runnable() {
						public void run() {
							rootView.findViewById(R.id.status_bg).setVisibility(View.GONE);
						}
					},500);
				}
			});
		}
	}

	/**
	 * Builds a bottom-anchored, full-width dialog. The margin blocks below run in order, so when
	 * several conditions hold the last one wins: a 1080×1920 screen with a dial up to 600 px wide
	 * ends with sports margins of (0, 220, 0, 0).
	 */
	private void showEnjoyDialog(){
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogView = inflater.inflate(R.layout.dialog_enjoy, null);

		// 更改dialog的参数
		final Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams lp = window.getAttributes();
		// 宽度铺满屏幕
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 高度自适应内容
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// The content view must be set before dialog.findViewById below can find the frames.
		dialog.setContentView(dialogView);
		enjoyOk  = (TextView) dialogView.findViewById(R.id.enjoy_ok);
		if(screenWidth<=500){
			FrameLayout sportsFl = (FrameLayout) dialog.findViewById(R.id.enjoy_sports_fl);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sportsFl.getLayoutParams();
			params.setMargins(0,105,10,0);
			sportsFl.setLayoutParams(params);
		}
		// dialWidth is the dial's measured width from initEvent, not the screen width.
		if(dialWidth<=600){
			FrameLayout sportsFl = (FrameLayout) dialog.findViewById(R.id.enjoy_sports_fl);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sportsFl.getLayoutParams();
			params.setMargins(20,110,10,0);
			sportsFl.setLayoutParams(params);
		}
		//测试需求分辨率
		if(screenWidth==1080 && screenHeight>=1900){
			FrameLayout sportsFl = (FrameLayout) dialog.findViewById(R.id.enjoy_sports_fl);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sportsFl.getLayoutParams();
			params.setMargins(0,220,0,0);
			sportsFl.setLayoutParams(params);

			FrameLayout voiceFl = (FrameLayout) dialog.findViewById(R.id.enjoy_voice);
			FrameLayout.LayoutParams voiceParams = (FrameLayout.LayoutParams) voiceFl.getLayoutParams();
			voiceParams.setMargins(0,350,0,0);
		    voiceFl.setLayoutParams(voiceParams);

			FrameLayout soundFl = (FrameLayout) dialog.findViewById(R.id.enjoy_sound_fl);
			FrameLayout.LayoutParams soundParams = (FrameLayout.LayoutParams) soundFl.getLayoutParams();
			soundParams.setMargins(0,160,40,0);
			soundFl.setLayoutParams(soundParams);
		}
        // Outside touches are ignored, so the OK button is the only in-dialog way to close it.
        dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		enjoyOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
	return false;
	}
}
