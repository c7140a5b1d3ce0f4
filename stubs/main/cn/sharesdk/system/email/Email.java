// Stand-in for ShareSDK's e-mail platform (cn.sharesdk.system.email), which is not served:
// its name for ShareSDK.getPlatform.
package cn.sharesdk.system.email;

public final class Email {

    public static final String NAME = "Email";

    private Email() {
    }
}
