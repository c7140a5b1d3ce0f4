/*
 * Drives the account tab: it shows login state, the user's name and avatar, and the top-speed and
 * total-distance readings fetched from the server, and routes taps to the login, sign-up, account,
 * history, help, version and share screens. Its state (login flag, Facebook flag, token, user id,
 * unit, avatar path) is reloaded from the shared preferences in onResume each time the tab is
 * shown, and the click handler, the stats request and the upload task then read those fields. A
 * picked avatar is saved as "picture path", decoded at reduced size by getPic, shown, and posted
 * in the background by UploadTask. Logout clears the login flags in the preferences and puts the
 * views back into the logged-out layout.
 */
package com.zalrenia.glyboardcorse.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.twitter.Twitter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.sports.HistoryMemoryActivity;
import com.zalrenia.glyboardcorse.sports.MotionRecordActivity;
import com.zalrenia.glyboardcorse.user.AccountActivity;
import com.zalrenia.glyboardcorse.user.LoginActivity;
import com.zalrenia.glyboardcorse.user.SignUpActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.GlideLoader;
import com.zalrenia.glyboardcorse.utils.MultipartEntity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener in the layout is this fragment itself, so onClick dispatches on the tapped view's
 * id.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private CircleImageView mUserLogo;
    private TextView mUserName;
    private TextView mTopSpeed;
    private TextView mTopDiatant;
    /**
     * Factor from kilometres to the display unit: 1 for "KPH", 0.6213712 otherwise (miles); set in
     * onResume and applied to the server values in postShowValue.
     */
    private double ratioNum;
    private SharedPreferences preference;
    /**
     * Editor taken from the application-wide preferences in initView; logout and the picker result
     * write through it and call commit.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Copied from the "isLogin" preference in onResume; gates the account, avatar and history taps
     * and whether stats are requested.
     */
    private boolean isLogin;
    /**
     * Holds the "facebook" preference as the string "yes" or "no", not as a boolean.
     */
    private String isLoginFb;
    /**
     * File path of the local avatar image; getPic decodes whatever this holds, so it must be set
     * before calling it.
     */
    private String path;
    /**
     * Passed to the image picker as its request code in setPhoto.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * True until a local avatar file decodes; while true, postShowValue loads the server portrait
     * into the avatar view instead.
     */
    private boolean picNull = true;
    private Intent intent;
    private float mTopSpeedShow;
    private float mTopDistantShow;
    private Handler handler;
    private String languageCode;
    /**
     * Empty until saveBitmap writes the icon file, after which it holds that file's path.
     */
    private String sharePath = "";
    /**
     * Selection handed to the image picker as the already-chosen paths; cleared after each
     * successful decode so the next picker opens with nothing preselected.
     */
    private ArrayList<String> pathList = new ArrayList<>();
    private String mUnit;
    private String token;
    private String mId;
    private String topSpeed;
    private String topDistant;
    /**
     * Built fresh by each postShowValue call and returned by the request's getParams, so it must
     * be filled before the request is queued.
     */
    private Map<String, String> mapTopInfo;
    private String mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is kept in rootView because initView, onResume and logout all look up child
        // views through it later.
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it sets preference and mUserLogo, which initEvent uses.
        initView();
        initEvent();
    }

    private void initView() {
        // Reuses the single preferences instance held by the application class, so values written
        // elsewhere in the app are visible here.
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        TextView titleName = (TextView) rootView.findViewById(R.id.text_title);
        titleName.setText(getText(R.string.more_title));
        rootView.findViewById(R.id.top_info).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.more_info_setting);
        rootView.findViewById(R.id.top_back).setVisibility(View.INVISIBLE);
        mUserLogo = (CircleImageView) rootView.findViewById(R.id.user_logo);
        mUserName = (TextView) rootView.findViewById(R.id.user_name);
        mTopSpeed = (TextView) rootView.findViewById(R.id.more_top_speed);
        mTopDiatant = (TextView) rootView.findViewById(R.id.more_top_distant);


        // Asks for read access to external storage at once, reusing another activity's
        // request-code constant; getPic and saveBitmap read and write files there.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MotionRecordActivity.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

    }

    /**
     * Wires the click targets, then writes the app icon to external storage so sharePath is set,
     * and for a Facebook login posts the stored avatar straight away.
     */
    private void initEvent() {
        rootView.findViewById(R.id.top_info).setOnClickListener(this);
        rootView.findViewById(R.id.more_login).setOnClickListener(this);
        rootView.findViewById(R.id.more_login_out).setOnClickListener(this);
        rootView.findViewById(R.id.more_sign).setOnClickListener(this);
        mUserLogo.setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_ranking).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_version).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_share).setOnClickListener(this);
        intent = new Intent();
        handler = new Handler();
        languageCode = SystemUtility.getLocaleLanguage(getActivity());

        // Decodes the launcher icon from resources and writes it out each time the view is
        // created, since saveBitmap deletes any earlier copy first.
        Bitmap imgBm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon);
        saveBitmap(imgBm);
        isLoginFb = preference.getString("facebook", "no");
        // Only a Facebook login uploads the stored avatar here; if the path is empty or the file
        // will not decode, getPic returns null and nothing is sent.
        if (isLoginFb.equals("yes")) {
            path = preference.getString("picture path", "");
            Bitmap bitmap = getPic();
            if (bitmap != null) {
                UploadTask task = new UploadTask();
                task.execute(bitmap);
                pathList.clear();
            }
        }

    }

    /**
     * Runs each time the tab becomes visible, so it re-reads every preference that other screens
     * may have changed while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reset so that, unless a local avatar decodes below, the server portrait is loaded when
        // the stats response arrives.
        picNull = true;
        isLogin = preference.getBoolean("isLogin", false);
        isLoginFb = preference.getString("facebook", "no");
        token = preference.getString("token", "");
        mId = preference.getString("userID", "");
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        // Any unit value other than "KPH" is treated as miles; the zero placeholders stay visible
        // until postShowValue succeeds.
        if (mUnit.equals("KPH")) {
            ratioNum = 1;
            mTopSpeed.setText("0.0 (km/h)");
            mTopDiatant.setText("0.0 (km)");
        } else {
            ratioNum = 0.6213712;
            mTopSpeed.setText("0.0 (mph)");
            mTopDiatant.setText("0.0 (miles)");
        }
        // Logged in: hide the login and sign-up entries, show logout, load the avatar and name,
        // and request the stats if the network is up.
        if (isLogin) {
            rootView.findViewById(R.id.more_login).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_sign_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.VISIBLE);
            path = preference.getString("picture path", "");
            // An empty path skips decoding and leaves picNull true, so the server portrait will be
            // used.
            if (!TextUtils.isEmpty(path)) {

                Bitmap bitmap = null;
                bitmap = getPic();
                if (bitmap != null) {
                    picNull = false;
                    mUserLogo.setImageBitmap(bitmap);
                    pathList.clear();
                } else {
                    picNull = true;
                }

            }
            // Both branches read the same "username" key and fall back to the literal "Name".
            if (isLoginFb.equals("yes")) {
                mName = preference.getString("username", "Name");
                mUserName.setText(mName);

            } else {
                mName = preference.getString("username", "Name");
                mUserName.setText(mName);
            }
            // Without a network only a toast appears; the readings keep their zero placeholders.
            if (DensityUtil.isNetworkAvailable(getActivity())) {
                postShowValue();
            } else {
                DensityUtil.showToast(getActivity(), getText(R.string.homefragment_check_network).toString());
            }


        } else {
            rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_sign_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
            mUserLogo.setImageResource(R.mipmap.more_info_user);
        }
    }

    /**
     * Posts the user id with method "getTopInfo" and, on a response whose "status" is "0",
     * converts and shows the top speed and total distance, and loads the server portrait when no
     * local avatar was shown.
     */
    private void postShowValue() {
        mapTopInfo = new HashMap<>();
        mapTopInfo.put("id", mId);
        mapTopInfo.put("method", "getTopInfo");


        // The request is asynchronous; onResponse runs later, so it reads ratioNum, mUnit and
        // picNull as they stand at that moment.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("showValue_s===", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Any status other than "0" leaves the placeholders untouched; missing keys or
                    // unparsable numbers throw and are only printed by the catch blocks.
                    if (jsonObject.getString("status").equals("0")) {
                        // topSpeed is multiplied by 3.6 and by ratioNum: a value of 5 gives 5 * 1
                        // * 3.6 = 18.0 km/h, or 5 * 0.6213712 * 3.6 ≈ 11.2 mph.
                        mTopSpeedShow = (float) (Double.parseDouble(jsonObject.getString("topSpeed")) * ratioNum * 3.6);
                        // totalMileage is divided by 1000 after applying ratioNum: 2500 gives 2.5
                        // km, or 2500 * 0.6213712 / 1000 ≈ 1.6 miles.
                        mTopDistantShow = (float) (Double.parseDouble(jsonObject.getString("totalMileage")) * ratioNum / 1000);
                        if (mUnit.equals("KPH")) {
                            // The displayed speed is capped at 20 km/h; a computed 25.2 is shown
                            // as 20.0 (km/h).
                            if (mTopSpeedShow > 20) {
                                mTopSpeedShow = 20f;
                            }
                            mTopSpeed.setText(String.format("%.1f", mTopSpeedShow) + " (km/h)");
                            mTopDiatant.setText(String.format("%.1f", mTopDistantShow) + " (km)");
                        } else {
                            // The mph display is capped at 12; a computed 13.4 is shown as 12.0
                            // (mph).
                            if (mTopSpeedShow > 12) {
                                mTopSpeedShow = 12f;
                            }
                            mTopSpeed.setText(String.format("%.1f", mTopSpeedShow) + " (mph)");
                            mTopDiatant.setText(String.format("%.1f", mTopDistantShow) + " (miles)");
                        }
                        // Only reached when onResume could not show a local avatar, so a picked
                        // picture is never replaced by the server copy.
                        if (picNull) {
                            String portraitUrl = jsonObject.getString("portraitUrl");
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.mipmap.add_friends_logo)//加载图片时的图片
                                    .showImageOnFail(R.mipmap.add_friends_logo)//加载失败图片
                                    .cacheInMemory(true)//加载图片时会在内存中加载缓存
                                    .cacheOnDisk(true)//加载图片时会在磁盘中加载缓存
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();
                            // The portrait field is appended to a fixed base address; the loader
                            // caches the result in memory and on disk and shows the placeholder
                            // while loading or on failure.
                            ImageLoader.getInstance().displayImage("https://203.0.113.10/" + portraitUrl, mUserLogo, options);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request failures are only logged; the screen keeps its zero readings.
                Log.e("volleyerror", "erro2");
            }
        }) {
            // 返回参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these entries as form fields of the POST body.
                return mapTopInfo;
            }
        };
        // Queued on the app-wide Volley queue, which delivers the listener callbacks on the main
        // thread.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(request);
    }


    /**
     * Tapping the avatar, the settings icon or the history entry needs a login and otherwise shows
     * a "not logged in" toast; login, sign-up, help and version open without a check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_logo:
                if (isLogin) {
                    // CLEAR_TOP reuses an existing instance of the target activity in the task
                    // rather than stacking a second one.
                    startActivity(new Intent(getActivity(), AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.no_login).toString());
                }
                break;
            case R.id.top_info:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.no_login).toString());
                }
                break;
            case R.id.more_login:
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_login_out:
                // Logout only happens after the user confirms in the dialog.
                showLogOutDialog();
                break;
            case R.id.more_sign:
                startActivity(new Intent(getActivity(), SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_more_info_help:
                startActivity(new Intent(getActivity(), HelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_more_info_ranking:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), HistoryMemoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.no_login).toString());
                }
                break;
            case R.id.ll_more_info_version:
                startActivity(new Intent(getActivity(), VersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.ll_more_info_share:
                // With a network, sends the share title and text as plain text through the system
                // chooser; the icon file at sharePath is not attached to the intent.
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    Uri uri = Uri.fromFile(new File(sharePath));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.share_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_text));
                    shareIntent.setType("text/plain");
                   startActivity(Intent.createChooser(shareIntent, getText(R.string.more_share)));

                } else {
                    DensityUtil.showToast(getActivity(), getText(R.string.homefragment_check_network).toString());
                }


                break;
            default:
                break;
        }
    }

    /**
     * Shows a share sheet pinned to the bottom of the screen, with Facebook and mail buttons
     * visible and Twitter and WeChat hidden.
     */
    private void showShareDialog() {
        // The SDK is initialised with the Facebook SDK's application context before any platform
        // object is fetched.
        MobSDK.init(FacebookSdk.getApplicationContext());
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        View view = View.inflate(getActivity(), R.layout.dialog_share, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full screen height together with MATCH_PARENT width pushes the dialog
        // to the bottom edge at full width.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The new attributes are applied before show so the dialog opens in that position.
        dialog.onWindowAttributesChanged(wl);
        dialog.show();

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_facebook).setVisibility(View.VISIBLE);
        view.findViewById(R.id.share_twitter).setVisibility(View.GONE);
        view.findViewById(R.id.share_wechat_friends).setVisibility(View.GONE);
        view.findViewById(R.id.share_wechat_friends_circle).setVisibility(View.GONE);
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
                Facebook.ShareParams params = new Facebook.ShareParams();
                // An existing ShareSDK authorization is removed first, so each share starts a
                // fresh authorization.
                if (facebook.isAuthValid()) {
                    facebook.removeAccount(true);
                }
                Bitmap imgBm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                params.setImageData(imgBm);
                params.setTitle(getString(R.string.share_title));
                params.setTitleUrl("https://app.example/app/Model/user.php");
                params.setText(getString(R.string.share_text));
                params.setSite(getString(R.string.app_name));
                // The post is sent twice over: once through ShareSDK and once through the Facebook
                // SDK's own ShareDialog as a link share.
                facebook.share(params);

                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentDescription(getString(R.string.share_text))
                        .setContentUrl(Uri.parse("https://app.example/app/Model/user.php"))
                        .build();
                ShareDialog.show(getActivity(), content);
            }
        });


        view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
                Twitter.ShareParams params = new Twitter.ShareParams();
                // As with Facebook, any saved authorization is dropped before sharing, and only
                // the title and text are sent.
                if (twitter.isAuthValid()) {
                    twitter.removeAccount(true);
                }
                params.setTitle(getString(R.string.my_app_name));
                params.setText(getString(R.string.share_text));
                twitter.share(params);
            }
        });
        view.findViewById(R.id.share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform email = ShareSDK.getPlatform(Email.NAME);
                Platform.ShareParams params = new Platform.ShareParams();
                // The mail share carries the launcher icon as image data along with the share
                // title and text.
                if (email.isAuthValid()) {
                    email.removeAccount(true);
                }
                Bitmap imgBm = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                params.setImageData(imgBm);
                params.setTitle(getString(R.string.share_title));
                params.setText(getString(R.string.share_text));
                email.share(params);
            }
        });
        view.findViewById(R.id.share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Confirmation dialog for logout; the value line of the shared layout is hidden, and touches
     * outside do not dismiss it, so only OK or cancel closes it.
     */
    private void showLogOutDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_log_out, null);
        dialog.setContentView(dialogView);
        ((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(R.string.account_setting_logout_info);
        ((TextView) dialog.findViewById(R.id.tv_speed_value)).setVisibility(View.GONE);
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before dismissing, so the views are already in the logged-out layout
                // when the dialog closes.
                logout();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clears the login flag, and for a Facebook-flagged login also resets the "facebook" flag
     * after signing out of the matching SDK, then resets the views to match onResume's logged-out
     * branch.
     */
    private void logout() {
        if (MyApplication.preferences.getString("facebook", "no").equals("yes")) {
            // With a Facebook access token present, the Facebook LoginManager is signed out;
            // otherwise the login is treated as Instagram and its ShareSDK account is removed.
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                mEditor.putBoolean("isLogin", false);
                mEditor.putString("facebook", "no");
                mEditor.commit();

            } else {
                Platform ins = ShareSDK.getPlatform(Instagram.NAME);
                if (ins != null) {
                    ins.removeAccount(true);
                }
                mEditor.putBoolean("isLogin", false).putString("facebook", "no").commit();
            }
        } else {
            // Plain accounts only have "isLogin" cleared; the token, user id, name and picture
            // path stay in the preferences.
            mEditor.putBoolean("isLogin", false);
            mEditor.commit();

        }
        rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.login_sign_view).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
        mUserName.setText("");
        // The zero readings use the unit that was loaded in onResume.
        if (mUnit.equals("KPH")) {
            mTopSpeed.setText("0.0 (km/h)");
            mTopDiatant.setText("0.0 (km)");
        } else {
            mTopSpeed.setText("0.0 (mph)");
            mTopDiatant.setText("0.0 (miles)");
        }
        mUserLogo.setImageResource(R.mipmap.more_info_user);
    }


    /**
     * Decodes the file at path, shrunk by an integer factor to about 320 by 480 pixels; returns
     * null when path is empty or the file cannot be decoded.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            // 加载显示图片
            int width = 320, height = 480;
            //先对图片进行压缩，在显示
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 只读取图片尺寸，不加载像素
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
            // no pixels.
            BitmapFactory.decodeFile(path, options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;

            options.inSampleSize = 1;
            // 按 320*480 计算采样率
            int widthRatio = outWidth / width;
            int heightRatio = outHeight / height;
            // The larger of the two ratios wins, so both sides fit: 1280x1920 gives 4 and 4, so 4;
            // 640x480 gives 2 and 1, so 2; images smaller than 320x480 give 0, which the decoder
            // treats as 1.
            options.inSampleSize = Math.max(widthRatio, heightRatio);
            options.inJustDecodeBounds = false;
            // The second pass decodes the real pixels at that sample size.
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }


    /**
     * Opens the image picker in single-select mode with cropping and camera enabled, preselecting
     * pathList, and saving camera shots under the given folder.
     */
    private void setPhoto() {
        ImageConfig imageConfig = new ImageConfig.Builder(
                // GlideLoader 可用自己用的缓存库
                new GlideLoader()
        )

                // 修改状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.blue))

                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.blue))

                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.text_white))

                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.text_white))

                // 开启单选
                .singleSelect()

                // 开启裁剪
                .crop()

                // 多选时的最大数量
                .mutiSelectMaxSize(9)

                // 已选择的图片路径
                .pathList(pathList)

                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")

                // 开启拍照功能
                .showCamera()

                .requestCode(REQUEST_CODE)

                .build();
        // The picker result comes back to onActivityResult of this fragment.
        ImageSelector.open(this, imageConfig);   // 开启图片选择器
    }

    /**
     * Opens the picker only for request code 1 with the first permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setPhoto();

            }

        }
    }

    /**
     * Takes the picker's result list, keeps its last entry as the avatar path, stores it, then
     * decodes, uploads and shows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // 获取返回的图片列表
                List<String> pathList = data.getStringArrayListExtra("select_result");
                for (String s : pathList) {
                    Log.i("ImagePathList", s);
                }
                // The field is replaced with the new selection, which the local variable of the
                // same name shadows above.
                this.pathList.clear();
                this.pathList.addAll(pathList);
                // With an empty result, path keeps its previous value and that value is stored
                // again below.
                if (pathList.size() > 0)
                    path = pathList.get(pathList.size() - 1);
                // Committed before decoding so the chosen path survives even if the decode returns
                // null.
                mEditor.putString("picture path", path);
                mEditor.commit();

                Bitmap bitmap = getPic();
                if (bitmap != null) {
                    // The upload runs off the main thread while the decoded bitmap is shown
                    // straight away.
                    UploadTask task = new UploadTask();
                    task.execute(bitmap);
                    mUserLogo.setImageBitmap(bitmap);
                    // Cleared so the next picker session starts without a preselection.
                    this.pathList.clear();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG bytes to a fixed file under the external storage root and records
     * its path in sharePath on success.
     */
    public void saveBitmap(Bitmap bm) {
        Log.i("saveBitmap==", "保存图片");
        File f = new File(Environment.getExternalStorageDirectory() + "/ImageSelector/Pictures/", "glyboard_icon.jpeg");
        // An existing file is deleted first; the parent folders are created only when the file did
        // not already exist.
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // For PNG the quality argument of 90 has no effect, since that format is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // Reached only after a successful write, so sharePath stays at its previous value if
            // opening or writing the file fails.
            sharePath = f.getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the avatar bitmap and posts it as a multipart upload with the stored token; the
     * returned string is not used afterwards.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            String data = null;
            if (params[0] != null) {
                Bitmap bitmap = params[0];
                int options = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes as PNG first; the loop only re-encodes as JPEG when that output is too
                // large.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Size is measured in whole megabytes, so re-encoding starts only above 150 MB;
                // each pass lowers JPEG quality by 10, for example 100, then 90, then 80.
                while (baos.size() / 1024 / 1024 > 150) {
                    options -= 10;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }
                ByteArrayInputStream sbs = new ByteArrayInputStream(baos.toByteArray());
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // Routes through the system's default proxy selector and registers the standard
                // SSL socket factory for https on port 443.
                httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                HttpPost httppost = new HttpPost("https://203.0.113.10/app/Model/upload.php");
                // The boundary named in this header must match the one the multipart entity writes
                // into the body.
                httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
                MultipartEntity reqEntity = new MultipartEntity();
                // The file part is named with the current time in milliseconds plus ".png", for
                // example 1700000000000.png.
                reqEntity.addPart(token, "upfile", System.currentTimeMillis() + ".png",
                        sbs);
                httppost.setEntity(reqEntity);

                HttpResponse response = null;
                // Protocol and I/O errors are only printed, leaving response null, which skips
                // reading the body.
                try {
                    response = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    try {
                        InputStream is = response.getEntity().getContent();
                        StringBuffer sb = new StringBuffer();
                        byte[] buf = new byte[4096];
                        int length;
                        // Reads the reply in 4096-byte chunks and decodes each chunk with the
                        // platform default charset.
                        while ((length = is.read(buf)) != -1) {
                            sb.append(new String(buf, 0, length));
                        }
                        // Returns the whole reply as soon as it is read; the cleanup below runs
                        // only when no reply body was returned.
                        return sb.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (sbs != null) {
                    try {
                        sbs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Null when no bitmap was given or the request produced no readable reply.
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
