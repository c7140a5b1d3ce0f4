// Stand-in for MobSDK (com.mob), MobTech's SDK base, which is not served: nothing to set up here.
package com.mob;

import android.content.Context;

public final class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context) {
    }
}
