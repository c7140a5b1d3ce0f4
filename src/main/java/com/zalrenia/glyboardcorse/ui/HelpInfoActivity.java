/*
 * Shows one of five fixed help pages in an embedded WebView, with a matching title. onCreate
 * registers the activity with MyApplication, then calls initView and then initDate. The order
 * matters, because initDate uses the preferences and mWebView that initView assigns. The page is
 * chosen by the "inStyle" string in the shared preferences, with codes "01" to "05" each mapped to
 * one URL and one title string.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;

public class HelpInfoActivity extends Activity implements View.OnClickListener {

    private TextView mTitle;
    private WebView mWebView;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Page selector read from the "inStyle" preference key; it defaults to "01", the product
     * introduction.
     */
    private String  inStyle;
    private String languageCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        MyApplication.addActivity(this);
        // initView runs first because initDate reads preferences and configures mWebView.
        initView();
        initDate();
    }

    private void initDate() {
        //设置手机缩放
        WebSettings webSettings = mWebView.getSettings();
        // Together, overview mode and a wide viewport lay the page out at its own viewport width
        // and zoom it out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //设置允许使用缓存，IO
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置支持DomStorage对象
        mWebView.getSettings().setDomStorageEnabled(true);
        //将WebView背景设置为透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Any value outside "01" to "05" matches no branch, so nothing is loaded and the title
        // keeps its layout text. For example, "06" falls through every case.
        inStyle = preferences.getString("inStyle","01");
        if (inStyle.equals("01")){
            mTitle.setText(getText(R.string.help_introduction));
            mWebView.loadUrl("http://intro.example/product/");
        }else if (inStyle.equals("02")){
            mTitle.setText(getText(R.string.help_common_problems));
            mWebView.loadUrl("https://www.vendor.example/faq/");
        }else if (inStyle.equals("03")){
            mTitle.setText(getText(R.string.help_we_chat));
            mWebView.loadUrl("https://www.vendor.example/rma/");
        }else if (inStyle.equals("04")){
            mTitle.setText(getText(R.string.help_facebook));
            mWebView.loadUrl("https://www.facebook.com/vendorpage/");
        }else if (inStyle.equals("05")){
            mTitle.setText(getText(R.string.help_instagram));
            mWebView.loadUrl("https://www.instagram.com/vendorpage/");
        }

    }

    private void initView() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mTitle = (TextView) findViewById(R.id.text_title);
        mWebView = (WebView) findViewById(R.id.webView);

        // languageCode is stored from the device locale when the view is set up.
        languageCode = SystemUtility.getLocaleLanguage(this);

        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired, and it closes the activity.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

}
