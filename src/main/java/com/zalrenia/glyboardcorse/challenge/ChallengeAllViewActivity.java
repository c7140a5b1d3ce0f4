/*
 * Lists six challenge types. Tapping one stores its two-digit code under the shared preference key
 * "challenge_style" and opens ChallengeCreateActivity, which reads that key to show the matching
 * challenge. The back button only closes the screen. The code travels through preferences, not
 * through the Intent, so it has to be written before the next screen reads it.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class ChallengeAllViewActivity extends Activity implements View.OnClickListener  {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_view);
        initView();
        initEvent();
    }

    /**
     * Reuses the common title bar's text view for this screen's heading.
     */
    private void initView() {
        ((TextView)findViewById(R.id.text_title)).setText(getText(R.string.all_challenge_title));
    }

    /**
     * Every tile shares this activity as its listener, so onClick tells them apart by view id; a
     * tile not registered here never reaches the switch.
     */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        findViewById(R.id.all_view_seconds30).setOnClickListener(this);
        findViewById(R.id.all_view_distance100).setOnClickListener(this);
        findViewById(R.id.all_view_daily_distance).setOnClickListener(this);
        findViewById(R.id.all_view_daily_speed).setOnClickListener(this);
        findViewById(R.id.all_view_weekly_distance).setOnClickListener(this);
        findViewById(R.id.all_view_weekly_speed).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tile writes its own code (seconds30 gives "01" up to weekly_speed giving "06") and
        // then launches the create screen; an id with no case falls to default and does nothing.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.all_view_seconds30:
                // commit() writes synchronously, so the code is already stored when
                // ChallengeCreateActivity reads it in onResume. FLAG_ACTIVITY_CLEAR_TOP makes
                // Android bring an existing ChallengeCreateActivity in this task to the top by
                // clearing the activities above it, instead of stacking another copy.
                MyApplication.preferences.edit().putString("challenge_style","01").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.all_view_distance100:
                MyApplication.preferences.edit().putString("challenge_style","02").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.all_view_daily_distance:
                MyApplication.preferences.edit().putString("challenge_style","03").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.all_view_daily_speed:
                MyApplication.preferences.edit().putString("challenge_style","04").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.all_view_weekly_distance:
                MyApplication.preferences.edit().putString("challenge_style","05").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.all_view_weekly_speed:
                MyApplication.preferences.edit().putString("challenge_style","06").commit();
                startActivity(new Intent(ChallengeAllViewActivity.this,ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;
        }
    }
}
