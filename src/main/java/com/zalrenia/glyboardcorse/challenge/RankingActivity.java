/*
 * Shows the ranking screen for one challenge: the user's own score, rank and time left, and a
 * scrollable leaderboard of other players. Each onResume reads login data, units and the challenge
 * style code from shared preferences, sets the header for that style, then calls
 * postChallengeRanking, whose reply fills the header and the shared mList that MyAdapter draws.
 * Pull-to-refresh goes through mHandler after a delay and repeats the same request. The quit
 * action shows a confirm dialog and posts the leave request, with the isQuick flag blocking other
 * header and footer buttons until a reply, an error or a cancel.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.ChallengeInfo;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for pull-to-refresh and for the back, quit, try-again and invite
 * buttons, all wired in initEvent.
 */
public class RankingActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Factor multiplied into every distance and speed shown: 1 when the unit preference is "KPH",
     * otherwise 0.6213712 to turn kilometres into miles. Set in onResume before any request is
     * sent.
     */
    private double ratioNum = 1;
    /**
     * True from the moment the quit dialog opens until it is cancelled or the leave request gets a
     * status reply or a network error; while true, onClick ignores the back, invite, try-again and
     * quit buttons.
     */
    private boolean isQuick = false;

    /**
     * Style code "01" to "06" read from preferences on each resume; it picks the header title,
     * logo and description text.
     */
    private String challengeStyle;
    /**
     * Type string from the latest successful ranking reply; both the header and every adapter row
     * choose their score format from it. The adapter is attached to the list only after this is
     * set, so rows never read it while it is still null.
     */
    private String challengeType;
    /**
     * Unit preference, "KPH" by default; any other value is shown as miles or mph.
     */
    private String mUnit;

    private TextView mTitle;
    private CircleImageView userLogo;
    private ImageView mDetailLogo;
    private TextView mDetailStyleTv;
    private TextView mDetaileInfoTv;
    private TextView mUnderWayTv;
    private TextView mUserNameTv;
    private TextView userDistance;
    private TextView mRankTv;
    private ListView mListView;
    /**
     * Rows shared with MyAdapter, which reads this field directly; it is cleared before each
     * reload so a new reply does not append to the old rows.
     */
    private List<ChallengeInfo.MyRanking> mList;
    private SwipeRefreshLayout mSwipeLayout;
    private MyAdapter adapter;
    private ProgressBar progressBar;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String uId;
    private String cId;
    private String token;
    private String path;
    private String picture_path;
    private Animation operatingAnim;

    /**
     * POST form fields for the ranking and leave requests, rebuilt on each call and returned by
     * the matching getParams override.
     */
    private Map<String, String> mapRanking;
    private Map<String, String> mapQuick;

    private boolean isLogin;

    /**
     * Message code used only to tell the delayed refresh message apart inside mHandler.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    // 使用Handler，通知UI更新
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Empties the list and redraws it before the new request, so old rows vanish
                    // while the reply is pending.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    postChallengeRanking();
                    // Stops the pull spinner as soon as the request is queued, not when the reply
                    // arrives; the centre progress bar is not shown on this path.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        MyApplication.addActivity(this);

        initView();
        initEvent();
    }

    /**
     * Looks up the header, footer and list views and sets the pull-to-refresh colours; it loads no
     * data.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.ranking));
        mDetailLogo = (ImageView) findViewById(R.id.detail_logo);
        mDetailStyleTv = (TextView) findViewById(R.id.detail_style);
        mDetaileInfoTv = (TextView) findViewById(R.id.detail_style_info);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mUnderWayTv = (TextView) findViewById(R.id.under_way_tv);
        mUserNameTv = (TextView) findViewById(R.id.user_name);
        userDistance = (TextView) findViewById(R.id.user_distance);
        mRankTv = (TextView) findViewById(R.id.user_rank_tv);

        userLogo = (CircleImageView) findViewById(R.id.user_logo);
        mListView = (ListView) findViewById(R.id.ranking_listView);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);

        //设置下拉刷新的按钮的颜色
        mSwipeLayout.setColorSchemeColors(getResources().getColor(
                android.R.color.holo_blue_bright), getResources().getColor(
                android.R.color.holo_green_light), getResources().getColor(
                android.R.color.holo_orange_light), getResources().getColor(
                android.R.color.holo_red_light));
    }

    /**
     * Takes the app-wide preferences and one editor reused later by the click handlers, sets the
     * top-right text as the red quit button, and creates mList and the adapter.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        ((TextView) findViewById(R.id.top_info_tv)).setTextColor(getResources().getColor(R.color.red));
        ((TextView) findViewById(R.id.top_info_tv)).setText(getText(R.string.quick));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_info_tv).setOnClickListener(this);
        findViewById(R.id.try_again_ll).setOnClickListener(this);
        findViewById(R.id.invite_more).setOnClickListener(this);

        //下拉刷新监听
        mSwipeLayout.setOnRefreshListener(this);
        mList = new ArrayList<>();
        // The adapter is built here but attached to mListView only inside the ranking reply, so no
        // row is drawn before challengeType is known.
        adapter = new RankingActivity.MyAdapter(this, mList);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is at the top; if the list
                // is scrolled down, a downward drag scrolls the list back up instead of starting a
                // reload.
                if (firstVisibleItem == 0) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //  联网请求ChallengeRanking

        challengeStyle = preferences.getString("challenge_style", "01");
        uId = preferences.getString("userID", "");
        cId = preferences.getString("CID", "");
        isLogin = preferences.getBoolean("isLogin", false);

        path = preferences.getString("picture path", "");
        token = preferences.getString("token", "");
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        // Any unit value other than "KPH" switches to miles, so an unknown preference string is
        // shown as miles too.
        if (mUnit.equals("KPH")) {
            ratioNum = 1;
        } else {
            ratioNum = 0.6213712;
        }

        // Loads only when logged in and online; otherwise the header shows the style text but the
        // score, rank and list stay empty.
        if (isLogin && DensityUtil.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            // onLoading creates the spin animation first, so the null check below always passes on
            // this path and the bar starts spinning until the reply or error clears it.
            onLoading();
            if (operatingAnim != null) {
                progressBar.startAnimation(operatingAnim);
            }
            mList.clear();
            adapter.notifyDataSetChanged();
            postChallengeRanking();
        }

        // Each known code sets matching title, logo and text and hides the try-again button, which
        // the ranking reply may show again; an unknown code leaves the title set in initView and
        // the layout defaults.
        if (challengeStyle.equals("01")) {
            mTitle.setText(getText(R.string.challenge_style_30s));
            mDetailLogo.setImageResource(R.mipmap.seconds_30);
            mDetailStyleTv.setText(getText(R.string.challenge_style_30s));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_30s_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);

        } else if (challengeStyle.equals("02")) {
            mTitle.setText(getText(R.string.challenge_style_100m));
            mDetailLogo.setImageResource(R.mipmap.distance_100);
            mDetailStyleTv.setText(getText(R.string.challenge_style_100m));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_100m_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);
        } else if (challengeStyle.equals("03")) {
            mTitle.setText(getText(R.string.challenge_style_dd));
            mDetailLogo.setImageResource(R.mipmap.daily_distance);
            mDetailStyleTv.setText(getText(R.string.challenge_style_dd));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_dd_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);
        } else if (challengeStyle.equals("04")) {
            mTitle.setText(getText(R.string.challenge_style_ds));
            mDetailLogo.setImageResource(R.mipmap.daily_speed);
            mDetailStyleTv.setText(getText(R.string.challenge_style_ds));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_ds_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);
        } else if (challengeStyle.equals("05")) {
            mTitle.setText(getText(R.string.challenge_style_wd));
            mDetailLogo.setImageResource(R.mipmap.weekly_distance);
            mDetailStyleTv.setText(getText(R.string.challenge_style_wd));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_wd_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);
        } else if (challengeStyle.equals("06")) {
            mTitle.setText(getText(R.string.challenge_style_ws));
            mDetailLogo.setImageResource(R.mipmap.weekly_speed);
            mDetailStyleTv.setText(getText(R.string.challenge_style_ws));
            mDetaileInfoTv.setText(getText(R.string.challenge_style_ws_info));
            findViewById(R.id.try_again_ll).setVisibility(View.GONE);
        }

    }

    /**
     * Decodes the image at path scaled down for a roughly 320 by 480 target in two passes: a
     * bounds-only pass reads the size, then a second pass decodes with a sample size. Returns null
     * when path is empty.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no bitmap, so no pixel memory is spent on the size check.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            imageWidth++;

            options.inSampleSize = 1;

            int scaleX = 320;
            int scaleY = 480;
            int scaleFactorX = options.outWidth / scaleX;
            int scaleFactorY = options.outHeight / scaleY;

            // The larger ratio wins so both sides fit: a 1280 by 1920 image gives 1280/320 = 4 and
            // 1920/480 = 4, so every fourth pixel is kept. Images smaller than the target give 0,
            // which the decoder treats like 1.
            options.inSampleSize = Math.max(scaleFactorX, scaleFactorY);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;

    }

    /**
     * Posts uid, cid and method "challengeScore" to the challenge service through the shared
     * Volley queue. The reply fills the user's header line and appends one row per entry in
     * userArr to mList, then redraws the list.
     */
    private void postChallengeRanking() {

        String method = "challengeScore";
        String url = "https://www.app.example/Service/Model/challenge.php";
        mapRanking = new HashMap<>();
        mapRanking.put("uid", uId);
        mapRanking.put("cid", cId);
        mapRanking.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("challengeScore==", s);
                        // The progress bar is stopped and hidden first, so it clears whether or
                        // not the reply parses.
                        progressBar.clearAnimation();
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject object = new JSONObject(s);
                            // Only status "0" updates the screen; any other status, or a JSON
                            // error, leaves the header and list as they were once the progress bar
                            // is hidden.
                            if (object.getString("status").equals("0")) {
                                String surplusTime = object.getString("surplusTime");
                                String myRanking = object.getString("ranking");
                                String myScore = object.getString("score");
                                String portraitUrl = object.getString("portraitUrl");

                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.mipmap.add_friends_logo)
                                        .showImageOnFail(R.mipmap.add_friends_logo)
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build();
                                // The portrait path from the reply is joined to a fixed host;
                                // while it loads, or if it fails, the add-friend image is shown,
                                // and hits are cached in memory and on disk.
                                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + portraitUrl, userLogo, options);


                                challengeType = object.getString("challengeType");
                                // "challenge time" shows the score with one decimal and " m",
                                // "challenge distance" shows the raw score with " s", and any type
                                // outside the listed ones leaves the previous text.
                                if (challengeType.equals("challenge time")) {
                                    userDistance.setText(String.format("%.1f", DensityUtil.convertToDouble(myScore, 0.0)) + " m");
                                } else if (challengeType.equals("challenge distance")) {
                                    userDistance.setText(myScore + " s");
                                } else if (challengeType.equals("daily distance") || challengeType.equals("weekly distance")) {
                                    if (mUnit.equals("KPH")) {
                                        // Distance scores are divided by 1000 and scaled by
                                        // ratioNum: a score of 12345 gives "12.3 km", or 12.345 ×
                                        // 0.6213712 ≈ 7.67, shown as "7.7 Miles".
                                        userDistance.setText(String.format("%.1f", DensityUtil.convertToDouble(myScore, 0.0) / 1000 *
                                                ratioNum) + " km");
                                    } else {
                                        userDistance.setText(String.format("%.1f", DensityUtil.convertToDouble(myScore, 0.0) / 1000 *
                                                ratioNum) + " Miles");
                                    }
                                } else if (challengeType.equals("daily speed") || challengeType.equals("weekly speed")) {
                                    if (mUnit.equals("KPH")) {
                                        // The factor 3.6 turns a metres-per-second value into
                                        // km/h: a score of 5 gives "18.0 km/h", or 18 × 0.6213712
                                        // ≈ 11.18, shown as "11.2 mph".
                                        userDistance.setText(String.format("%.1f", DensityUtil.convertToDouble(myScore, 0.0) * 3.6 *
                                                ratioNum) + " km/h");
                                    } else {
                                        userDistance.setText(String.format("%.1f", DensityUtil.convertToDouble(myScore, 0.0) * 3.6 *
                                                ratioNum) + " mph");
                                    }
                                }
                                // Text and background are reset before choosing, so a medal from
                                // an earlier reply does not remain under a plain number, or a
                                // number over a medal.
                                mRankTv.setText("");
                                mRankTv.setBackgroundResource(0);
                                // Ranks "1" to "3" are drawn as medal images with no text; any
                                // other rank string is shown as plain text.
                                if (myRanking.equals("1")) {
                                    mRankTv.setBackgroundResource(R.mipmap.place_01);
                                } else if (myRanking.equals("2")) {
                                    mRankTv.setBackgroundResource(R.mipmap.place_02);
                                } else if (myRanking.equals("3")) {
                                    mRankTv.setBackgroundResource(R.mipmap.place_03);
                                } else {
                                    mRankTv.setText(myRanking);
                                }
                                // The sign of surplusTime picks the state: below zero means not
                                // started (invite shown), zero means ended (red end text, invite
                                // and try-again hidden), and above zero means running with a
                                // countdown.
                                int sTime = Integer.parseInt(surplusTime);
                                if (sTime < 0) {
                                    findViewById(R.id.invite_more).setVisibility(View.VISIBLE);
                                    findViewById(R.id.try_again_ll).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.ranking_under_way)).setText(getText(R.string.challenge_item_not_stare));
                                    mUnderWayTv.setVisibility(View.GONE);
                                } else if (sTime == 0) {
                                    findViewById(R.id.invite_more).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.ranking_under_way)).setTextColor(getResources().getColor(R.color.red_bg));
                                    ((TextView) findViewById(R.id.ranking_under_way)).setText(getText(R.string.under_way_end));
                                    findViewById(R.id.try_again_ll).setVisibility(View.GONE);
                                    mUnderWayTv.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.invite_more).setVisibility(View.VISIBLE);
                                    // Try-again is offered only for the two short challenge types
                                    // while the challenge is running; the daily and weekly types
                                    // never show it.
                                    if (challengeType.equals("challenge time") || challengeType.equals("challenge distance")) {
                                        findViewById(R.id.try_again_ll).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.try_again_ll).setVisibility(View.GONE);
                                    }
                                    mUnderWayTv.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.ranking_under_way)).setText(getText(R.string.under_way));
                                    int timeUnder = Integer.parseInt(surplusTime);
                                    // Seconds are split by integer division: 3725 gives 3725/3600
                                    // = 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds, shown
                                    // as "1h 2min 5s".
                                    mUnderWayTv.setText(timeUnder / 3600 + "h " + (timeUnder % 3600) / 60 + "min "
                                            + (timeUnder % 3600) % 60 + "s");
                                }
                                // Rows are appended to mList, which the caller has cleared, so the
                                // list holds only this reply's entries; an empty userArr leaves it
                                // empty.
                                JSONArray jsonArray = object.getJSONArray("userArr");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ChallengeInfo.MyRanking userArr = new ChallengeInfo.MyRanking();
                                        userArr.setId(jsonObject.getString("id"));
                                        userArr.setNickName(jsonObject.getString("nickName"));
                                        userArr.setRanking(jsonObject.getString("ranking"));
                                        userArr.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                        userArr.setScore(jsonObject.getString("score"));
                                        mList.add(userArr);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // The adapter is set again on each successful reply; this first
                                // attaches it to the list and reattaches it on later reloads.
                                mListView.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapRanking;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (!isQuick) {
                    finish();
                }
                break;
            case R.id.invite_more:
                if (!isQuick) {
                    // The add-friend type is committed before the invite screen starts, so the
                    // value is already stored when that screen opens.
                    editor.putString("add_friend_type", "02").commit();
                    startActivity(new Intent(RankingActivity.this, InviteFriendsActivity.class).addFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case R.id.try_again_ll:
                if (!isQuick) {
                    startActivity(new Intent(RankingActivity.this, ShortChallengeActivity.class).addFlags(Intent
                            .FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case R.id.top_info_tv:
                if (!isQuick) {
                    // The flag is raised before the dialog is shown, so a second tap on quit can't
                    // open another dialog.
                    isQuick = true;
                    showQuick();
                }
                break;
        }

    }


    /**
     * Builds a modal confirm dialog: cancel clears isQuick and closes it; OK sends the leave
     * request and closes it, leaving isQuick set until that request answers.
     */
    private void showQuick() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_confirm, null);
        dialog.setContentView(dialogView);

        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(getText(R.string.detail_quick_info));


        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isQuick = false;
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quickChallenge();
                        dialog.dismiss();
                    }
                });

        // Touching outside does not close the dialog, so it can end only through one of its two
        // buttons, and each button settles isQuick.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Posts cid, token and method "outChallenge" to the challenge service. Status "0" shows a
     * success toast and closes this screen; any other status shows the server's error text and
     * stays.
     */
    private void quickChallenge() {
        String method = "outChallenge";
        String url = "https://www.app.example/Service/Model/challenge.php";
        mapQuick = new HashMap<>();
        mapQuick.put("cid", cId);
        mapQuick.put("token", token);
        mapQuick.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("outChallenge_s====", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getString("status").equals("0")) {
                                // isQuick is cleared on both status branches so the buttons work
                                // again; a network error clears it in the error listener.
                                isQuick = false;
                                Toast.makeText(RankingActivity.this, getText(R.string.detail_quick_succeed), Toast.LENGTH_SHORT)
                                        .show();
                                finish();
                            } else {
                                isQuick = false;
                                Toast.makeText(RankingActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isQuick = false;
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapQuick;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onRefresh() {
        if (isLogin) {
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        }
    }

    /**
     * Loads the spin animation and gives it a linear interpolator so the spinner turns at a steady
     * rate; onResume calls it before starting the animation.
     */
    private void onLoading() {
        // Animation.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Draws one leaderboard row per entry of the activity's mList, using the same score formats
     * and medal rules as the header and opening a profile on tap.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * Only the inflater is kept; getCount, getItem and getView read the activity's mList
         * field, so they see every clear and add the activity makes.
         */
        private MyAdapter(Context context, List<ChallengeInfo.MyRanking> mList) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Get the data item associated with the specified position
            //in the data set.
            //获取数据集中与指定索引对应的数据项
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.item_ranking_list, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.ranking_item_logo);
                holder.ranking = (TextView) convertView.findViewById(R.id.ranking_item_rank);
                holder.name = (TextView) convertView.findViewById(R.id.ranking_item_name);
                holder.scrodValue = (TextView) convertView.findViewById(R.id.ranking_item_value);
                holder.socialItem = (LinearLayout) convertView.findViewById(R.id.ranking_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //对view相应位置的数据进行绑定
            if (position >= 0) {
                final ChallengeInfo.MyRanking rankingInfo = mList.get(position);
                // The portrait path goes into a field of the activity, which each bound row
                // overwrites; only the current row reads it, right after.
                picture_path = rankingInfo.getPortraitUrl();

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + picture_path, holder.img, options);

                String nickName = rankingInfo.getNickName();
                holder.name.setText(nickName);

                String ranking = rankingInfo.getRanking();
                String score = rankingInfo.getScore();
                // challengeType comes from the latest reply and is the same for all rows, so each
                // row's score shows in the header's format.
                if (challengeType.equals("challenge time")) {
                    holder.scrodValue.setText(String.format("%.1f", DensityUtil.convertToDouble(score, 0.0)) + " m");
                } else if (challengeType.equals("challenge distance")) {
                    holder.scrodValue.setText(score + " s");
                } else if (challengeType.equals("daily distance") || challengeType.equals("weekly distance")) {
                    if (mUnit.equals("KPH")) {
                        holder.scrodValue.setText(String.format("%.1f", DensityUtil.convertToDouble(score, 0.0) / 1000 *
                                ratioNum) + " km");
                    } else {
                        holder.scrodValue.setText(String.format("%.1f", DensityUtil.convertToDouble(score, 0.0) / 1000 *
                                ratioNum) + " Miles");
                    }
                } else if (challengeType.equals("daily speed") || challengeType.equals("weekly speed")) {
                    if (mUnit.equals("KPH")) {
                        holder.scrodValue.setText(String.format("%.1f", DensityUtil.convertToDouble(score, 0.0) * 3.6 *
                                ratioNum) + " km/h");
                    } else {
                        holder.scrodValue.setText(String.format("%.1f", DensityUtil.convertToDouble(score, 0.0) * 3.6 *
                                ratioNum) + " mph");
                    }
                }

                // A recycled row may still hold a medal background or a number from another entry,
                // so both are cleared before this entry's rank is applied.
                holder.ranking.setText("");
                holder.ranking.setBackgroundResource(0);
                if (ranking.equals("1")) {
                    holder.ranking.setBackgroundResource(R.mipmap.place_01);
                } else if (ranking.equals("2")) {
                    holder.ranking.setBackgroundResource(R.mipmap.place_02);
                } else if (ranking.equals("3")) {
                    holder.ranking.setBackgroundResource(R.mipmap.place_03);
                } else {
                    // Text colour is set only for plain numbers, since medal rows show no text.
                    holder.ranking.setTextColor(getResources().getColor(R.color.text_black));
                    holder.ranking.setText(ranking);
                }
                // The click sets the row's id under "friendId" and commits it before starting the
                // profile screen; commit writes synchronously, so the id is stored first.
                holder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String friendId = rankingInfo.getId();
                        editor.putString("friendId", friendId);
                        editor.commit();

                        startActivity(new Intent(RankingActivity.this, PersonalProfileActivity.class).addFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
                // The progress bar is also hidden each time a row binds, so it is gone once any
                // row is drawn.
                progressBar.clearAnimation();
                // 这里通过setVisibility设置不显示，可以根据项目不同设置不同的效果
                progressBar.setVisibility(View.GONE);
            }

            return convertView;
        }


    }

    /**
     * Holds the child views of one row so recycled rows skip findViewById; stored in the row's tag
     * by getView.
     */
    private static class ViewHolder {
        public CircleImageView img;
        public TextView name;
        public TextView ranking;
        public TextView scrodValue;
        public LinearLayout socialItem;
    }
}
