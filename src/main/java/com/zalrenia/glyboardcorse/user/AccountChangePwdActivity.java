/*
 * Lets a signed-in user change their password. The old password is first checked on the device
 * against the digest held in the shared preferences, and only then does the form post a
 * resetPassword call through the Volley queue. On success the stored digest is replaced by one of
 * the new password, the account is marked as a non-Facebook login and the screen closes.
 */
package com.zalrenia.glyboardcorse.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountChangePwdActivity extends Activity implements View.OnClickListener {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    private TextView mTitle;
    private EditText oldPasswordEt;
    private EditText newPasswordEt;
    private EditText confirmPaswordEt;
    private boolean mIsLogin;
    /**
     * User ID from the "userID" preference, sent as "id" in the request.
     */
    private String id;
    private String oldPwd;
    Map<String, String> map;
    private String newPassword;
    private String oldPassword;
    private String reNewPassword;
    private ConnectivityManager cm;
    private NetworkInfo networkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initEvent();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.change_password_title));
        oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
        newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
        confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);
    }

    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.change_password_save).setOnClickListener(this);
        // Login state is read once here, not on resume, so it reflects the moment the screen was
        // created.
        mIsLogin = preferences.getBoolean("isLogin", false);
        id = preferences.getString("userID", "");
        // Digest of the current password; if none is stored, the digest of "000000" is used, so
        // that text passes the local check.
        oldPwd = preferences.getString("password", DensityUtil.digest("000000"));
        Log.i("userId==", id);

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
            case R.id.change_password_save:
                if (mIsLogin) {
                    postChangePwd();
                } else {
                    DensityUtil.showToast(this, getText(R.string.no_login).toString());
                }
                break;
        }
    }

    private void postChangePwd() {
        oldPassword = oldPasswordEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();
        reNewPassword = confirmPaswordEt.getText().toString();

        // Checks run in order: all three fields non-blank after trimming, the typed old password
        // digests to the stored one, the new password equals the confirmation exactly (untrimmed),
        // then network is available. The first failed check shows its toast and nothing is sent.
        if (!TextUtils.isEmpty(oldPassword.trim()) &&
                !TextUtils.isEmpty(newPassword.trim()) &&
                !TextUtils.isEmpty(reNewPassword.trim())) {

            if (oldPwd.equals(DensityUtil.digest(oldPassword))) {
                if (newPassword.equals(reNewPassword)) {
					if (DensityUtil.isNetworkAvailable(AccountChangePwdActivity.this)){
						post();
					}else {
						DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
					}
                } else {
                    DensityUtil.showToast(this, getText(R.string.password_new_pwd_not_match).toString());
                }
            } else {
                DensityUtil.showToast(this, getText(R.string.validation_error_old_password).toString());
            }
        } else {
            DensityUtil.showToast(this, getText(R.string.password_pwd_empty).toString());
        }

    }

    /**
     * Sends the id, the old and new passwords as typed, and method resetPassword; the map field is
     * read by getParams when Volley builds the body, so it must be filled before queuing.
     */
    private void post() {
        map = new HashMap<>();
        String methodChangePWD = "resetPassword";
        map.put("id", id);
        map.put("oldPassword", oldPassword );
        map.put("password", newPassword);

        map.put("method", methodChangePWD);

        StringRequest stringRequest =new StringRequest(Request.Method.POST,
                "https://www.scooter-app.example/App/Model/user.php", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Status "0": store the new digest so the next local check uses it,
                            // set a logged-in non-Facebook state and close. Other statuses show an
                            // error toast; bad JSON and network errors are only logged.
                            if(jsonObject.getString("status").equals("0")){

                                editor.putString("password", DensityUtil.digest(newPassword));
								editor.putString("facebook", "no");
								editor.putBoolean("isLogin", true);
                                editor.commit();

                                DensityUtil.showToast(AccountChangePwdActivity.this,getText(R.string.password_change_success).toString());

                                AccountChangePwdActivity.this.finish();
                            }else {
                                DensityUtil.showToast(AccountChangePwdActivity.this,getText(R.string.password_error).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new
                Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("volleyerror","erro2");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map ;
            }

        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

}
