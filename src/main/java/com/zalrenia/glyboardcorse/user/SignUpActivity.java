/*
 * Registration screen that reads name, email, password and its repeat, plus a birth date from
 * three pickers and a sex choice, then posts a register request to the server. initEvent fills the
 * month, day and year pickers and wires their listeners, which store the picks in the mAge fields
 * as two-digit strings. onClick joins those fields into a "year/month/day" string and validates
 * the inputs before post runs. On a status of "0" the email and a digest of the password go into
 * the app's shared preferences and the screen hands off to LoginActivity; Skip goes straight to
 * MainActivity.
 */
package com.zalrenia.glyboardcorse.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SignUpActivity";


    private EditText mUserName;

    private EditText mEmail;

    private EditText mPassword;

    private EditText mRePassword;

    private PickerView mMonthPv;

    private PickerView mYearPv;

    private PickerView mDayPv;

    private ConnectivityManager cm;
    private String[] monthNames;
    /**
     * Birth-date parts used until a picker reports a selection, so an untouched form sends
     * "1993/07/15".
     */
    private String mAgeYear = "1993";
    private String mAgeMonth = "07";
    private String mAgeDate = "15";
    /**
     * "0" until a sex row is tapped, after which onClick sets "1" for male or "2" for female.
     */
    private String sex = "0";
    private String mMyAge;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String methodSign;
    /**
     * Form body for the register request; post fills it and getParams returns it.
     */
    Map<String,String> map;

    private String username;
    private String email;
    private String password;
    private String rePassword;

    private LoginManager loginManager;
    private String userId;
    private Animation operatingAnim;
    private String LastName;
    private String FirstName;
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the lower fields and
        // buttons can still be reached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//软键盘弹出，向上自适应拉伸

        initView();
        initEvent();

    }

    private void initView() {
        mUserName = (EditText) findViewById(R.id.et_sign_username);
        mEmail = (EditText) findViewById(R.id.et_sign_email);
        mPassword = (EditText) findViewById(R.id.et_sign_pwd);
        mRePassword = (EditText) findViewById(R.id.et_sign_re_password);
        mMonthPv = (PickerView) findViewById(R.id.mon_pv);
        mDayPv =  (PickerView) findViewById(R.id.day_pv);
        mYearPv =  (PickerView) findViewById(R.id.year_pv);

    }

    private void initEvent() {

        // Shared preferences come from MyApplication; the editor made here is later used by the
        // success branch of post.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        findViewById(R.id.sign_sex_male_ll).setOnClickListener(this);
        findViewById(R.id.sign_sex_female_ll).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_sign_skip).setOnClickListener(this);

        List<String> dataMonth = new ArrayList<String>();
        List<String> dataDay = new ArrayList<String>();
        List<String> dataYear = new ArrayList<String>();
        monthNames= new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);  //获取年份
        // yearSpan is mYear-1947, so the year loop below starts at 1947 and stops one short of the
        // current year, leaving the current year out of the list.
        int yearSpan=mYear-1947;
        int mMonth = ca.get(Calendar.MONTH)+1;  //获取月份
        int mDay = ca.get(Calendar.DATE);
        for (int i = 0; i < 12; i++) {
            dataMonth.add(monthNames[i]);
        }
        for (int i = 1; i <= 31; i++) {
            // Days 1 to 9 get a leading zero, giving "01" to "31", so mAgeDate is always two
            // digits.
            dataDay.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = mYear - yearSpan; i < mYear; i++) {
            // Years start at 1947, so the padding branch does not apply and each entry is the
            // plain four-digit year.
            dataYear.add(i < 10 ? "0" + i : "" + i);
        }
        mMonthPv.setData(dataMonth);
        mMonthPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Maps the shown English month name to its two-digit number; any other text leaves
                // mAgeMonth as it was.
                if (text.equals("January")){
                    mAgeMonth="01";
                }else if (text.equals("February")){
                    mAgeMonth="02";
                }else if (text.equals("March")){
                    mAgeMonth="03";
                }else if (text.equals("April")){
                    mAgeMonth="04";
                }else if (text.equals("May")){
                    mAgeMonth="05";
                }else if (text.equals("June")){
                    mAgeMonth="06";
                }else if (text.equals("July")){
                    mAgeMonth="07";
                }else if (text.equals("August")){
                    mAgeMonth="08";
                }else if (text.equals("September")){
                    mAgeMonth="09";
                }else if (text.equals("October")){
                    mAgeMonth="10";
                }else if (text.equals("November")){
                    mAgeMonth="11";
                }else if (text.equals("December")){
                    mAgeMonth="12";
                }

            }
        });
        mDayPv.setData(dataDay);
        mDayPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The day text is stored as shown, already zero-padded by the list above.
                mAgeDate=text;

            }
        });
        mYearPv.setData(dataYear);
        mYearPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mAgeYear=text;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_sex_male_ll:
                // The selected state of the two icons marks which sex is chosen; exactly one is
                // set after either row is tapped.
                findViewById(R.id.sign_sex_male_iv).setSelected(true);
                findViewById(R.id.sign_sex_female_iv).setSelected(false);
                sex="1";
                break;
            case R.id.sign_sex_female_ll:
                findViewById(R.id.sign_sex_male_iv).setSelected(false);
                findViewById(R.id.sign_sex_female_iv).setSelected(true);
                sex="2";
                break;
            case R.id.tv_sign_skip:
                // Skip opens MainActivity without registering and closes this screen.
                startActivity(new Intent(SignUpActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.tv_sign_up:
                // Built from the picker fields at tap time, for example year "1985", month "03"
                // and day "09" give "1985/03/09".
                mMyAge=mAgeYear+"/"+mAgeMonth+"/"+mAgeDate;
                // Every text field is trimmed here, so surrounding spaces are never sent and a
                // field of spaces counts as empty.
                username = mUserName.getText().toString().trim();
                email = mEmail.getText().toString().trim();
                password = mPassword.getText().toString().trim();
                rePassword = mRePassword.getText().toString().trim();
                Log.i("signUp_String00==",username+" "+mMyAge+" "+email);

                // Checks run in order: all four fields filled, network available, email format,
                // then matching passwords; the first failure shows its own toast and no request is
                // made.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword.trim())){
                    boolean isNet = DensityUtil.isNetworkAvailable(SignUpActivity.this);
                    if (isNet){
                        boolean isEmail = DensityUtil.isEmail(email);
                        if (isEmail){
                            // Both values were trimmed above, so "abc " and "abc" count as the
                            // same password.
                            boolean isPwdSame = password.equals(rePassword);
                            if (isPwdSame){
                                post();
                            }else {
                                DensityUtil.showToast(SignUpActivity.this,getText(R.string.password_entries_must_match).toString());
                            }
                        }else {
                            DensityUtil.showToast(SignUpActivity.this,getText(R.string.login_email_error).toString());
                        }
                    }else {
                        DensityUtil.showToast(SignUpActivity.this,getText(R.string.homefragment_check_network).toString());
                    }
                }else {
                    DensityUtil.showToast(SignUpActivity.this,getText(R.string.sign_up_email_empty).toString());
                }

                break;
        }
    }

    /**
     * Builds the register form from the values onClick just read, then queues a POST to the same
     * user endpoint that ForgotActivity posts to.
     */
    private void post(){
        methodSign="register";
        map=new HashMap<>();
        map.put("userName", username);
        map.put("email", email);
        map.put("password", password);
        map.put("age", mMyAge);
        // The "method" field carries "register" to the shared endpoint; the reset request in
        // ForgotActivity sends only "email".
        map.put("method", methodSign);
        Log.i("stringRequest_s00--","username=="+username+"  email=="+email+"  mMyAge=="+mMyAge+"  methodSign=="+methodSign);
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://www.app-server.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("stringRequest_s=",s);
                try {
                    JSONObject obj=new JSONObject(s);
                    // Only the string "0" counts as success; the server's "result" text is shown
                    // to the user in that case.
                    if (obj.getString("status").equals("0")){
                        Toast.makeText(SignUpActivity.this,obj.getString("result"),Toast.LENGTH_LONG).show();
                        Log.i("signUp_String==",username+" "+mMyAge+" "+email+" "+methodSign);
                        // The email is stored under "name" and a digest of the password under
                        // "password", so later screens can read the new account back from
                        // preferences.
                        editor.putString("name", email);
                        editor.putString("password", DensityUtil.digest(password));
                        // commit writes the preferences synchronously, so the values are saved
                        // before LoginActivity starts.
                        editor.commit();
                        findViewById(R.id.tv_sign_up).setClickable(true);

                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else {
                        // On any other status the server's "error" text is shown; if either key is
                        // missing, JSONException is caught and printed with no message to the
                        // user.
                        Toast.makeText(SignUpActivity.this,obj.getString("error"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors are only logged here, and the user gets no toast.
                Log.e("volley_error==",String.valueOf(volleyError.getMessage()));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body and gets back the map post filled
                // just before queuing.
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }
}
