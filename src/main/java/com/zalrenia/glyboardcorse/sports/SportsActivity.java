/*
 * Runs a ride screen for a device that reports over Bluetooth: it shows live speed, battery,
 * distance and time, and draws a GPS track on a Google map while a ride runs. Three inputs feed
 * shared fields. mReceiver parses six-byte data frames into speed, battery and device distance. A
 * one-second Timer posts message 10 to mHandler, which counts ticks and integrates speed into ss.
 * mLocationListener sums the GPS path and records a fix every 10 m. Buttons move the ride through
 * start, pause, continue and finish using the isStart, isPause, isResume and isStartLocation
 * flags; saving copies the fields in turnToTrackHistory, stores them with save, uploads them with
 * post when logged in, and opens MotionRecordActivity.
 */
package com.zalrenia.glyboardcorse.sports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch, map-ready, location-source and Play services connection
 * listener, so those callbacks all arrive here. LocationManager fixes go to the separate
 * mLocationListener instead of the onLocationChanged method of this class.
 */
public class SportsActivity extends FragmentActivity implements OnClickListener, OnTouchListener,
        com.google.android.gms.maps.LocationSource.OnLocationChangedListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource {

    private static String TAG = "SportsActivity";
    private static final boolean D = true;

    private TextView mValue01, mValue02, mValue03, mValue04, mValue05, mValue06, mValue07, mValue12;
    private TextView mTextView_current_time, mTextView_miles;
    private TextView selectShowValue, selectTopSpeed, selectDistance, selectAvgSpeed, selectRemining, selectPower, selectTime;
    private TextView mSpeedValue, mTime;
    private ViewFlipper mViewFlipper, viewFlipper01;
    private ImageView mTopBack, mHistoryMemory;
    /**
     * sportsTopSpeed keeps the raw frame speed, which is ten times the shown value, so displays
     * divide it by 10. sportsBattery is the clamped percent 0..100. sportsAvgSpeed and
     * sportsDistance are refreshed only by command 243 frames during a ride.
     */
    private float sportsTopSpeed = 0, sportsAvgSpeed = 0, sportsDistance = 0, sportsBattery = 0;
    private Timer timer;
    private double avg_speed;
    private String sportsShowValue;
    private Typeface typeFace;
    private RelativeLayout sportsBottomTools;
    private FrameLayout flSportsStart, flSportsPause;
    private LinearLayout sportsContinueFinish, sportsReturnSave;
    /**
     * Largest raw speed received so far. It is only ever raised, and it is passed unscaled as
     * topSpeed to MotionRecordActivity and to save.
     */
    private int speedValue = 0;
    /**
     * isStart is true while a ride runs and isPause while it is paused. isResume is true while
     * paused, which stops fix recording and makes command 243 count the stretch as paused. isMap
     * marks the map overlay as shown. isConnect and isLogin are read once from preferences in
     * initEvent.
     */
    private boolean isStart = false, isPause = false, isLock = false, isResume = false,
            isMap = false, isConnect, isLogin;

    private GPSInfoService gpsinfoService = null;

    private ConnectivityManager cm;
    private NetworkInfo networkInfo;
    private boolean myConnected;

    /**
     * Unit factor applied to every shown distance and speed: 1 for km and 0.6213712 for miles. It
     * is set from the unit preference in onResume and again on each tick.
     */
    private double num = 1;
    /**
     * ss is the distance integrated from currentSpeed, one step per tick. currentSpeed is the
     * latest frame speed divided by 10.
     */
    private double ss, currentSpeed = 0.0;
    /**
     * Largest Location.getSpeed value seen at recorded fixes, in meters per second as Location
     * reports it; post sends it as topSpeed.
     */
    private double topSpeed;
    /**
     * Last position seen. The listener reads these as the previous point before overwriting them,
     * so they also serve as the start of each distance step.
     */
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;
    private float mSpeed = 0;
    private boolean isFirstIn = true, isStop = false;
    /**
     * oldDistance is the GPS path total at the last recorded fix. totalDistance is the
     * device-reported ride distance minus paused stretches, computed from command 243.
     */
    private double oldDistance = 0, totalDistance = 0;
    /**
     * Number of one-second ticks since the ride started. It is shown through
     * ChangeToHour.changeTomin and is the divisor for average speed.
     */
    private int current_time = 0;
    /**
     * time is a copy of current_time made at save time; post and save read it.
     */
    private long time, time1;
    String url;
    private TimerTask locationTask;

    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;

    private String token;
    private String email;
    private Bundle extras;
    private LatLng lalng, startLat;
    private Timer locationTime;
    /**
     * carStyle and unit are reloaded from preferences in onResume. A carStyle of "03" changes how
     * top speed and average speed are scaled.
     */
    private String location, carStyle = "01", unit;
    private double distance;

    /**
     * Form parameters for the latest upload; the Volley request returns this field from getParams.
     */
    Map<String, String> map;

    private LocationManager mLocationManager;

    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private LocationSource.OnLocationChangedListener mListener;
    private Location mLocation;
    private MarkerOptions markerOptions;
    /**
     * markerOptions and marker hold the last marker added by drawMarker.
     */
    private Marker marker;
    private PolylineOptions rectOptions;
    private Polyline polyline;
    /**
     * pointList and mLocationArray each grow by one entry per recorded fix. pointList feeds the
     * drawn route, and mLocationArray is turned into text by changeJsonToData for saving and
     * upload.
     */
    private List<LatLng> pointList;
    private JSONArray mLocationArray;
    private JSONObject mLocationObject;
    /**
     * Command 243 readings after scaling by num. v_start is the last reading before the ride
     * starts, and v_resume is the reading at the last unpaused frame. v_resume1 is the distance
     * covered in the current pause, v_resume_sum is the total of finished pauses, and v_end is the
     * latest reading.
     */
    double v_start = 0, v_resume = 0, v_resume1 = 0, v_resume_sum = 0, v_end = 0;

    /**
     * The handler is created on the thread that builds the activity, so every message is handled
     * on the main thread where views may be changed, including messages posted from Timer threads.
     * Messages 0 to 5 choose which value fills selectShowValue and which mValue view is visible;
     * message 10 is the once-a-second ride tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The unit is reread on every message, so a changed setting shows up on the next tick
            // without recreating the screen.
            preferences = MyApplication.preferences;
            unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 shows the integrated distance ss converted with num.
                    selectShowValue.setText(String.format("%.2f", ss * num));
                    mValue01.setVisibility(View.VISIBLE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH"))
                        mValue02.setText("miles");
                    else
                        mValue02.setText("km");
                    break;
                case 1:
                    // Car style 03 shows the raw top speed as it is, while other styles divide it
                    // by 10: a raw 125 shows as 125.00 or as 12.50.
                    if (carStyle.equals("03")) {
                        selectShowValue.setText(String.format("%.2f", sportsTopSpeed * num / 1));
                    } else {
                        selectShowValue.setText(String.format("%.2f", sportsTopSpeed * num / 10));
                    }
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.VISIBLE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH"))
                        mValue02.setText("MPH");
                    else
                        mValue02.setText("km/h");
                    break;
                case 2:
                    selectShowValue.setText(String.format("%.2f", sportsAvgSpeed * num));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.VISIBLE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH"))
                        mValue02.setText("MPH");
                    else
                        mValue02.setText("km/h");

                    break;
                case 3:
                    // Derived from the battery percent: with 50 % and km units this shows 12 * 1 *
                    // 50 * 0.01 = 6.00.
                    selectShowValue.setText(String.format("%.2f", 12 * num * sportsBattery * 0.01));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.VISIBLE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.GONE);
                    if (unit.equals("MPH"))
                        mValue02.setText("Miles");
                    else
                        mValue02.setText("km");
                    break;
                case 4:
                    // The float percent is shown as it is, for example 80.0.
                    selectShowValue.setText(String.valueOf(sportsBattery));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.VISIBLE);
                    mValue07.setVisibility(View.GONE);
                    mValue02.setText("%");
                    break;
                case 5:
                    selectShowValue.setText(ChangeToHour.changeTomin(current_time));
                    mValue01.setVisibility(View.GONE);
                    mValue03.setVisibility(View.GONE);
                    mValue04.setVisibility(View.GONE);
                    mValue05.setVisibility(View.GONE);
                    mValue06.setVisibility(View.GONE);
                    mValue07.setVisibility(View.VISIBLE);
                    mValue02.setText("");
                    break;

                // The time views are filled before current_time is incremented, so the first tick
                // of a ride displays the count 0.
                case 10:
                    mTextView_current_time.setText(ChangeToHour.changeTomin(current_time));
                    mTime.setText(ChangeToHour.changeTomin(current_time));
                    mValue07.setText(ChangeToHour.changeTomin(current_time));
                    current_time++;
                    // currentSpeed / 36 * 0.01 equals currentSpeed / 3600, the distance for one
                    // second at that per-hour speed. At 18.0 each tick adds 0.005, so an hour at
                    // that speed adds 18.
                    double ssv = currentSpeed / 36;
                    ss += ssv * 0.01;
                    Log.i("ss_sports==", String.valueOf(ss));
                    Log.i("ss_ssv==", String.valueOf(currentSpeed));
                    // num is also set here, so messages 0 to 5 that follow use the factor from the
                    // latest tick.
                    if (unit.equals("MPH")) {
                        num = 0.6213712;
                        mTextView_miles.setText(String.format("%.2f", ss * num));
                        mValue01.setText(String.format("%.2f", ss * num));
                    } else {
                        num = 1;
                        mTextView_miles.setText(String.format("%.2f", ss * num));
                        mValue01.setText(String.format("%.2f", ss * num));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * timeInterval is the ride start in whole seconds since the epoch. timeInterval_start copies
     * it at save time, while timeInterval_stop is set at save time in milliseconds.
     */
    private long timeInterval, timeInterval_start, timeInterval_stop;
    /**
     * True from startRide until a finish option is chosen. It gates fix recording, and it switches
     * command 243 from setting the baseline to computing distance.
     */
    private boolean isStartLocation = false;

    /**
     * Receives fixes from the GPS and network providers registered in getCurrentLocation. Each fix
     * extends the path total, and while recording it is also stored and drawn.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // startLat is built from the fields before they are overwritten, so each step
                // measures from the position the fields last held.
                startLat = new LatLng(latitude, longitude);//起点
                Log.d(TAG, "onLocationChanged2---latitude2=" + latitude + "longitude=" + longitude);
                mLocation = location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude = mLocation.getAltitude();
                lalng = new LatLng(latitude, longitude);//终点
                Log.d(TAG, "onLocationChanged2---latitude3=" + latitude + "longitude=" + longitude);

                // Only the first fix moves the camera; later fixes leave the view where the user
                // put it.
                if (isFirstIn) {
                    isFirstIn = false;
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(lalng));
                }
                // The sum also grows while no ride runs or while paused. The first check after a
                // pause can therefore record a fix at once if the path has already moved 10 m
                // since oldDistance.
                distance += getDistance(startLat, lalng);
                Log.d(TAG, "distance=" + distance);
                // A fix is recorded only while a ride is running and not paused, once the path
                // since the last recorded fix reaches 10 m; distance and oldDistance are running
                // totals of the path.
                if ((distance - oldDistance) >= 10 && isStartLocation && !isResume) {
                    oldDistance = distance;
                    // Fixes are stored as objects with altitude, longitude and latitude. topSpeed
                    // is updated only at recorded fixes, not at every fix.
                    mLocationObject = changeDataToJson(altitude, longitude, latitude);
                    mLocationArray.put(mLocationObject);
                    if (topSpeed < mLocation.getSpeed())
                        topSpeed = mLocation.getSpeed();
                    // A new polyline is added for each recorded fix and given the whole pointList,
                    // so each one draws the full route so far. A later mMap.clear removes all of
                    // them.
                    rectOptions = new PolylineOptions();
                    rectOptions.add(lalng);
                    polyline = mMap.addPolyline(rectOptions);
                    polyline.setWidth(15);// 设置宽度
                    polyline.setColor(Color.RED);// 设置颜色
                    polyline.setGeodesic(true);// 测地线
                    pointList.add(lalng);
                    polyline.setPoints(pointList);
                    Log.d(TAG, "speed=" + topSpeed);
                }
                if (isStop) {
                    drawMarker(mLocation, R.mipmap.location_red);
                    isStop = false;
                    marker.remove();
                }
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports);
        // Bond state changes are only logged. Data frames from the Bluetooth service feed speed,
        // battery and distance through mReceiver, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
        gpsinfoService = new GPSInfoService(this);

        // The order matters. initView must fill the view fields before initEvent attaches
        // listeners to them, including the touch listener on mViewFlipper. initMyLocation must
        // create mLocationManager and mGoogleApiClient before onStart connects the client and
        // onMapReady requests updates.
        initView();
        initEvent();
        initMyLocation();

        // The map arrives later through onMapReady, and mMap stays null until then; startRide,
        // drawMarker and the finish dialog check for that.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.top_back);
        mHistoryMemory = (ImageView) findViewById(R.id.sports_history_memory);
        mValue01 = (TextView) findViewById(R.id.sports_show_value01);
        mValue02 = (TextView) findViewById(R.id.sports_show_value02);
        mValue03 = (TextView) findViewById(R.id.sports_show_value03);
        mValue04 = (TextView) findViewById(R.id.sports_show_value04);
        mValue05 = (TextView) findViewById(R.id.sports_show_value05);
        mValue06 = (TextView) findViewById(R.id.sports_show_value06);
        mValue07 = (TextView) findViewById(R.id.sports_show_value07);
        mValue12 = (TextView) findViewById(R.id.sports_show_value12);
        selectShowValue = (TextView) findViewById(R.id.select_show_value);
        mSpeedValue = (TextView) findViewById(R.id.sports_speed_value);
        mTime = (TextView) findViewById(R.id.sports_time_value);

        selectTopSpeed = (TextView) findViewById(R.id.selector_sports_top_speed);
        selectDistance = (TextView) findViewById(R.id.selector_sports_distance);
        selectAvgSpeed = (TextView) findViewById(R.id.selector_sports_avg_speed);
        selectRemining = (TextView) findViewById(R.id.selector_sports_remaining);
        selectPower = (TextView) findViewById(R.id.selector_sports_power);
        selectTime = (TextView) findViewById(R.id.selector_sports_time);
        flSportsStart = (FrameLayout) findViewById(R.id.fl_sports_start);
        flSportsPause = (FrameLayout) findViewById(R.id.fl_sports_pause);
        sportsContinueFinish = (LinearLayout) findViewById(R.id.sports_continue_finish);
        sportsReturnSave = (LinearLayout) findViewById(R.id.sports_return_save);
        sportsBottomTools = (RelativeLayout) findViewById(R.id.sports_bottom_tools);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper01 = (ViewFlipper) findViewById(R.id.viewFlipper01);
        mTextView_current_time = (TextView) findViewById(R.id.home_current_time);
        mTextView_miles = (TextView) findViewById(R.id.home_miles);
    }

    /**
     * Connection state, token and login state are read once here, so later changes to those
     * preferences reach this screen only when it is created again. mTimerHandler is also created
     * here, before any click can post delayed hides to it.
     */
    private void initEvent() {
        TextView mTitle = (TextView) findViewById(R.id.top_back_title);
        mTitle.setText(getText(R.string.vehicle_sports));
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.sports_history_memory).setOnClickListener(this);
        findViewById(R.id.sports_map).setOnClickListener(this);
        findViewById(R.id.map_return).setOnClickListener(this);
        findViewById(R.id.map_current).setOnClickListener(this);
        findViewById(R.id.sports_show_value0).setOnClickListener(this);
        findViewById(R.id.selector_sports_top_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_distance).setOnClickListener(this);
        findViewById(R.id.selector_sports_avg_speed).setOnClickListener(this);
        findViewById(R.id.selector_sports_remaining).setOnClickListener(this);
        findViewById(R.id.selector_sports_power).setOnClickListener(this);
        findViewById(R.id.selector_sports_time).setOnClickListener(this);
        findViewById(R.id.sports_start).setOnClickListener(this);
        findViewById(R.id.sports_pause).setOnClickListener(this);
        findViewById(R.id.sports_continue).setOnClickListener(this);
        findViewById(R.id.sports_finish).setOnClickListener(this);
        findViewById(R.id.sports_slide_unlock).setOnTouchListener(this);
        mViewFlipper.setOnTouchListener(this);
        mTimerHandler = new Handler();

        findViewById(R.id.sports_camera).setOnClickListener(this);
        findViewById(R.id.sports_lock).setOnClickListener(this);
        findViewById(R.id.sports_setting).setOnClickListener(this);

        // pointList and mLocationArray start empty for each instance of the activity. Both finish
        // paths end the instance rather than emptying them.
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        pointList = new ArrayList<>();
        mLocationArray = new JSONArray();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a running or paused ride only shows a toast and is consumed. Otherwise the
        // first press closes an open map overlay and a later press finishes. Repeats from a held
        // key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isStart)
                DensityUtil.showToast(this, getText(R.string.sports_pause_navigation).toString());
            else if (isPause)
                DensityUtil.showToast(this, getText(R.string.sports_stop_navigation).toString());
            else {
                if (isMap) {
                    isMap = false;
                    findViewById(R.id.map_show).setVisibility(View.GONE);
                } else
                    finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the value view chosen earlier from its stored index "0" to "5"; an unknown
        // index sends no message.
        sportsShowValue = preferences.getString("sports_show_value", "0");
        Log.i("sportsShowValue==", sportsShowValue);
        sportsShowValue();
        // The message posted above is handled after onResume returns, so it already sees the num
        // chosen below.
        unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "01");
        if (unit.equals("MPH")) {
            num = 0.6213712;
            mSpeedValue.setText("0.0 MPH");
            ((TextView) findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_mph));
        } else {
            num = 1;
            mSpeedValue.setText("0.0 km/h");
            ((TextView) findViewById(R.id.home_miles_unit)).setText(getText(R.string.sports_distance_kph));
        }
    }

    /**
     * Turns the stored index into the matching handler message, which fills the selected value
     * view.
     */
    private void sportsShowValue() {

        if (sportsShowValue.equals("0")) {
            mHandler.sendEmptyMessage(0);
        } else if (sportsShowValue.equals("1")) {
            mHandler.sendEmptyMessage(1);
        } else if (sportsShowValue.equals("2")) {
            mHandler.sendEmptyMessage(2);
        } else if (sportsShowValue.equals("3")) {
            mHandler.sendEmptyMessage(3);
        } else if (sportsShowValue.equals("4")) {
            mHandler.sendEmptyMessage(4);
        } else if (sportsShowValue.equals("5")) {
            mHandler.sendEmptyMessage(5);
        }
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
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
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] intentValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // Frame: 0xAA, command, two data bytes, unused byte, 0xBB
                if (intentValue.length == 6 && (intentValue[0] & 0xFF) == 0xAA && (intentValue[5] & 0xFF) == 0xBB) {
                    // Masking with 0xFF turns each signed Java byte into 0..255.
                    int intentValue1 = intentValue[1] & 0xFF;
                    int intentValue2 = intentValue[2] & 0xFF;
                    int intentValue3 = intentValue[3] & 0xFF;
                    byte[] valueBytes = {intentValue[2], intentValue[3]};
                    // Bytes 2 and 3 form a big-endian 16-bit value: 0x01 and 0x2C give 300, which
                    // command 243 turns into 30.0 before applying num.
                    int intentValue23 = ((valueBytes[0] & 0xFF) << 8) | (valueBytes[1] & 0xFF);

                    // Command 241 carries battery and speed, and command 243 carries a distance
                    // reading; any other command is ignored.
                    switch (intentValue1) {
                        case 241:
                            //电池电量百分比
                            int power = intentValue2;
                            if (power < 0)
                                power = 0;
                            else if (power > 100)
                                power = 100;
                            sportsBattery = power;
                            //车轮速度
                            int speed = intentValue3;
                            if (speed < 0)
                                speed = 0;
                            else if (speed > 200)
                                speed = 200;

                            currentSpeed = speed / 10.0;
                            if (speedValue <= speed)
                                speedValue = speed;
                            if (unit.equals("MPH"))
                                mSpeedValue.setText(String.format("%.2f", speed * num / 10) + "MPH");
                            else
                                mSpeedValue.setText(String.format("%.2f", speed * num / 10) + "km/h");

                            //顶部速度
                            sportsTopSpeed = speedValue;
                            // The top speed view divides by 10 here for every car style.
                            mValue03.setText(String.format("%.2f", sportsTopSpeed * num / 10));
                            mValue05.setText(String.format("%.2f", 12 * num * sportsBattery * 0.01));
                            mValue06.setText(String.valueOf(sportsBattery) + "%");

                            break;

                        // Worked trace with num 1. Before the start, a reading of 1000 sets
                        // v_start and v_resume to 100.0. Riding to 1050 gives totalDistance 5.0
                        // and v_resume 105.0. After pause, 1080 gives v_resume1 3.0. After
                        // continue, 1090 adds 3.0 to v_resume_sum and sets v_resume to 109.0, so
                        // totalDistance is 109 - 100 - 3 = 6.0.
                        case 243:
                            // Before startRide sets isStartLocation, each reading moves the
                            // baseline, so v_start ends up as the last reading before the ride.
                            // This branch then falls through to default, which only breaks.
                            if (!isStartLocation) {
                                v_start = intentValue23 / 10.0F * num;
                                v_resume = intentValue23 / 10.0F * num;
                                Log.d(TAG, "value=start-----------" + v_start);

                            } else {
                                v_end = intentValue23 / 10.0F * num;
                                Log.d(TAG, "value=end-----------" + v_end);
                                // While paused, only the distance since the pause began is
                                // updated. The first unpaused frame adds it to v_resume_sum,
                                // clears it and rebases v_resume on the current reading.
                                if (isResume) {
                                    v_resume1 = v_end - v_resume;
                                } else {
                                    v_resume_sum = v_resume_sum + v_resume1;
                                    v_resume1 = 0;
                                    v_resume = intentValue23 * num / 10.0;
                                    totalDistance = v_end - v_start - v_resume_sum;
                                }
                                Log.d(TAG, "v_resume_sum-----------" + v_resume_sum);

                                Log.d(TAG, "totalDistance-----------" + totalDistance);
                                sportsDistance = (float) totalDistance;
                                // Average speed is ss per tick scaled by 3600, or by 360 for car
                                // style 03: ss 1.5 after 600 ticks gives 1.5 / 600 * 3600 = 9.00.
                                // avg_speed is stored without num.
                                if (carStyle.equals("03")) {
                                    mValue04.setText(String.format("%.2f", ss * num / current_time * 360));
                                    avg_speed = ss / current_time * 360;
                                } else {
                                    mValue04.setText(String.format("%.2f", ss * num / current_time * 3600));
                                    avg_speed = ss / current_time * 3600;
                                }
                                sportsAvgSpeed = (float) avg_speed;
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGoogleApiClient.disconnect();
        unregisterReceiver(mReceiver);
        mLocationManager.removeUpdates(mLocationListener);
    }

    public void onClick(View v) {
        // Ride controls form a small state machine. Start leads to running, pause leads to paused,
        // continue returns to running, and finish opens the discard-or-save dialog. The other ids
        // open overlays, pickers, dialogs or other screens.
        switch (v.getId()) {
            case R.id.top_back:
                if (isStart)
                    DensityUtil.showToast(this, getText(R.string.sports_pause_navigation).toString());
                else if (isPause)
                    DensityUtil.showToast(this, getText(R.string.sports_stop_navigation).toString());
                else {
                    finish();
                }
                break;
            case R.id.sports_show_value0:
                // Shows the value picker; each selector button hides it again.
                viewFlipper01.setVisibility(View.VISIBLE);
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.showPrevious();
                break;
            case R.id.sports_camera:
                startTakePhoto();
                break;
            case R.id.sports_setting:
                showMusicSetting();
                break;
            case R.id.sports_lock:
                // Locks the screen by showing the mViewFlipper overlay and making the header and
                // value views unclickable. A downward swipe handled in onTouch reverses this.
                mViewFlipper.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_lock).setVisibility(View.INVISIBLE);
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.showPrevious();
                findViewById(R.id.sports_show_value0).setClickable(false);
                findViewById(R.id.sports_history_memory).setClickable(false);
                findViewById(R.id.sports_map).setClickable(false);
                findViewById(R.id.top_back).setClickable(false);
                selectShowValue.setClickable(false);
                break;
            case R.id.sports_map:
                isMap = true;
                findViewById(R.id.map_show).setVisibility(View.VISIBLE);
                break;
            case R.id.sports_start:
                // isConnect comes from preferences read in initEvent; without it the ride does not
                // start and only a toast appears.
                if (isConnect) {
                    isStart = true;
                    sportsBottomTools.setVisibility(View.VISIBLE);
                    findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
                    flSportsStart.setVisibility(View.GONE);
                    flSportsPause.setVisibility(View.VISIBLE);
                    startRide();
                } else {
                    DensityUtil.showToast(this, getString(R.string.not_connected));
                }
                break;
            case R.id.sports_pause:
                // Cancelling the timer stops the ticks, so ss and current_time freeze. isResume
                // keeps fixes from being recorded and makes command 243 count the paused stretch.
                flSportsPause.setVisibility(View.GONE);
                findViewById(R.id.sports_lock).setVisibility(View.INVISIBLE);
                sportsContinueFinish.setVisibility(View.VISIBLE);
                isStart = false;
                isPause = true;

                if (locationTime != null)
                    locationTime.cancel();
                isResume = true;
                break;
            case R.id.sports_continue:
                flSportsPause.setVisibility(View.VISIBLE);
                findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
                sportsContinueFinish.setVisibility(View.GONE);
                isPause = false;
                isStart = true;
                isResume = false;
                // A cancelled java.util.Timer cannot schedule again, so continue builds a new
                // Timer and task. The first tick runs at once.
                locationTime = new Timer();
                locationTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(10);
                    }
                };
                locationTime.schedule(locationTask, 0, 1000);
                break;
            case R.id.sports_finish:
                showSportsReturnSave();
                break;
            case R.id.map_return:
                isMap = false;
                findViewById(R.id.map_show).setVisibility(View.GONE);
                break;
            case R.id.map_current:
                // Centers the camera at zoom 12 on the latitude and longitude fields, which hold
                // the last position seen.
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                break;
            case R.id.selector_sports_top_speed:
                // Each selector shows its value at once, marks only itself selected, stores its
                // index for onResume, flips the picker back and hides it after 800 ms. commit
                // writes the preference synchronously.
                mHandler.sendEmptyMessage(1);
                selectTopSpeed.setSelected(true);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "1");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_distance:
                mHandler.sendEmptyMessage(0);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(true);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "0");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_avg_speed:
                mHandler.sendEmptyMessage(2);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(true);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "2");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_remaining:
                mHandler.sendEmptyMessage(3);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(true);
                selectPower.setSelected(false);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "3");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_power:
                mHandler.sendEmptyMessage(4);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(true);
                selectTime.setSelected(false);
                mEditor.putString("sports_show_value", "4");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;
            case R.id.selector_sports_time:
                mHandler.sendEmptyMessage(5);
                selectTopSpeed.setSelected(false);
                selectDistance.setSelected(false);
                selectAvgSpeed.setSelected(false);
                selectRemining.setSelected(false);
                selectPower.setSelected(false);
                selectTime.setSelected(true);
                mEditor.putString("sports_show_value", "5");
                mEditor.commit();
                viewFlipper01.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                viewFlipper01.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                viewFlipper01.showNext();
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewFlipper01.setVisibility(View.GONE);
                    }
                }, 800);
                break;

            case R.id.sports_history_memory:
                // Opens the history screen only when logged in; otherwise the tap does nothing.
                if (isLogin)
                    startActivity(new Intent(this, HistoryMemoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void startRide() {
        int locationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without location permission, only the request is issued. ss is not reset and no tick
        // timer is started on this call; onRequestPermissionsResult starts the ride once granted.
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            Log.d(TAG, "申请权限！--onClick");

        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
            }
            // ss restarts at zero. isStartLocation turns on fix recording and freezes v_start in
            // the receiver. The cast cuts the start time to whole seconds since the epoch.
            ss = 0;
            isStartLocation = true;

            timeInterval = (long) (System.currentTimeMillis() / 1000.0);

            // The Timer runs on its own thread, so its task only posts message 10 and mHandler
            // does the work on the main thread. With a delay of 0 and a period of 1000 ms the
            // first tick comes at once and later ones about every second.
            locationTime = new Timer();
            locationTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(10);
                }
            };
            locationTime.schedule(locationTask, 0, 1000);
        }
    }

    private void showMusicSetting() {
        // Full-width dialog anchored at the bottom of the screen. Its one button asks for a music
        // player by intent action and then dismisses the dialog; touching outside does not close
        // it.
        final Dialog dialog = new Dialog(this,
                R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.sports_setting_dialog, null);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.sports_add_music).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startMusic = new Intent("android.intent.action.MUSIC_PLAYER");
                        if (startMusic != null) {
                            startActivity(startMusic);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void startTakePhoto() {
        // Sends an image capture intent with request code 1.
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 1);
    }

    private void showSportsReturnSave() {
        // Full-screen dialog with two ways to end a ride: return discards it and save stores it.
        // Both stop the timer, end recording and clear the map before going on.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.sports_finish_dialog, null);

        Display display = getWindowManager().getDefaultDisplay();
// 获取屏幕宽、高用
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        dialog.setContentView(dialogView, layoutParams);
        dialog.findViewById(R.id.sports_return).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discarding starts this screen again with CLEAR_TOP and finishes the
                        // current instance, so the next ride begins in a new instance with empty
                        // fix lists and zeroed counters.
                        isPause = false;
                        isStart = false;
                        flSportsStart.setVisibility(View.VISIBLE);
                        flSportsPause.setVisibility(View.GONE);
                        sportsContinueFinish.setVisibility(View.GONE);
                        sportsBottomTools.setVisibility(View.GONE);
                        isStop = true;
                        if (locationTime != null)
                            locationTime.cancel();
                        if (locationTask != null)
                            locationTask.cancel();
                        isStartLocation = false;
                        if (mMap != null)
                            mMap.clear();

                        dialog.dismiss();
                        startActivity(new Intent(SportsActivity.this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
        dialog.findViewById(R.id.sports_save).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The timer is stopped and isStartLocation cleared before
                        // turnToTrackHistory, so no further ticks are scheduled and no further fix
                        // is recorded while the data is copied, saved and sent.
                        isPause = false;
                        isStart = false;
                        flSportsStart.setVisibility(View.VISIBLE);
                        flSportsPause.setVisibility(View.GONE);
                        sportsContinueFinish.setVisibility(View.GONE);
                        sportsBottomTools.setVisibility(View.GONE);
                        findViewById(R.id.map_show).setVisibility(View.GONE);

                        isStop = true;
                        if (locationTime != null)
                            locationTime.cancel();
                        if (locationTask != null)
                            locationTask.cancel();
                        isStartLocation = false;
                        if (mMap != null)
                            mMap.clear();
                        checkPermission();
                        turnToTrackHistory();

                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the ride as form parameters through the shared Volley queue. distance is ss times
     * 1000, time is the start in seconds, timeLong is the tick count and location is the fix list
     * text. It reads fields that turnToTrackHistory sets just before the call, so it must run
     * after them.
     */
    private void post() {
        url = "https://www.sports-app.example/Server/Model/activityRoute.php";
        String method = "save";
        // map is a field that getParams returns when Volley builds the request body, so it holds
        // whatever the latest call stored.
        map = new HashMap<String, String>();
        map.put("token", token);
        map.put("time", String.valueOf(timeInterval_start));
        map.put("distance", String.valueOf(ss * 1000));
        map.put("timeLong", String.valueOf(time));
        map.put("topSpeed", String.valueOf(topSpeed));
        map.put("location", location);
        map.put("method", method);
        Log.i("saveLocation_s00==", "time_start==" + timeInterval_start + " distance==" + ss * 1000 + " time=="
                + time + "  topSpeed==" + topSpeed + " location==" + location + "  method==" + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply is only logged and parsed; a body without a status field ends in the
                // caught JSONException.
                Log.i("saveLocation_s=", s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    jsonObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Completes a saved ride. It copies what post and save need, stores the ride locally, uploads
     * it when logged in, hands the figures to MotionRecordActivity, resets the counters and
     * finishes.
     */
    private void turnToTrackHistory() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1500);

            }
        };
        mHandler.sendEmptyMessage(10);
        // location, time and timeInterval_start are copied into fields here for post.
        location = changeJsonToData(mLocationArray);
        time = current_time;
        timeInterval_stop = System.currentTimeMillis();
        timeInterval_start = timeInterval;
        save();
        if (isLogin)
            post();

        // The record screen receives distance as ss times 1000 and topSpeed as the raw frame
        // maximum, ten times the shown value. time is the start in seconds and timeLong is the
        // tick count.
        Intent locationIntent = new Intent();
        locationIntent.setClass(this, MotionRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("location", changeJsonToData(mLocationArray));
        bundle.putString("distance", "" + ss * 1000);
        bundle.putString("topSpeed", "" + speedValue);
        bundle.putString("time", "" + timeInterval);
        bundle.putString("timeLong", "" + current_time);
        bundle.putString("avgSpeed", "" + avg_speed);
        locationIntent.putExtras(bundle);
        startActivity(locationIntent);

        Log.d(TAG, "put________location--" + location);
        Log.d(TAG, "put________timeInterval--" + timeInterval_start);
        Log.i(TAG, "put________distance--" + ss);
        Log.d(TAG, "put________time--" + time);
        Log.d(TAG, "put________topspeed--" + speedValue);

        // Counters are zeroed only after their values were handed on. inSports is stored as true
        // before finishing.
        current_time = 0;
        ss = 0;
        topSpeed = 0;
        totalDistance = 0;
        mTextView_miles.setText("0.0");
        mValue01.setText("0.0");

        mEditor.putBoolean("inSports", true);
        mEditor.commit();
        finish();

    }

    /**
     * Builds a GPSInfo row from text values and inserts it only when at least one fix was
     * recorded, that is when the list text is not "[]". Distance here is ss unscaled, unlike the
     * ss times 1000 sent by post. time must already hold the tick count copied by
     * turnToTrackHistory. The local location and current_time variables shadow the fields of the
     * same names.
     */
    public void save() {
        gpsinfoService = new GPSInfoService(getApplicationContext());
        String location = changeJsonToData(mLocationArray);
        String current_start = String.valueOf(timeInterval);
        String current_distance = String.valueOf(ss);
        String current_time = String.valueOf(time);
        String current_topSpeed = String.valueOf(speedValue);
        String current_avgSpeed = String.valueOf(avg_speed);

        GPSInfo gpsinfo = new GPSInfo(location, current_start, current_distance, current_time, current_topSpeed, current_avgSpeed);
        if (!location.equals("[]"))
            gpsinfoService.insert(gpsinfo);
        Log.d(TAG, "save_location--" + location);
        Log.d(TAG, "current_start--" + current_start);
        Log.d(TAG, "current_distance--" + current_distance);
        Log.d(TAG, "current_time--" + current_time);
        Log.d(TAG, "current_topSpeed--" + current_topSpeed);
        Log.d(TAG, "current_avgSpeed--" + current_avgSpeed);

    }

    /**
     * Writes the recorded fixes as JSON text by hand, with keys in the order altitude, longitude,
     * latitude and a comma after every object except the last. An empty array gives "[]" and two
     * fixes give [{...},{...}]. The values are the strings that JSONObject returns for the stored
     * doubles.
     */
    public String changeJsonToData(JSONArray jsonArr) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        JSONObject jsonObj = null;
        String latitude = null;
        String longitude = null;
        String altitude = null;
        LatLng startLats = null;
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                // An element whose keys cannot be read is logged and skipped, because the
                // exception comes before anything is appended for it.
                jsonObj = (JSONObject) jsonArr.get(i);
                altitude = jsonObj.getString("altitude");
                longitude = jsonObj.getString("longitude");
                latitude = jsonObj.getString("latitude");

                if (i == (jsonArr.length() - 1)) {
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "}");
                    new LatLng(Double.valueOf(jsonObj.getString("latitude")),
                            Double.valueOf(jsonObj.getString("longitude")));//终点
                } else
                    sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "},");

                if (i == 0) {
                    startLats = new LatLng(Double.valueOf(jsonObj.getString("latitude")),
                            Double.valueOf(jsonObj.getString("longitude")));//起点
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        sb.append("]");
        return sb.toString();
    }

    private Handler mTimerHandler;
    /**
     * Y positions of the last press and release, compared in onTouch to detect the unlock swipe.
     */
    private float touchDownY, touchUpY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpY = event.getY();
            // A release more than 100 px below the press counts as a downward swipe: a press at y
            // 200 and a release at 350 unlocks, but a release at 280 does not. After 800 ms the
            // overlay hides and the controls disabled by the lock accept clicks again.
            if (touchUpY - touchDownY > 100) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.from_down_out));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.from_up_in));
                mViewFlipper.showNext();

                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.setVisibility(View.GONE);
                        findViewById(R.id.sports_show_value0).setClickable(true);
                        selectShowValue.setClickable(true);
                        findViewById(R.id.sports_history_memory).setClickable(true);
                        findViewById(R.id.sports_map).setClickable(true);
                        findViewById(R.id.top_back).setClickable(true);
                    }
                }, 800);
                findViewById(R.id.sports_lock).setVisibility(View.VISIBLE);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Used by the prompts in both onMapReady and startRide; onRequestPermissionsResult handles the
     * answers the same way.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Creates the LocationManager that getCurrentLocation and onDestroy use, and a Play services
     * client that onStart connects and onStop disconnects.
     */
    private void initMyLocation() {

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only this flag changes; positions come from LocationManager, not from this client.
        myConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        myConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false when no fix exists lets the map run its default my-location behavior.
        // Otherwise the camera jumps to the fix at zoom 12 and the default is suppressed.
        if (mLocation == null)
            return false;
        LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        return true;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Keeps the listener the map hands over when this class acts as its location source.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mLocationListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the screen becomes visible; onStop disconnects only a client that is
        // connected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int locationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
            Log.d(TAG, "申请权限！--onClick");

        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                // With permission, the map shows the location dot without the my-location button,
                // with all gestures on and the zoom buttons off.
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(false);//放大缩小按钮
                mMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                // getCurrentLocation may move latitude and longitude to a last known fix, so the
                // plain marker below is placed at that position or at whatever the fields held.
                getCurrentLocation();
                LatLng lastKnown = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(lastKnown));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location prompt of onMapReady or startRide: once granted, location updates start,
        // and so does a ride whose start button was pressed.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null)
                onMapReady(mMap);
            // isStartLocation is still false when the earlier startRide stopped at the permission
            // request, so calling it again starts the ride and its timer.
            if (isStart && !isStartLocation)
                startRide();
        }
    }

    /**
     * Registers mLocationListener with each enabled provider, asking for updates at least 1000 ms
     * and 1 m apart, and seeds the position from last known fixes. The network fix is read second,
     * so it wins when both providers are on. With neither provider enabled no updates are
     * requested and mLocation keeps its earlier value.
     */
    private void getCurrentLocation() {
        boolean gpsEnabled = mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        boolean networkEnabled = mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        if (gpsEnabled || networkEnabled) {
            if (gpsEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--gps--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }

            if (networkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                checkPermission();
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--wifi--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }

            }
        }
        if (mLocation != null) {
            // Draws the green marker at the seeded fix; drawMarker clears the map first.
            drawMarker(mLocation, R.mipmap.location_green);
        }
    }

    private void drawMarker(Location location, int pic) {
        // Removes everything on the map, polylines included, then adds one marker at the fix and
        // animates to zoom 13. Before the map is ready it does nothing.
        if (mMap != null) {
            mMap.clear();
            LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());

            markerOptions = new MarkerOptions().position(gps).icon(BitmapDescriptorFactory.fromResource(pic))
                    .title("Current Position");
            marker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
        }
    }

    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        // JSONObject.put rejects NaN and infinite doubles with JSONException. The exception is
        // caught, so the returned object then lacks that key and every key after it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("altitude", altitude);
            jsonObj.put("longitude", longitude);
            jsonObj.put("latitude", latitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * mLocationListener calls this for each fix to grow distance; degrees are converted to radians
     * before the formula.
     */
    public double getDistance(LatLng StartP, LatLng EndP) {
        double Radius = 6371;// 地球半径
        double lat1 = (Math.PI / 180) * StartP.latitude;
        double lat2 = (Math.PI / 180) * EndP.latitude;

        double lon1 = (Math.PI / 180) * StartP.longitude;
        double lon2 = (Math.PI / 180) * EndP.longitude;

        // Spherical law of cosines on a 6371 km sphere, returned in meters. Two points 0.001
        // degree of latitude apart on one meridian give about 111.2 m. For identical points,
        // rounding can push the acos argument just above 1; it is capped at 1, so they are 0 m
        // apart and the running path total in onLocationChanged stays a number.
        double d = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
                * Math.cos(lat2) * Math.cos(lon2 - lon1))) * Radius;
        return 1000 * d;
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

        }
    }


}
