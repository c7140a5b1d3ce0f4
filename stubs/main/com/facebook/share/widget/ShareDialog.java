// Stand-in for the Facebook Android SDK's share dialog (com.facebook.share.widget), which needs
// Facebook's app or servers: the share completes at once; it is only logged.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private static final String TAG = "ShareDialog";

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent content) {
        Log.i(TAG, "shared " + content);
    }
}
