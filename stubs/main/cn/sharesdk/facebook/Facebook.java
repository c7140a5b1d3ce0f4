// Stand-in for ShareSDK's Facebook platform (cn.sharesdk.facebook), which is not served:
// its name for ShareSDK.getPlatform and its share parameters.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public final class Facebook {

    public static final String NAME = "Facebook";

    private Facebook() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
