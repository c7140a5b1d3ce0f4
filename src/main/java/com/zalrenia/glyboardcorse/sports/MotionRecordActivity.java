/*
 * Shows the summary of a finished workout and lets the user share it. onCreate runs initView,
 * which reads the unit preference and the launching Intent's extras into fields, and then
 * initEvent, which formats those fields into the text views, starts a background thread that
 * prepares a default share image, and builds the spinner animation. onResume asks for the map
 * asynchronously. Once onMapReady or onRequestPermissionsResult sees location permission, it
 * parses the JSON location list and feeds each point through the shared latitude, longitude and
 * pointList fields into drawTrack. The share button snapshots the map, saves it to a file and
 * opens the system share chooser with it.
 */
package com.zalrenia.glyboardcorse.sports;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.twitter.Twitter;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.ScreenShot;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本界面具有运动后的分享功能
 */
public class MotionRecordActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "MotionRecordActivity";
    /**
     * Request code sent with the permission request in initEvent; onRequestPermissionsResult acts
     * only on code 1, which is the code onMapReady uses.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION=123;
    private TextView mText_distance;
    private TextView mText_speed;
    private TextView mText_time;
    private TextView mText_distance_unit;  //本地保存单位
    /**
     * Read from preferences on every onResume, defaulting to true; the back button uses it to
     * decide whether to reopen SportsActivity before finishing.
     */
    private boolean inSports;  //运动是否结束
    private Animation operatingAnim;
    private Bitmap bitmapSave;
    private ProgressBar progressBar;
    private GoogleMap mMap;
    private PolylineOptions rectOptions;
    private Polyline polyline;
    private LatLng lalng;
    /**
     * Point currently being drawn: the JSON loops assign these fields just before each drawTrack
     * call, which reads them instead of taking parameters.
     */
    private Double latitude=0.0, longitude=0.0;
    /**
     * Collects every drawn point in order; drawTrack hands the whole list to the newest polyline,
     * so the line grows by one point per call.
     */
    private List<LatLng> pointList;
    /**
     * Multiplier applied to metres and to km/h: 1 keeps kilometres, and 0.6213712 (miles per
     * kilometre) converts to miles.
     */
    private double num =1.0;  //单位公里
    private TextView mText_detail_date;   //显示年月日
    private SharedPreferences preferences;
    private String unit;   //偏好设置的速度单位
    SupportMapFragment mapFragment;
    /**
     * Set by initImagePath on a background thread, and null when preparing the file threw.
     */
    public static String TEST_IMAGE ;
    private static final String FILE_NAME = "/share_pic.jpg";
    private String strFileName;
    private String location,distance;   //途经位置, 距离
    private Bundle extras;
    private String image;
    private JSONArray jsonArray;
    String url = "https://play.google.com/store/apps/details?id=com.zalrenia.glyboardcorse";

    /**
     * Raw extras as strings; the formulas in initEvent treat distance as metres and timeLong as
     * whole seconds.
     */
    private String myTimeInter, myDistance, myTime, myLocation;
    private int time;
    private String topSpeed, avgSpeed;
    /**
     * Only the stop time is assigned, in initEvent, and it is the moment shown as the record date.
     */
    private long timeInterval_start, timeInterval_stop;

    /**
     * 运动完成的界面，需要个成绩分享
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_info);
        initView(); //初始化
        initEvent();  //初始化数据

    }

    private void initView() {
        ImageView share = (ImageView) findViewById(R.id.top_back_set);
        share.setImageResource(R.mipmap.motion_record_share);
        findViewById(R.id.top_back_set).setOnClickListener(this);
        findViewById(R.id.top_back_set).setVisibility(View.VISIBLE); //分享

        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.activities_to_history_distance);
        mText_distance_unit = (TextView) findViewById(R.id.activities_to_history_distance_unit);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_speed = (TextView) findViewById(R.id.activities_to_history_speed);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        preferences = MyApplication.preferences;
        // A missing preference falls back to "KPH", and any value other than exactly "MPH" is
        // displayed in kilometres.
        unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");

        if (unit.equals("MPH")){
            num = 0.6213712;
            mText_distance_unit.setText("(Miles)");
        }else {
            num = 1;
            mText_distance_unit.setText("(km)");
        }

        pointList = new ArrayList<>();

        Intent intent = getIntent();
        Log.i("extras_intent==", String.valueOf(intent));
        if (intent != null) {
            // A missing extra leaves its field null; initEvent checks myDistance and myTime for
            // null before using them.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                myTimeInter = extras.getString("time");
                myDistance = extras.getString("distance");
                myTime = extras.getString("timeLong");

                topSpeed = extras.getString("topSpeed");
                avgSpeed = extras.getString("avgSpeed");
                myLocation = extras.getString("location");

                Log.i("extras==", "myTime==" + myTime + " myTimeInter==" + myTimeInter + "\nmyDistance==" + myDistance+" topSpeed=="+topSpeed+" avgSpeed=="+avgSpeed);
                Log.d(TAG, myTimeInter + "--" + myDistance + "--" + myTime + "--" + myLocation + "---" + avgSpeed);
            }
        }
    }

    /**
     * Turns the fields loaded by initView into display text, so it must run after initView.
     */
    private void initEvent() {
        ((TextView) findViewById(R.id.top_back_title)).setText(getText(R.string.motion_record_title));
        findViewById(R.id.top_back).setOnClickListener(this); //返回

        timeInterval_stop = System.currentTimeMillis();
        Log.i(TAG,timeInterval_stop + "----" + timeInterval_start);

        // With no distance, both distance and speed show 0.0 whatever myTime holds.
        if (myDistance == null){
            mText_distance.setText("0.0");
            mText_speed.setText("0.0");
        }else {
            // Example: distance "5000" and time "1500" in KPH give 5000/1000 = "5.00" and
            // 5000/1500*3.6 = "12.00"; in MPH they give 3106.856/1000 = "3.11" and 12*0.6213712 =
            // "7.46". A time of "0" makes the double division yield Infinity instead of throwing.
            float total_distance = (float) (Double.valueOf(myDistance) * num);
            mText_distance.setText(String.format("%.2f", total_distance / 1000.0));  //距离以km为单位
            mText_speed.setText(String.format("%.2f", (Double.valueOf(myDistance)/Double.valueOf(myTime)*3.6) * num));  //km/h
        }
        if (myTime != null){
            // parseInt requires a whole-number string, so a value such as "12.5" throws
            // NumberFormatException here.
            time = Integer.parseInt(myTime);    //运动持续时间
            Log.d(TAG, "time==time--" + myTime);
            mText_time.setText(ChangeToHour.changeTomin(time));
        }

        // Picks the 12-hour or 24-hour detailed date format for the stop time, according to the
        // device setting returned by ChangeToHour.
        boolean is12 = ChangeToHour.getTime_12_24(MotionRecordActivity.this);
        if (is12) {
            String detail_date = ChangeToHour.changeTimeToDetailDate2(timeInterval_stop);
            mText_detail_date.setText(detail_date);
        } else {
            String detail_date = ChangeToHour.changeTimeToDetailDate(timeInterval_stop);
            mText_detail_date.setText(detail_date);
        }

        // initImagePath does file I/O, so it runs off the main thread; its only output is the
        // static TEST_IMAGE.
        new Thread() {
            @Override
            public void run() {
                initImagePath();
            }
        }.start();

        // Runs only while coarse location is not granted; the result comes back with request code
        // 123.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.BLUETOOTH);
        }


        // The animation is built here so that it already exists when the share button starts it.
        setXuanZhuan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is looked up again on every resume, and getMapAsync delivers the map to
        // onMapReady.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Asked only until the map is ready, so the track is drawn once.
        if (mMap == null)
            mapFragment.getMapAsync(this);
        // Re-read on every resume, so the back button always follows the latest stored value.
        inSports = preferences.getBoolean("inSports", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // If inSports is true, SportsActivity is brought up and every activity above it is
                // cleared; in both cases this screen finishes.
                if (inSports) {
                    Intent intent = new Intent(MotionRecordActivity.this, SportsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   //将此标志放置在Intent中以清除任务。 活动在调用方的任务中，以便该任务中的所有活动上方的任务被销毁
                    startActivity(intent);
                }
                finish();
                break;

            case R.id.top_back_set:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.VISIBLE);  //菊花旋转，表示进度加载
                if (operatingAnim != null) {
                    progressBar.startAnimation(operatingAnim);
                }

                // The current millisecond time in the name gives each share its own file in the
                // relative path "sdcard/".
                strFileName = "sdcard/" + System.currentTimeMillis() + ".png";

                // If the map is not ready yet, no snapshot is taken and the chooser is not opened.
                if (mMap != null) {
                    mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            bitmapSave = bitmap;

                            // The string returned by savePic01 is used as the file path for the
                            // stream extra.
                            image = ScreenShot.savePic01(bitmapSave, strFileName);  //保存到本地
                            Log.i("image_bitmap==", image + "  bitmapSave==" + String.valueOf(bitmapSave));

                            Intent intent = new Intent(Intent.ACTION_SEND); // 指定action为 intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
                            intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.more_share));  //分享出去的文字内容
                            intent.setType("image/jpeg"); //根据内容去匹配分享对象

                            Intent share_intent = Intent.createChooser(intent, getText(R.string.share_title)); //选择图片并发送
                            // The spinner is hidden and the chooser started only when some
                            // activity can handle the send intent.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                progressBar.setVisibility(View.GONE);
                                startActivity(share_intent);
                                if (operatingAnim != null) {
                                    progressBar.clearAnimation();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /*菊花旋转 进度显示*/
    private void setXuanZhuan() {
        // The linear interpolator keeps the spinner turning at a constant speed instead of easing
        // in and out.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Builds a full-screen dialog with two share buttons. Each button gets its service's platform
     * from ShareSDK, removes any valid stored authorization, shares the app name and share text,
     * and then dismisses the dialog.
     */
    private void showShare() {
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        final Dialog dialog = new Dialog(MotionRecordActivity.this, R.style.dialog_warn);
        View view = LayoutInflater.from(MotionRecordActivity.this).inflate(R.layout.sports_share_dialog, null);
        Display display = getWindowManager().getDefaultDisplay();
        // Dialog content is sized to the full display width and height.
        final int width = display.getWidth();
        final int height = display.getHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        dialog.setContentView(view, layoutParams);
        //通过Facebook分享
        dialog.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
                Facebook.ShareParams shareParams = new Facebook.ShareParams();

                if (facebook.isAuthValid()) {//判断是否是已授权
                    //清除授权
                    facebook.removeAccount(true);
                }

                shareParams.setTitle(getString(R.string.my_app_name));
                shareParams.setTitleUrl(url); // 标题的超链接
                shareParams.setText(getString(R.string.share_text));
                shareParams.setSite(getString(R.string.my_app_name)); //分享内容来自

                facebook.share(shareParams);
                dialog.dismiss();
            }
        });

        //通过Twitter分享
        dialog.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
                Twitter.ShareParams shareParams = new Twitter.ShareParams();
                if (twitter.isAuthValid()) {//判断是否是已授权
                    //清除授权
                    twitter.removeAccount(true);
                }
                shareParams.setTitle(getString(R.string.my_app_name));
                shareParams.setText(getString(R.string.share_text));

                twitter.share(shareParams);
                dialog.dismiss();
            }
        });

        // Touching outside does not close the dialog; it closes through the share buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

