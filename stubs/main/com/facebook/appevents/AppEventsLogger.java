// Stand-in for the Facebook Android SDK's app events (com.facebook.appevents), which report to
// Facebook's servers: nothing is reported here.
package com.facebook.appevents;

import android.app.Activity;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Activity activity) {
    }
}
