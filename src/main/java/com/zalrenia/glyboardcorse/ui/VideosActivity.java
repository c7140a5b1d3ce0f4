/*
 * Shows the help-videos screen. Its back button closes the screen, and its link hands a video page
 * address to whatever app the system picks through ACTION_VIEW.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;

/**
 * 视频
 */
public class VideosActivity extends Activity implements View.OnClickListener {

    /**
     * Both web views are found in initView after the layout is set.
     */
    private WebView introWv,introWv01;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viedos);
        initView();
        initEvent();
    }

    private void initView() {
        introWv = (WebView) findViewById(R.id.intro_wv);
        introWv01 = (WebView) findViewById(R.id.intro_wv01);
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_videos));
        findViewById(R.id.top_back).setOnClickListener(this);
        // Only these two views get this activity as their listener, and onClick tells them apart
        // by id.
        findViewById(R.id.video_url01).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;

            case R.id.video_url01:
                // ACTION_VIEW lets the system choose a video app or a browser for this link.
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=Z0vK1PT_4aE");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }
}
