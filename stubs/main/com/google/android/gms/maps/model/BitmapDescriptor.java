// Stand-in for Google Maps (com.google.android.gms.maps.model), which needs Google Play services:
// a marker icon, kept as the drawable resource id it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
