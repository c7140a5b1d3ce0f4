/*
 * Shows a user's profile and honor statistics fetched from the challenge server. Each onResume
 * reads the unit, the id stored under "friendId" and the login flag from shared preferences, and
 * resets the distance and speed labels to zero in that unit. If the network is up and the user is
 * logged in, postShowValue sends a "userHonor" POST through Volley. The response fills the name,
 * counts, converted distance, capped top speed, age and portrait. Pull-to-refresh works only while
 * the scroll view is at the top, and it re-requests after a 2-second delay.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页
 */
public class PersonalProfileActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Each of these views is filled from one key of the userHonor response; the count views take
     * the server string unchanged.
     */
    private TextView mNameTv, mAgeTv, mDistanceTv, mTopSpeedTv, m100mTimes, m30sTimes,
            mDdTimes, mDsTimes, mWdTimes, mWsTimes;
    private CircleImageView mLogoIv;
    /**
     * Every request goes to this single endpoint; the server operation is chosen by the "method"
     * form field.
     */
    private String url = "https://www.app-server.example/Api/Model/challenge.php";
    private String uId;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Rebuilt on each postShowValue call and handed to Volley through getParams as the POST form
     * body.
     */
    private Map<String, String> mapTopInfo;
    /**
     * Runs on the activity's thread. onRefresh posts REFRESH_COMPLETE here after 2 seconds; this
     * queues a new request and then hides the spinner at once, without waiting for the response.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    postShowValue();
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };
    private static final int REFRESH_COMPLETE = 0X110;
    private String mUnit;
    /**
     * Factor applied to server distance and speed: 1.0 for KPH, and 0.6213712 (km to miles) for
     * any other unit.
     */
    private double ratioNum = 1.0D;
    private Handler handler;
    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeLayout;
    private String picture_path;
    /**
     * Refreshed on every onResume; it gates both the initial request and pull-to-refresh.
     */
    private boolean isLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        // initView must run first because initEvent registers listeners on mSwipeLayout and
        // mScrollView.
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.profile_title));
        mNameTv = (TextView) findViewById(R.id.pp_user_name);
        mAgeTv = (TextView) findViewById(R.id.pp_user_age);
        mDistanceTv = (TextView) findViewById(R.id.pp_distance);
        mTopSpeedTv = (TextView) findViewById(R.id.pp_top_speed);
        m30sTimes = (TextView) findViewById(R.id.profile_30s_times);
        m100mTimes = (TextView) findViewById(R.id.profile_100m_times);
        mDdTimes = (TextView) findViewById(R.id.profile_daily_distance);
        mDsTimes = (TextView) findViewById(R.id.profile_daily_speed);
        mWdTimes = (TextView) findViewById(R.id.profile_weekly_distance);
        mWsTimes = (TextView) findViewById(R.id.profile_weekly_speed);
        mLogoIv = (CircleImageView) findViewById(R.id.pp_profile_logo);
        mScrollView = (ScrollView) findViewById(R.id.ranking_listView);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Swipe is enabled only at scroll position 0, so dragging down inside scrolled
                // content scrolls it instead of starting a refresh.
                mSwipeLayout.setEnabled(mScrollView.getScrollY() == 0);
            }
        });
        // Uses the application-wide preferences instance; handler is created here on the UI
        // thread.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "KPH"; any other stored value is treated as miles.
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        uId = preferences.getString("friendId", "");
        isLogin = preferences.getBoolean("isLogin", false);

        // Labels are reset on every resume, so zeros show until a response arrives, or stay if
        // offline or logged out.
        if (mUnit.equals("KPH")) {
            ratioNum = 1.0d;
            mDistanceTv.setText("0.0 km");
            mTopSpeedTv.setText("0.0 km/h");
        } else {
            ratioNum = 0.6213712d;
            mDistanceTv.setText("0.0 miles");
            mTopSpeedTv.setText("0.0 mph");
        }
        // Offline shows a toast and sends nothing; online but logged out also sends nothing.
        if (DensityUtil.isNetworkAvailable(this)) {
            if (isLogin) {
                postShowValue();
            }
        } else {
            Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * 请求并显示用户荣誉信息
     */
    private void postShowValue() {
        mapTopInfo = new HashMap<>();
        String method = "userHonor";
        mapTopInfo.put("id", uId);
        mapTopInfo.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("userHonor_s===", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // Views change only when status is "0"; any other status is ignored
                            // without feedback.
                            if (object.getString("status").equals("0")) {
                                mNameTv.setText(object.getString("nickName"));
                                m30sTimes.setText(object.getString("countTime"));
                                m100mTimes.setText(object.getString("countDistance"));
                                mDdTimes.setText(object.getString("countDailyDistance"));
                                mDsTimes.setText(object.getString("countDailySpeed"));
                                mWdTimes.setText(object.getString("countWeeklyDistance"));
                                mWsTimes.setText(object.getString("countWeeklySpeed"));

                                // The division by 1000 yields kilometres, so totalMileage is taken
                                // as metres: 12500 gives 12.5 km, or 12500 × 0.6213712 / 1000 ≈
                                // 7.8 miles.
                                float tDisTance = (float) (Double.parseDouble(object.getString("totalMileage")) * ratioNum / 1000);
                                // The factor 3.6 turns m/s into km/h: topSpeed 5 gives 18.0 km/h,
                                // or 5 × 0.6213712 × 3.6 ≈ 11.2 mph.
                                float tTopSpeed = (float) (Double.parseDouble(object.getString("topSpeed")) * ratioNum * 3.6);
                                if (mUnit.equals("KPH")) {
                                    mDistanceTv.setText(String.format("%.1f", tDisTance) + " km");
                                    // Displayed speed is capped: 6 m/s would be 21.6 km/h but
                                    // shows 20.0.
                                    if (tTopSpeed > 20) {
                                        tTopSpeed = 20;
                                    }
                                    mTopSpeedTv.setText(String.format("%.1f", tTopSpeed) + " km/h");
                                } else {
                                    mDistanceTv.setText(String.format("%.1f", tDisTance) + " miles");
                                    // The miles cap is 12, roughly the 20 km/h cap converted.
                                    if (tTopSpeed > 12) {
                                        tTopSpeed = 12;
                                    }
                                    mTopSpeedTv.setText(String.format("%.1f", tTopSpeed) + " mph");
                                }
                                // Kept in its own try so an unparsable birthday leaves the age
                                // label unchanged without stopping the portrait load.
                                try {
                                    int age = DensityUtil.getAge(DensityUtil.getDate(object.getString("birthday")));
                                    mAgeTv.setText(String.valueOf(age));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                picture_path = object.getString("portraitUrl");
                                // The placeholder shows while loading and on failure; RGB_565 uses
                                // 2 bytes per pixel instead of ARGB_8888's 4.
                                DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.mipmap.add_friends_logo)
                                        .showImageOnFail(R.mipmap.add_friends_logo)
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();
                                // portraitUrl is appended to a fixed host prefix; the loader
                                // fetches the image off the UI thread and then sets it on mLogoIv.
                                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + picture_path, mLogoIv, mOptions);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, so the views keep whatever they showed before.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads the form body from this method when it builds the request.
                return mapTopInfo;
            }
        };
        // Volley delivers both listeners on the main thread, so they may touch views directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onRefresh() {
        // When logged out, the spinner is stopped at once and no request is scheduled.
        if (isLogin)
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        else
            mSwipeLayout.setRefreshing(false);
    }

    /**
     * Downloads an image from url on its own thread and posts the decoded bitmap through handler,
     * so the view is updated on the handler's thread.
     */
    public class ImageThread extends Thread {
        String url;
        ImageView imageView;
        Handler handler;

        public ImageThread(String url, Handler handler, ImageView imageView) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            Log.i("img_url==", url);
        }

        @Override
        public void run() {
            // An exact match with the bare server root, which has no image path, shows the default
            // user icon instead of downloading.
            if (url.equals("https://www.app-server.example/")) {
                imageView.setImageResource(R.mipmap.more_info_user);
            } else {
                try {
                    InputStream inputStream = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, which would clear the
                    // image.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // On a network failure, nothing is posted and the image stays as it was.
                    e.printStackTrace();
                }
            }
            // No Runnable was passed to this Thread, so Thread.run does nothing here.
            super.run();
        }
    }
}
