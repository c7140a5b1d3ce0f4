/*
 * Shows the challenge chosen on the previous screen and lets the user start it now or, for some
 * types, tomorrow. onCreate wires the views and a preferences editor. Each time the screen comes
 * forward, onResume reads "challenge_style" and sets the logo, title, description and tomorrow
 * button to match. Either start button saves "start_style" and "add_friend_type" to the same
 * preferences, opens InviteFriendsActivity and closes this screen, so the next screen takes its
 * settings from preferences.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 * <p/>
 * 创建挑战界面
 */
public class ChallengeCreateActivity extends Activity implements View.OnClickListener {

    private ImageView mChallengeLogo;
    private TextView mChallengeStyleTv;
    private TextView mChallengeStyleInfoTv;

    /**
     * Refreshed from preferences on each onResume, so a code the picker writes while this activity
     * sits in the back stack still takes effect.
     */
    private String challengeStyle; //挑战类型

    /**
     * Either "now" or "tomorrow", set just before it is saved under "start_style".
     */
    private String startStyle;

    private SharedPreferences preferences;
    /**
     * Taken once in initView and reused by both start buttons; nothing reaches storage until
     * commit().
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_create);

        MyApplication.addActivity(this);

        initView();
        initEvent();
    }

    /** 初始化界面 */
    private void initView() {

        findViewById(R.id.text_title).setVisibility(View.INVISIBLE);

        preferences = MyApplication.preferences;
        // Must run before onResume, which uses preferences and the three views; onCreate always
        // precedes onResume in the lifecycle.
        editor = preferences.edit();

        mChallengeLogo = (ImageView)findViewById(R.id.create_challenge_style_iv);
        mChallengeStyleTv = (TextView)findViewById(R.id.create_challenge_style);
        mChallengeStyleInfoTv = (TextView)findViewById(R.id.create_challenge_style_info);
    }

    /** 初始化事件 */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        findViewById(R.id.create_start_now).setOnClickListener(this);
        findViewById(R.id.create_start_tomorrow).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "01" when nothing is stored, so a first visit shows the 30-second challenge.
        // A stored value outside "01" to "06" matches no branch and leaves the layout's own image,
        // texts and button visibility unchanged.
        challengeStyle = preferences.getString("challenge_style","01");
        if (challengeStyle.equals("01")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_30s);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_30s));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_30s_info));
            // The two one-off challenges ("01", "02") hide the tomorrow option, and the daily and
            // weekly ones ("03" to "06") show it. Every branch sets visibility explicitly, which
            // undoes whatever an earlier resume chose.
            findViewById(R.id.create_start_tomorrow).setVisibility(View.INVISIBLE);
        } else if (challengeStyle.equals("02")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_100m);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_100m));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_100m_info));
            findViewById(R.id.create_start_tomorrow).setVisibility(View.INVISIBLE);
        } else if (challengeStyle.equals("03")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_dd);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_dd));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_dd_info));
            findViewById(R.id.create_start_tomorrow).setVisibility(View.VISIBLE);
        } else if (challengeStyle.equals("04")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_ds);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_ds));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_ds_info));
            findViewById(R.id.create_start_tomorrow).setVisibility(View.VISIBLE);
        } else if (challengeStyle.equals("05")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_wd);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_wd));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_wd_info));
            findViewById(R.id.create_start_tomorrow).setVisibility(View.VISIBLE);
        } else if (challengeStyle.equals("06")) {
            mChallengeLogo.setImageResource(R.mipmap.create_challenge_ws);
            mChallengeStyleTv.setText(getText(R.string.challenge_style_ws));
            mChallengeStyleInfoTv.setText(getText(R.string.challenge_style_ws_info));
            findViewById(R.id.create_start_tomorrow).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.create_start_now:
                // Both keys are staged on the editor and written by one synchronous commit before
                // InviteFriendsActivity starts, so that screen can read them at once.
                startStyle = "now";
                editor.putString("start_style",startStyle);
                editor.putString("add_friend_type","01");
                editor.commit();
                startActivity(new Intent(ChallengeCreateActivity.this,InviteFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing removes this screen from the back stack, so pressing back on the
                // invite screen does not return here.
                finish();
                break;

            case R.id.create_start_tomorrow:
                // Same steps as starting now, only with "tomorrow"; the order of the two puts
                // makes no difference because both land in one commit.
                startStyle = "tomorrow";
                editor.putString("add_friend_type","01");
                editor.putString("start_style",startStyle);
                editor.commit();
                startActivity(new Intent(ChallengeCreateActivity.this,InviteFriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            default:
                break;
        }
    }
}
