// Stand-in for ShareSDK's Twitter platform (cn.sharesdk.twitter), which is not served:
// its name for ShareSDK.getPlatform and its share parameters.
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public final class Twitter {

    public static final String NAME = "Twitter";

    private Twitter() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
