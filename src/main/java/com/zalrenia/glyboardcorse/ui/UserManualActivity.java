/*
 * Shows the manual screen with its title; the back button closes it.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;

/**
 * The board's user manual as text (the text is in the layout).
 */
public class UserManualActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.user_manual_title));
        // The layout's shared top bar supplies the back button.
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click closes the screen.
        finish();
    }
}
