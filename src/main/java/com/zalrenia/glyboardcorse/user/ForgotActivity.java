/*
 * Collects an email address and posts it to the server's user endpoint, moving on to
 * CheckEmailActivity when the reply's status is "0" and showing an error toast otherwise. onCreate
 * inflates the layout, caches the email field and wires the back and send controls to onClick.
 * onClick checks the trimmed input and the network state before it calls post. post fills the form
 * map that the Volley request's getParams returns, so the map is always built before the request
 * is queued.
 */
package com.zalrenia.glyboardcorse.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.zalrenia.glyboardcorse.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends Activity implements View.OnClickListener {

    private EditText forgot_email;
    /**
     * Form body for the reset request, rebuilt on each post and read back by getParams when Volley
     * encodes the request.
     */
    private Map<String,String> mapForgot;
    private String mEmail;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        initView();
        initEvent();
    }

    private void initView() {
        forgot_email = (EditText) findViewById(R.id.forgot_email);
    }

    /**
     * Loads the font asset and applies it to the title, the send button and the email field;
     * initView must run first so that forgot_email is already set.
     */
    private void setTypeface(){
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/Orbitron-Regular.ttf");
        ((TextView) findViewById(R.id.text_title)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.forgot_send)).setTypeface(typeFace);
        forgot_email.setTypeface(typeFace);

    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.forgot_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.forgot_send).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.forgot_send:
                mEmail = forgot_email.getText().toString();
                // Input made only of whitespace counts as empty and shows the empty-email toast
                // without sending any request.
                if(!TextUtils.isEmpty(mEmail.trim())){
                    boolean isNet = DensityUtil.isNetworkAvailable(ForgotActivity.this);
                    if (isNet){
                        post();

                    }else {
                        DensityUtil.showToast(ForgotActivity.this,getText(R.string.homefragment_check_network).toString());
                    }
                }else {
                    DensityUtil.showToast(ForgotActivity.this,getText(R.string.login_email_empty).toString());
                }
                break;
        }
    }

    private void post(){
        mapForgot = new HashMap<>();
        mapForgot.put("email", mEmail.trim());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/app/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("forget_s===", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Only the string "0" in "status" counts as success; a reply with no "status"
                    // key throws JSONException, which is caught and printed, so the user sees no
                    // message.
                    if (obj.getString("status").equals("0")) {
                        Log.i("forget_s===", "555");
                        // CLEAR_TOP and the following finish keep this screen from staying on the
                        // back stack once the mail step has started.
                        startActivity(new Intent(ForgotActivity.this, CheckEmailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }else {
                        DensityUtil.showToast(ForgotActivity.this,getText(R.string.forgot_password_email_error).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // Every Volley failure, whether from the network or from a server error code,
                // shows the same check-network toast.
                DensityUtil.showToast(ForgotActivity.this, getText(R.string.homefragment_check_network).toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body and gets back the map filled at
                // the top of post.
                return mapForgot;
            }
        };
        VolleySingleton.getVolleySingleton(ForgotActivity.this).addToRequestQueue(stringRequest);


    }
}
