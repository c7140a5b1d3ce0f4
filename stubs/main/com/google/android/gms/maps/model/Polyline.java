// Stand-in for Google Maps (com.google.android.gms.maps.model), which needs Google Play services:
// a line on a GoogleMap, keeping a copy of its points and its looks.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> points;
    private float width = 10;
    private int color = 0xFF000000;
    private boolean geodesic;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
