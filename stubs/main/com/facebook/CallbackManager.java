// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's servers:
// the stand-in's sign-in completes at once, so no result from another Activity is ever pending.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
