// Stand-in for Google Play services (com.google.android.gms.common), which can't run here:
// the stand-in GoogleApiClient always connects, so no ConnectionResult is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
