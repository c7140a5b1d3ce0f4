/*
 * Signs a user in by one of three routes: the email and password form, a Facebook login, or an
 * Instagram authorization through ShareSDK. Each route can end in a form POST to the server's user
 * endpoint through Volley. When the server answers with status "0", the returned fields go into
 * the shared preferences through one shared editor. If the returned id equals the stored "userID",
 * the activity opens MainActivity at once; otherwise it stores the new id, downloads a portrait
 * with MYTask, writes it to external storage in saveBitmap, and only then sets "isLogin" and opens
 * MainActivity. While a login is being processed, loadOn and loadOff show the spinner and block or
 * unblock the six buttons.
 */
package com.zalrenia.glyboardcorse.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, its own ShareSDK PlatformActionListener for Instagram, and its
 * own Handler.Callback, so ShareSDK results are re-sent through UIHandler and handled in
 * handleMessage.
 */
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    private static final String TAG = "LoginActivity";
    /**
     * Every ShareSDK callback puts this value in Message.what; handleMessage chooses the outcome
     * from arg1 instead (1 complete, 2 error, 3 cancel).
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    private EditText mEmail;
    private EditText mPassword;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private String method;
    private String FirstName, LastName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * oldId is reloaded from "userID" in SetName on each resume; comparing it with the id the
     * server returns decides whether the portrait must be fetched again.
     */
    private String email, pwd, oldId, facebookId, userId;
    private ProgressBar progressBar;
    private Animation operatingAnim;
    /**
     * Holds the downloaded portrait while a storage permission request is pending, so
     * onRequestPermissionsResult can still save it after the user grants the permission.
     */
    private Bitmap bitmap;
    private String picture_path;
    /**
     * Kept as fields because each StringRequest's getParams override returns them when Volley
     * builds the form body, after the method that filled them has returned.
     */
    private Map<String, String> map, mapFb, mapIns;
    /**
     * Filled in the Graph callback and read again when the server's Facebook login response
     * arrives.
     */
    private String fbemail, fbAge, fbSex, fbUrl;
    private ProgressDialog progressDialog;
    /**
     * Request code shared by the request in onCreate and the one in MYTask.onPostExecute, so both
     * grants end in the same branch of onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the display awake while this screen is showing, so it does not turn off during a
        // network login.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runtime permission requests only exist from API 23; on older devices this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        // initView must run before onResume, because SetName writes into mEmail and mPassword;
        // initEvent sets preferences, editor and loginManager, which onResume and every response
        // handler use.
        initView();
        initEvent();

    }

    private void initEvent() {
        findViewById(R.id.tv_login_forgot).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_facebook).setOnClickListener(this);
        findViewById(R.id.tv_login_ins).setOnClickListener(this);
        findViewById(R.id.tv_login_sign).setOnClickListener(this);
        findViewById(R.id.tv_login_skip).setOnClickListener(this);
        // One Editor serves every login path; each batch of puts is persisted with commit, which
        // writes synchronously before the next activity is started.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // The SDK is initialised before LoginManager.getInstance and the CallbackManager are
        // obtained, since both rely on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();

    }

    private void initView() {
        mEmail = findViewById(R.id.et_login_email);
        mPassword = findViewById(R.id.et_login_pwd);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetName();
        AppEventsLogger.activateApp(this);
        // Registered on every resume against the same callbackManager; onActivityResult feeds that
        // manager so the result reaches this callback.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.e("onSuccess", "--------" + loginResult.getAccessToken());

                Log.e("Permision", "--------" + loginResult.getRecentlyGrantedPermissions());
                //调用GraphRequest方法
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the Graph request returned no user data; the
                                // toast shows the given key text and no server call is made.
                                if (object == null) {
                                    DensityUtil.showToast(LoginActivity.this, "facebook_account_oauth_Error");
                                    return;
                                }
                                //获取用户信息
                                Profile profile = Profile.getCurrentProfile();

                                // Profile.getCurrentProfile can be null here; in that case the
                                // spinner is not started and FirstName, LastName and facebookId
                                // keep their earlier values.
                                if (profile != null) {
                                    loadOn();
                                    FirstName = profile.getFirstName();
                                    LastName = profile.getLastName();
                                    facebookId = profile.getId();
                                    Log.i("ProfileData", "--" + profile.getFirstName() + "--"
                                            + profile.getLastName() + "--"
                                            + profile.getName() + "--"
                                            + profile.getLinkUri() + "--"
                                            + profile.getProfilePictureUri(80, 80).toString());
                                }
                                // An 80x80 picture link when a profile exists, otherwise "", which
                                // the server response handler treats as no portrait to download.
                                fbUrl = profile != null ? profile.getProfilePictureUri(80, 80).toString() : "";
                                // optString returns "" for absent fields, so a user who did not
                                // share an email or birthday yields fbemail or fbAge of "".
                                fbemail = object.optString("email");
                                fbAge = object.optString("birthday");
                                fbSex = object.optString("gender");
                                Log.i("fbfbfbfb==", "fbemail--" + fbemail
                                        + "  fbAge--" + fbAge +
                                        "  fbSex--" + fbSex
                                        + "  fbUrl" + fbUrl);
                                // Hands the server call to the UI thread, because the response
                                // handler starts activities and changes views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        postFacebook(fbSex, LastName, fbemail, facebookId);
                                    }
                                });
                            }

                        });
                Bundle parameters = new Bundle();
                // The Graph API returns only a few default fields, so every needed field,
                // including gender, birthday and email, is named here.
                parameters.putString("fields", "id,name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();
                Log.e("gggggggggg", "ggggggggg: " + loginResult.getAccessToken().toString());
            }

            @Override
            public void onCancel() {
                DensityUtil.showToast(LoginActivity.this, "facebook_account_oauth_Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // On an authorization failure while a token is still cached, logging out clears
                // that token, so the next tap starts a new login rather than reusing it.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                    }
                }
                DensityUtil.showToast(LoginActivity.this, "facebook_account_oauth_Error");
                Log.e(TAG, "e: " + e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the FacebookCallback registered in onResume never receives the
        // login result.
        super.onActivityResult(requestCode, resultCode, data);
        //将请求结果转发回来
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // An empty grantResults array means the request was interrupted, so nothing is
                // saved. When the grant comes from the onCreate request, bitmap is still null and
                // saveBitmap returns at once.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        checkPermission();
                        saveBitmap(bitmap);
                    } else {
                        Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                    }
                }
                break;
        }
    }


    /**
     * After a social login ("facebook" is "yes", which both the Facebook and Instagram paths
     * write) the form is cleared; otherwise the stored "name" is filled in as the email. It also
     * refreshes oldId.
     */
    private void SetName() {
        String facebook_login = preferences.getString("facebook", "no");
        oldId = preferences.getString("userID", "");
        Log.i("facebook_login==", facebook_login);
        if (facebook_login.equals("yes")) {
            mEmail.setText("");
            mPassword.setText("");
        } else {
            String myEmail = preferences.getString("name", "");
            mEmail.setText(myEmail);
        }
    }

    /**
     * Rebuilds the rotation animation on each loadOn call; the linear interpolator gives an even
     * spin with no ease-in or ease-out.
     */
    private void setXuanZhuan() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_forgot:
                startActivity(new Intent(this, ForgotActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.tv_login:
                email = mEmail.getText().toString();
                pwd = mPassword.getText().toString();
                if (!TextUtils.isEmpty(email.trim()) && !TextUtils.isEmpty(pwd.trim())) {
                    boolean isNet = DensityUtil.isNetworkAvailable(this);
                    if (isNet) {
                        post();
                    } else {
                        DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                    }
                } else {
                    DensityUtil.showToast(this, getText(R.string.login_email_pwd_empty).toString());
                }
                break;
            case R.id.tv_login_facebook:
                // Both branches request the same four read permissions; the else branch also sets
                // the shared LoginManager to WEB_ONLY, and that setting stays in place for later
                // taps.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                //检查access token是否存在或过期
                if (accessToken != null && !accessToken.isExpired()) {
                    //如果token存在且没有过期，直接获取用户个人信息
                    loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                }else{
                    //如果token不存在或者token过期，重新注册一次
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                    loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));
                }
                break;
            case R.id.tv_login_ins:
                // Instagram goes through ShareSDK: this activity receives the callbacks, and
                // authorize with type 3 shows the progress dialog first.
                Platform ins = ShareSDK.getPlatform(Instagram.NAME);
                ins.setPlatformActionListener(this); // 设置分享事件回调
                ins.SSOSetting(false);
                authorize(ins, 3);
                break;
            case R.id.tv_login_sign:
                startActivity(new Intent(this, SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Skipping opens MainActivity with no login data written, and finish removes this
            // screen from the back stack.
            case R.id.tv_login_skip:
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    /**
     * Posts method "loginWithFB" with a nickname and the Facebook id; the email argument is only
     * logged, and the stored "name" comes from fbemail when the response arrives.
     */
    private void postFacebook(String firstName, String lastName, String myEmail, String facebookId) {
        method = "loginWithFB";
        // Built from the FirstName and LastName fields set in onCompleted; for example, "Ana" and
        // "Lee" give "Ana Lee".
        String nickName = FirstName + " " + LastName;
        mapFb = new HashMap<>();
        mapFb.put("nickName", nickName);
        mapFb.put("facebookId", facebookId);
        mapFb.put("method", method);
        Log.i("loginWithFB_s==", nickName + "--" + myEmail + "--" +
                facebookId + "--" + method);
        // Volley form-encodes the map that getParams returns as the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/app/Model/user.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("loginWithFB_s==fb=", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status_r = jsonObject.getString("status");
                    // "0" means success; any other status only restores the buttons, with no
                    // message shown.
                    if (status_r.equals("0")) {
                        picture_path = fbUrl;
                        String nickName_r = jsonObject.getString("nickName");
                        // The value is dropped, but getString throws JSONException if "email" is
                        // missing, so its presence is still required before the rest is stored.
                        jsonObject.getString("email");
                        userId = jsonObject.getString("id");
                        String token = jsonObject.getString("token");
                        String password = jsonObject.getString("password");
                        editor.putString("username", nickName_r);
                        editor.putString("name", fbemail);
                        editor.putString("sex", fbSex);
                        editor.putString("age", fbAge);
                        // Only the digest from DensityUtil.digest of the server's password field
                        // is stored, not the raw value.
                        editor.putString("password", DensityUtil.digest(password));
                        editor.putString("token", token);
                        editor.putString("facebook", "yes");
                        editor.commit();
                        // Same account as the last login: the portrait saved before is kept, so
                        // "isLogin" is set and MainActivity opens without a download.
                        if (oldId.equals(userId)) {
                            editor.putBoolean("isLogin", true).commit();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            // A different account: the old portrait path is cleared and the new id
                            // stored before any download, so a failed download leaves no portrait
                            // from the earlier user.
                            editor.putString("picture path", "");
                            editor.putString("userID", userId);
                            editor.commit();
                            Log.i("picture_path_fb==", picture_path);
                            if (!picture_path.equals("") && picture_path != null) {
                                new MYTask().execute(new String[]{picture_path});
                            } else {
                                editor.putBoolean("isLogin", true).commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                    } else {
                        // A non-zero status or a JSON error restores the buttons; other exceptions
                        // are only logged.
                        loadOff();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadOff();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                loadOff();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFb;
            }
        };
        VolleySingleton.getVolleySingleton(LoginActivity.this).addToRequestQueue(stringRequest);
    }


    /**
     * Sends the typed email and raw password with method "login"; the reply is handled the same
     * way as the social paths, but also stores age and sets "facebook" to "no".
     */
    private void post() {
        final String methodLogin = "login";
        map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        map.put("method", methodLogin);
        Log.i("loginString==", email + " " + methodLogin);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("login_s===", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status_r = jsonObject.getString("status");
                    if (status_r.equals("0")) {
                        String id_r = jsonObject.getString("id");
                        String nikeName_r = jsonObject.getString("nickName");
                        String age_r = jsonObject.getString("age");
                        String email_r = jsonObject.getString("email");
                        String token = jsonObject.getString("token");
                        String password = jsonObject.getString("password");

                        editor.putString("username", nikeName_r);
                        editor.putString("name", email_r);
                        editor.putString("age", age_r);
                        editor.putString("password", DensityUtil.digest(password));
                        editor.putString("token", token);
                        editor.putString("facebook", "no");
                        editor.commit();
                        // The spinner starts only after a successful reply arrives and keeps
                        // running through the portrait download until saveBitmap calls loadOff or
                        // the activity finishes.
                        loadOn();
                        if (oldId.equals(id_r)) {
                            editor.putBoolean("isLogin", true).commit();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            editor.putString("picture path", "");
                            editor.putString("userID", id_r);
                            editor.commit();
                            picture_path = jsonObject.getString("portraitUrl");
                            picture_path = "https://www.app-server.example/" + picture_path;
                            Log.i("picture_path==", picture_path);
                            if (!picture_path.equals("https://www.app-server.example/") && !picture_path.equals("https://www.app-server.example/null")) {
                                new MYTask().execute(new String[]{picture_path});
                            } else {
                                editor.putBoolean("isLogin", true).commit();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                    } else {
                        loadOff();
                        // Shown only for a non-zero status; a network failure goes to
                        // onErrorResponse, which restores the buttons without a message.
                        DensityUtil.showToast(LoginActivity.this, getText(R.string.login_email_pwd_error).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadOff();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                loadOff();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(LoginActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Type 3 shows the progress dialog; any other type skips it. A stored valid account is removed
     * first so that showUser asks for a fresh authorization. showUser(null) requests the current
     * user's data, and the outcome arrives in onComplete, onError or onCancel.
     */
    private void authorize(Platform plat, int type) {
        switch (type) {
            case 3:
                showProgressDialog(getString(R.string.opening_blog));
                break;
        }
        if (plat.isAuthValid()) {
            Log.i("ins_plat00==", String.valueOf(plat));
            plat.removeAccount(true);
        }
        Log.i("ins_plat01==", String.valueOf(plat));
        plat.showUser(null);
    }

    /**
     * Makes a new dialog on each call and overwrites the field, so hideProgressDialog can only
     * dismiss the most recent one.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressDialog() {
        // The null check matters because handleMessage calls this for every outcome, including
        // before any dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 当ShareSDK取消了授权操作时触发此方法
     *
     * @param platform ShareSDK定义的平台对象，通过此对象可以获得平台名称等信息
     * @param action   所要进行的操作，通过此参数可以判断是授权完成后的回调还是分享完成后的回调
     */
    @Override
    public void onCancel(Platform platform, int action) {
        // arg1 3 marks a cancel; the platform goes in obj to match the complete case.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 当授权操作成功完成时触发此方法
     *
     * @param platform  ShareSDK定义的平台对象，通过此对象可以获得平台名称等信息
     * @param action    所要进行的操作，通过此参数可以判断是授权完成后的回调还是分享完成后的回调
     * @param hashMap   操作成功时系统返回的附加信息
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // arg1 1 marks success; the Platform in obj lets handleMessage read the authorized user's
        // data from its database.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 当授权发生错误时触发此方法
     *
     * @param platform  ShareSDK定义的平台对象，通过此对象可以获得平台名称等信息
     * @param action    所要进行的操作，通过此参数可以判断是授权完成后的回调还是分享完成后的回调
     * @param throwable 操作中抛出的异常信息，通过此参数可以定位发生错误的原因
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        // For errors obj holds the Throwable rather than a Platform, so case 2 must not cast it.
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The dialog is dismissed first, whatever the outcome.
        hideProgressDialog();
        switch (msg.arg1) {
            case 1: {
                Toast.makeText(LoginActivity.this, getText(R.string.login_ins_authorized_ok), Toast.LENGTH_SHORT).show();
                Platform plat = (Platform) msg.obj;
                // Values that ShareSDK stored for this platform after authorization; the icon link
                // is passed on as the portrait to download.
                String userId = plat.getDb().getUserId();
                String userName = plat.getDb().getUserName();
                String userIcon = plat.getDb().getUserIcon();
                String userGender = plat.getDb().getUserGender();
                Log.i("Login_ins==", "用户信息为--" + "用户名：" + userName + "  " + "性别：" + userGender
                        + "  userId: " + userId + "  userIcon :" + userIcon);
                loginIns(userId, userName, userIcon, userGender);
            }
            break;
            case 2: {
                Toast.makeText(LoginActivity.this, getText(R.string.login_ins_authorized_failed), Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {
                Toast.makeText(LoginActivity.this, getText(R.string.login_ins_authorized_canceled), Toast.LENGTH_SHORT).show();
            }
            break;
        }

        return false;
    }

    /**
     * Posts method "loginIns" with the Instagram id and user name. Unlike the other paths, it
     * writes "isLogin" true in the first commit, removes "age", and stores no password. The
     * download uses pathUrl from ShareSDK, while the server portraitUrl is only put into
     * picture_path.
     */
    private void loginIns(String insId, String userName, final String pathUrl, final String userGender) {
        mapIns = new HashMap<>();
        mapIns.put("nickName", userName);
        mapIns.put("insId", insId);
        mapIns.put("method", "loginIns");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://203.0.113.10/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("loginWithIns_s==", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status_r = jsonObject.getString("status");
                    if (status_r.equals("0")) {
                        loadOn();
                        picture_path = jsonObject.getString("portraitUrl");
                        picture_path = "https://203.0.113.10/" + picture_path;
                        String nickName_r = jsonObject.getString("nickName");
                        String email_r = jsonObject.getString("email");
                        userId = jsonObject.getString("id");
                        String token = jsonObject.getString("token");
                        editor.putString("username", nickName_r);
                        editor.putString("name", email_r);
                        editor.putString("sex", userGender);
                        editor.remove("age");
                        editor.putString("token", token);
                        editor.putString("facebook", "yes");
                        editor.putBoolean("isLogin", true);
                        editor.commit();
                        // Same account as before: MainActivity opens right away, since "isLogin"
                        // was already committed above.
                        if (userId.equals(oldId)) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            editor.putString("userID", userId).commit();
                            // When ShareSDK gave no icon link, login finishes without a portrait,
                            // and the stored "picture path" keeps whatever value it had before.
                            if (pathUrl != null && !pathUrl.equals(null) && !pathUrl.equals("")) {
                                new MYTask().execute(new String[]{pathUrl});
                            } else {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                    } else {
                        loadOff();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadOff();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                loadOff();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapIns;
            }
        };
        VolleySingleton.getVolleySingleton(LoginActivity.this).addToRequestQueue(stringRequest);
    }


    /**
     * Downloads the image at the first URL argument off the UI thread and returns it decoded, or
     * null.
     */
    public class MYTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            HttpClient httpClient = new DefaultHttpClient();
            ((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpGet httpGet = new HttpGet(strings[0]);
            Bitmap bitmap = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // Only a 200 response is decoded; any other status, and any exception, leaves
                // bitmap null.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] data = EntityUtils.toByteArray(httpEntity);
                    //得到图片
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is kept in the activity field first, so if a permission request is
            // needed, onRequestPermissionsResult can save it after a grant; if the request is
            // denied, only a log line is written.
            if(bitmap!=null){
                LoginActivity.this.bitmap=bitmap;
                int checkPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if(checkPermission!=PackageManager.PERMISSION_GRANTED){
                    //申请WRITE_EXTERNAL_STORAGE权限
                    LoginActivity.this.requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_COARSE_LOCATION);
                }else{
                    saveBitmap(bitmap);
                }
            } else {
                // No image: login completes without a portrait, with the "picture path" cleared
                // earlier staying empty.
                editor.putBoolean("isLogin", true).commit();
                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
    }


    /**
     * Writes the portrait to a fixed file in external storage and records that path under "picture
     * path". Only after a successful write does it restore the buttons, set "isLogin" and open
     * MainActivity; on an I/O error the stack trace is printed and the screen stays.
     */
    public void saveBitmap(Bitmap bm) {
        Log.e(TAG, "保存图片");
        Log.i("saveBitmap3==", "保存图片");
        if (bm == null) {
            return;
        }
        // The same file name is used for every account, so each new portrait replaces the one
        // before.
        File f = new File(Environment.getExternalStorageDirectory() + "/ImageSelector/Pictures/", "glyboard_touxiang.jpeg");

        // An existing file is deleted before writing; otherwise the parent folders are created,
        // since FileOutputStream fails if the directory is missing.
        if (f.exists()) {
            f.delete();

        } else {
            // create the containing folder, not the image path itself
            f.getParentFile().mkdirs();

        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // The data is PNG-encoded even though the name ends in .jpeg; PNG is lossless, so the
            // quality value 90 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");
            editor.putString("picture path", f.getPath());
            editor.commit();
            loadOff();
            editor.putBoolean("isLogin", true).commit();
            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            Log.d(TAG,"saveBitmap-----logo/storage/emulated/0/ImageSelector/Pictures/glyboard_touxiang.jpeg");

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows the rotating spinner and makes all six buttons unclickable, so a second login cannot
     * start while one is being processed.
     */
    private void loadOn() {
        progressBar.setVisibility(View.VISIBLE);
        setXuanZhuan();
        if (operatingAnim != null) {
            progressBar.startAnimation(operatingAnim);
        }
        findViewById(R.id.tv_login).setClickable(false);
        findViewById(R.id.tv_login_forgot).setClickable(false);
        findViewById(R.id.tv_login_facebook).setClickable(false);
        findViewById(R.id.tv_login_ins).setClickable(false);
        findViewById(R.id.tv_login_skip).setClickable(false);
        findViewById(R.id.tv_login_sign).setClickable(false);
    }

    /**
     * Reverses loadOn: stops the animation, hides the spinner and makes all six buttons clickable
     * again.
     */
    private void loadOff() {
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.tv_login).setClickable(true);
        findViewById(R.id.tv_login_forgot).setClickable(true);
        findViewById(R.id.tv_login_facebook).setClickable(true);
        findViewById(R.id.tv_login_ins).setClickable(true);
        findViewById(R.id.tv_login_sign).setClickable(true);
        findViewById(R.id.tv_login_skip).setClickable(true);

    }

   public void checkPermission() {
        int storagePermission = ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
        }
    }

}
