/*
 * Shows a static help screen: it sets its title, passes itself to MyApplication.addActivity, and
 * closes when the back button is tapped.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class WeChatActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        MyApplication.addActivity(this);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.help_we_chat));
        findViewById(R.id.top_back).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click here ends the
        // activity.
        finish();
    }
}
