// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services:
// the interfaces the app implements (nothing in the app sets a location source).
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
