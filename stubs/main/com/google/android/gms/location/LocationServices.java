// Stand-in for Google Play services' location (com.google.android.gms.location), which can't run
// here: only the API name the app builds its GoogleApiClient with (fixes come from LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
