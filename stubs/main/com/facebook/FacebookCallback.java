// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's servers:
// the callback the stand-in LoginManager reports sign-in to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
