// Stand-in for ShareSDK's Instagram platform (cn.sharesdk.instagram), which is not served:
// its name for ShareSDK.getPlatform.
package cn.sharesdk.instagram;

public final class Instagram {

    public static final String NAME = "Instagram";

    private Instagram() {
    }
}
