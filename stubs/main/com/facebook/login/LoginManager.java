// Stand-in for the Facebook Android SDK's login (com.facebook.login), which needs Facebook's
// servers and app: sign-in completes at once with the stand-in account below, makes its
// AccessToken and Profile current and reports to the registered FacebookCallback; logOut forgets them.
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LoginManager {

    public static final String ACCOUNT_ID = "100000000000001";
    public static final String ACCOUNT_FIRST_NAME = "Alex";
    public static final String ACCOUNT_LAST_NAME = "Rider";
    public static final String ACCOUNT_NAME = "Alex Rider";
    public static final String ACCOUNT_EMAIL = "alex.rider@facebook-standin.example";
    public static final String ACCOUNT_BIRTHDAY = "04/15/1990";   // MM/dd/yyyy
    public static final String ACCOUNT_GENDER = "male";
    public static final String ACCOUNT_LINK = "http://graph.facebook.example/standin/profile";
    public static final String ACCOUNT_PICTURE_URL = "http://graph.facebook.example/standin/picture.png";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The last registered callback is the one told about sign-in. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The stand-in signs in the same way whatever the behaviour. */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        AccessToken token = new AccessToken("standin-" + System.currentTimeMillis(), ACCOUNT_ID, granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(ACCOUNT_ID, ACCOUNT_FIRST_NAME, ACCOUNT_LAST_NAME, ACCOUNT_NAME,
                Uri.parse(ACCOUNT_LINK), Uri.parse(ACCOUNT_PICTURE_URL)));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, granted));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
