// Stand-in for the Facebook Android SDK (com.facebook.login), which needs Facebook's servers:
// the stand-in signs in the same way whatever behaviour is set.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
