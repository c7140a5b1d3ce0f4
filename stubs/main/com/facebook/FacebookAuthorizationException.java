// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's servers.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
