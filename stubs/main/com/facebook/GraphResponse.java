// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's servers:
// handed to GraphRequest callbacks; the app reads nothing from it.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
