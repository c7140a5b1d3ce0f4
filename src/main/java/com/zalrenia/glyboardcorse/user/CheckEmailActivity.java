package com.zalrenia.glyboardcorse.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;

/**
 * Shown after a password reset was asked for: tells the user to read their mail, and leads back
 * to the login screen.
 */
public class CheckEmailActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.check_email_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.check_email_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_email_login) {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
