// Stand-in for ShareSDK (cn.sharesdk.framework), MobTech's sign-in and share service, which is
// not served and needs MobTech's and the platforms' servers: showUser signs in at once with the
// stand-in account below and reports to the listener; removeAccount forgets it; share completes at once.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Platform {

    public static final String ACCOUNT_USER_ID = "4000000001";
    public static final String ACCOUNT_USER_NAME = "alex.rider";
    public static final String ACCOUNT_USER_ICON = "http://instagram.example/standin/picture.png";
    public static final String ACCOUNT_USER_GENDER = "male";

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final String TAG = "Platform";

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The stand-in has no platform app to sign in through, so SSO on or off is the same. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null, null);
    }

    /** Signs in with the stand-in account and reports its user info (the account argument is not used). */
    public void showUser(String account) {
        db.set(ACCOUNT_USER_ID, ACCOUNT_USER_NAME, ACCOUNT_USER_ICON, ACCOUNT_USER_GENDER);
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("userId", ACCOUNT_USER_ID);
            user.put("userName", ACCOUNT_USER_NAME);
            user.put("userIcon", ACCOUNT_USER_ICON);
            user.put("userGender", ACCOUNT_USER_GENDER);
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }

    public void share(ShareParams params) {
        Log.i(TAG, name + " shared " + params.title + ": " + params.text);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    @Override
    public String toString() {
        return "Platform{" + name + "}";
    }

    public static class ShareParams {
        Bitmap imageData;
        String title;
        String titleUrl;
        String text;
        String site;

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSite(String site) {
            this.site = site;
        }
    }
}
