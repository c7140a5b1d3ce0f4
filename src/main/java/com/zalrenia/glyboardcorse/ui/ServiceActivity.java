/*
 * Runs the customer-service help screen, where onClick routes each tap registered in initEvent.
 * The send button checks that subject and message are filled in and that the network is up, then
 * hands them to an email app through a chooser. The call button either dials at once or asks for
 * CALL_PHONE; the answer comes back through onRequestPermissionsResult, which then calls
 * callPhone. The two link views open web pages in an outside app. post() builds a Volley form
 * request from the subject and message that sendEmail last stored.
 */
package com.zalrenia.glyboardcorse.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 客户服务
 */
public class ServiceActivity extends Activity implements View.OnClickListener {

    /**
     * These are bound in initView, so onCreate must call it before any click can reach sendEmail.
     */
    private EditText messageEt, subjectEt, mEmailAddressEt;

    /**
     * post() builds a new map on each call, and the request's getParams override returns it as the
     * form body.
     */
    private Map<String, String> map;

    /**
     * sendEmail stores the trimmed field text here, and post() reads mSubject and mMessages from
     * these fields rather than from the views.
     */
    private String mEmailAddress, mSubject, mMessages;

    //Intent requestCode
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById finds nothing until there
        // is a content view.
        setContentView(R.layout.activity_service);
        initView();
        initEvent();
    }

    private void initView() {
        subjectEt = (EditText) findViewById(R.id.service_subject);
        messageEt = (EditText) findViewById(R.id.service_message);
        mEmailAddressEt = (EditText) findViewById(R.id.service_email_from);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_customer_service));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.service_send).setOnClickListener(this);
        findViewById(R.id.service_tell).setOnClickListener(this);
        findViewById(R.id.service_web_url01).setOnClickListener(this);

        // This view gets an underline and a click listener, so it reads as a link.
        TextView urlTv = (TextView) findViewById(R.id.service_web_url02);
        // The underline flag is added to the flags the paint already has, anti-aliasing among them.
        urlTv.getPaint().setFlags(urlTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.service_web_url02).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the five views registered in initEvent reach this method, so the switch has no
        // default.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.service_send:
                sendEmail();
                break;
            case R.id.service_tell:
                // Without the permission, this tap only raises the system prompt and does not
                // dial. The call is placed later from onRequestPermissionsResult, and only if the
                // user grants it.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    callPhone();
                }
                break;
            case R.id.service_web_url01:
                // ACTION_VIEW with an https URI lets the system pick a browser, and startActivity
                // throws ActivityNotFoundException if no app can handle it.
                Uri uri01 = Uri.parse("https://www.vendor-europe.example/");
                Intent intent01 = new Intent(Intent.ACTION_VIEW, uri01);
                startActivity(intent01);
                break;
            case R.id.service_web_url02:
                Uri uri = Uri.parse("https://www.vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }

    /**
     * 发送邮件
     */
    private void sendEmail() {
        mEmailAddress = mEmailAddressEt.getText().toString().trim();

        mSubject = subjectEt.getText().toString().trim();
        mMessages = messageEt.getText().toString().trim();

        // Both values are trimmed first, so a subject of only spaces counts as empty and the user
        // gets the toast instead of a mail draft.
        if (mSubject.isEmpty() || mMessages.isEmpty()) {
            DensityUtil.showToast(this, getText(R.string.service_empty).toString());
        } else {
            // The network is checked before any intent is built, and when it is down nothing is
            // sent or queued.
            boolean isNet = DensityUtil.isNetworkAvailable(this);
            if (isNet) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 MIME type limits the chooser to apps that handle email
                // messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, mMessages);
                // createChooser makes the app picker appear every time, even if the user has set a
                // default mail app.
                startActivity(Intent.createChooser(emailIntent, "Select email application."));
            } else {
                DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
            }
        }
    }

    private void post() {
        String url = "https://203.0.113.10/Service/Model/user.php";
        map = new HashMap<>();

        map.put("subject", mSubject);
        map.put("opinion", mMessages);
        map.put("method", "userOpinion");
        Log.i("userOpinion===", mSubject + "  opinion==" + mMessages);
        // getParams is overridden below, so Volley sends the map as a URL-encoded form body with
        // this POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("userOpinion_s===", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // A status of "0" is taken as success. Any other value shows the server's
                    // "error" text. If either key is missing, getString throws JSONException,
                    // which is caught and only printed, so the user sees nothing.
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        Toast.makeText(ServiceActivity.this, "The message has been sent successfully!", Toast.LENGTH_SHORT).show();
                    } else {
                        String error = object.getString("error");
                        DensityUtil.showToast(ServiceActivity.this, error);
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
                // A network or HTTP failure is only logged, and no message reaches the user.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // The request joins the app-wide Volley queue, and Volley delivers the listeners above on
        // the main thread, which is why they can show toasts.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * 直接拨打到电话
     */
    public void callPhone() {

        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number goes into a tel: URI, which ACTION_CALL dials straight away without opening
        // the dialer first.
        Uri data = Uri.parse("tel:" + "+49(0)0000/0000000");
        intent.setData(data);
        // callPhone is public, so it checks the permission again. Without it, the method returns
        // quietly and no call is made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);

    }

    /**
     * requestPermissions回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {   // If request is cancelled, the result arrays are empty.
                // Only one permission is requested under this code, so only the first result needs
                // checking.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            }
            default:
                // Request codes that this screen did not issue are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
