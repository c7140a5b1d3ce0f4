// Stand-in for the Facebook Android SDK (com.facebook.login.widget), which needs Facebook's
// servers: the app only uses this view's log tag.
package com.facebook.login.widget;

public final class ProfilePictureView {

    public static final String TAG = "ProfilePictureView";

    private ProfilePictureView() {
    }
}
