// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare), which is not served:
// the app only configures it and never shows it, so the settings are not kept.
package cn.sharesdk.onekeyshare;

public class OnekeyShare {

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }
}
