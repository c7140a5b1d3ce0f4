// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's servers.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