//      6.0动态申请权限
        int hasPermission_fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // The request is made only on M and later; below M with no grant, nothing is drawn.
        if (hasPermission_fine != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");

        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);  //显示定位按钮
                mMap.getUiSettings().setMyLocationButtonEnabled(true);  //设置右下角到我的位置
                mMap.getUiSettings().setAllGesturesEnabled(true); //设置所有手势
                // Expects a JSON array of objects whose "longitude" and "latitude" values are
                // strings that parse as doubles, for example
                // [{"latitude":"1.5","longitude":"2.5"}].
                if (myLocation != null) {
                    try {
                        jsonArray = new JSONArray(myLocation);  //解析
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            longitude = Double.valueOf(jsonObject.getString("longitude"));
                            latitude = Double.valueOf(jsonObject.getString("latitude"));

                            // The first point gets a green marker and the last a red one; a
                            // one-point array gets only the green marker because the i == 0 branch
                            // is tested first.
                            if (i == 0) {  //起点
                                LatLng startLat = new LatLng(latitude, longitude);
                                mMap.addMarker(new MarkerOptions().position(startLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                            } else if (i == jsonArray.length() - 1) {  //终点
                                LatLng endLat = new LatLng(latitude, longitude);
                                mMap.addMarker(new MarkerOptions().position(endLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                            }
                            // Called for every point, including both ends, so the line covers the
                            // whole route.
                            drawTrack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Lets only the first drawTrack call move the camera.
     */
    private boolean isFirstIn=true;
    //画轨迹
    private void drawTrack() {
        lalng = new LatLng(latitude,longitude);
        // The camera centers on the first point at zoom 12 only once per activity instance.
        if (isFirstIn) {
            isFirstIn = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lalng,12.0f));
        }
        // Each call adds a new polyline and then sets its points to all of pointList. After three
        // points there are three red lines, holding 1, 2 and 3 points.
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(15.0f);
        polyline.setColor(Color.RED);
        polyline.setGeodesic(true);
        pointList.add(lalng);
        polyline.setPoints(pointList);

    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "requestCode=" + requestCode);
        // Only code 1, the fine-location request from onMapReady, is handled here.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mMap != null) {
                        checkPermission();
                        mMap.setMyLocationEnabled(true);  //显示定位按钮
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);  //设置右下角到我的位置
                        mMap.getUiSettings().setAllGesturesEnabled(true); //设置所有手势
                        if (myLocation != null) {
                            try {
                                jsonArray = new JSONArray(myLocation);  //解析
                                // Repeats the parse from onMapReady, but draws no start or end
                                // markers.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    longitude = Double.valueOf(jsonObject.getString("longitude"));
                                    latitude = Double.valueOf(jsonObject.getString("latitude"));
                                    drawTrack();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                }
            }
        }
    }

    /** 初始化图片sd卡路径。 */
    private void initImagePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + FILE_NAME;
            } else {
                TEST_IMAGE = getFilesDir().getAbsolutePath()
                        + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, such as a denied storage write or a decode error, leaves TEST_IMAGE
            // null.
            TEST_IMAGE = null;
        }
    }
}
