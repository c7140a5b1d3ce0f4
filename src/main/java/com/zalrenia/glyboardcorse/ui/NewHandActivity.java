package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 * A short riding guide shown after the car was picked. Its button marks the first start as done
 * and opens the main screen.
 */
public class NewHandActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hand);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.new_hand_title));
        // Nothing to go back to: the car choice before this screen has finished
        findViewById(R.id.top_back).setVisibility(View.GONE);
        findViewById(R.id.new_hand_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_IN, true).commit();
        // Back to the main screen that started the car choice, not a second one
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
