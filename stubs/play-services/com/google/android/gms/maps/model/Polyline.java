// Stand-in for Google Play services maps Polyline: a line GoogleMap.addPolyline drew.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<LatLng> points;

    public Polyline(String id, PolylineOptions options) {
        this.id = id;
        this.points = new ArrayList<>(options.points);
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
