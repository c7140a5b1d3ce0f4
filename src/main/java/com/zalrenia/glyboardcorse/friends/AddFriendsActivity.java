/*
 * Shows a menu of three ways to look for friends and hands the chosen way to the search screen.
 * Each search button stores a label ("Username", "Facebook" or "Email") under the
 * shared-preferences key "searchFriendsType" and then starts SearchFriendsActivity, so that screen
 * reads the choice from preferences rather than from the intent. The back button just finishes
 * this activity.
 */
package com.zalrenia.glyboardcorse.friends;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.MyApplication;

/**
 * 添加好友Activity
 */

public class AddFriendsActivity extends Activity implements View.OnClickListener{

    /**
     * Holds the label of the last button tapped; the value that counts is the copy written to
     * preferences.
     */
    private String searchFriendsType;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);

        initView();
        initEvent();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.text_title);
        titleTv.setText(getText(R.string.add_friends_title));
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.add_friends_username).setOnClickListener(this);
        findViewById(R.id.add_friends_facebook).setOnClickListener(this);
        findViewById(R.id.add_friends_email).setOnClickListener(this);
        // Uses the app-wide preferences object, so the stored search type is visible to every
        // other screen that reads MyApplication.preferences.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
    }

    @Override
    public void onClick(View view) {
        // The three search cases differ only in the label they store.
        switch (view.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.add_friends_username:
                //用户名搜索
                searchFriendsType = "Username";
                editor.putString("searchFriendsType",searchFriendsType);
                // commit() writes synchronously, so the value is on disk before the search
                // activity starts and reads it.
                editor.commit();
                // FLAG_ACTIVITY_CLEAR_TOP means that if SearchFriendsActivity is already in the
                // task, the activities above it are closed and that instance is reused instead of
                // stacking a new one.
                startActivity(new Intent(this, SearchFriendsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.add_friends_facebook:
                //facebook朋友
                searchFriendsType = "Facebook";
                editor.putString("searchFriendsType",searchFriendsType);
                editor.commit();
                startActivity(new Intent(this, SearchFriendsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.add_friends_email:
                //邮箱搜索
                searchFriendsType = "Email";
                editor.putString("searchFriendsType",searchFriendsType);
                editor.commit();
                startActivity(new Intent(this, SearchFriendsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
        }
    }
}
