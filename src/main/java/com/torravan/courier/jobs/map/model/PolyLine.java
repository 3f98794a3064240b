/*
 * Base type for map lines: it holds an ordered point list, empty at construction, which a subclass
 * turns into PolylineOptions through getLine.
 */
package com.torravan.courier.jobs.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public abstract class PolyLine {
    public enum lineType{
        lineTypeQueue,
        lineTypeCurrent,
        lineTypeCompleted
    }

    protected ArrayList<LatLng> coordinates;
    public abstract PolylineOptions getLine();
    public PolyLine(){
        coordinates = new ArrayList<>();
    }
}
