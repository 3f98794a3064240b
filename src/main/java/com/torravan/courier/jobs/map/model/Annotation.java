/*
 * Base type for a map point: it holds a coordinate, a title and a subtitle, and each subclass
 * turns these into map marker options and a surrounding circle.
 */
package com.torravan.courier.jobs.map.model;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public abstract class Annotation {

    public enum pointType  {
        pointTypePickup,
        pointTypeDropOff
    }
    public LatLng coordinate;

    protected String subtitle;
    protected String title;

    public abstract MarkerOptions getMarker();
    public abstract CircleOptions getCircle();
}
