/*
 * Help and feedback menu in which each row either opens a web page in an external app or starts an
 * in-app screen. initEvent makes this activity the click listener for the back button and the
 * eight rows, and onClick dispatches on the view id. Web rows build an ACTION_VIEW intent from a
 * fixed URI. The manual, videos and service rows start UserManualActivity, VideosActivity and
 * ServiceActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 *
 * 帮助与反馈
 */

public class HelpActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned from MyApplication.preferences in initEvent; editor is opened on it at the same
     * time.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String  inStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initEvent();
    }

    /**
     * Only sets the title text; all listeners are attached in initEvent.
     */
    private void initView() {
        ((TextView)findViewById(R.id.text_title)).setText(getText(R.string.help_title));
    }

    /**
     * Nine views share this activity as their listener, so any new row needs both a
     * setOnClickListener call here and a matching case in onClick.
     */
    private void initEvent() {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.help_introduction).setOnClickListener(this);
        findViewById(R.id.help_user_manual).setOnClickListener(this);
        findViewById(R.id.help_videos).setOnClickListener(this);
        findViewById(R.id.help_common_problems).setOnClickListener(this);
        findViewById(R.id.help_customer_service).setOnClickListener(this);
        findViewById(R.id.help_we_chat).setOnClickListener(this);
        findViewById(R.id.help_facebook).setOnClickListener(this);
        findViewById(R.id.help_instagram).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // ACTION_VIEW on an http URI is handed to whichever installed app handles web links.
            // startActivity throws ActivityNotFoundException if no such app exists.
            case R.id.help_introduction:
                Uri uri = Uri.parse("http://intro.example/product/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            // With FLAG_ACTIVITY_CLEAR_TOP, if UserManualActivity is already in the task, the
            // activities above it are cleared and that instance is reused instead of stacking a
            // new one.
            case R.id.help_user_manual:
                Intent intentManual = new Intent(HelpActivity.this,UserManualActivity.class);
                startActivity(intentManual.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_videos:
                Intent intentVideos = new Intent(HelpActivity.this,VideosActivity.class);
                startActivity(intentVideos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.help_common_problems:
                Uri uriTwo = Uri.parse("https://www.vendor.example/faq/");
                Intent intentTwo = new Intent(Intent.ACTION_VIEW, uriTwo);
                startActivity(intentTwo);
                break;
            case R.id.help_customer_service:
                Intent intentService = new Intent(HelpActivity.this,ServiceActivity.class);
                startActivity(intentService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            // Despite its id, this row opens a page on the vendor site through ACTION_VIEW, the
            // same way the introduction and common-problems rows do.
            case R.id.help_we_chat:
                Uri uriThree = Uri.parse("https://www.vendor.example/rma/");
                Intent intentThree = new Intent(Intent.ACTION_VIEW, uriThree);
                startActivity(intentThree);
                break;
            // The Facebook and Instagram rows open the vendor's social pages; an installed app
            // registered for those links may handle them instead of a browser.
            case R.id.help_facebook:
                Uri uriFour = Uri.parse("https://www.facebook.com/vendorpage/");
                Intent intentFour = new Intent(Intent.ACTION_VIEW, uriFour);
                startActivity(intentFour);
                break;
            case R.id.help_instagram:
                Uri uriFive = Uri.parse("https://www.instagram.com/vendorpage/");
                Intent intentFive = new Intent(Intent.ACTION_VIEW, uriFive);
                startActivity(intentFive);
                break;
        }
    }
}
