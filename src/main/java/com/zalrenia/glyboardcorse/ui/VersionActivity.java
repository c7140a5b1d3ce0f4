/*
 * Shows the installed app's versionName under a label; the back button closes the screen.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;

/**
 * Shows the app's name and version (versionName from the package manager).
 */
public class VersionActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.version_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        // If the package lookup fails, the label is shown with nothing after it.
        String versionName = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version_name)).setText(getText(R.string.version_label) + " " + versionName);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener.
        finish();
    }
}
