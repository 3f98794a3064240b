/*
 * Draws a line between map points. Every constructor seeds the point list with from and then to
 * and sets the color and width, which default to black and 3. addCordindate appends more points
 * after those two, and getLine copies all points in order into new options.
 */
package com.torravan.courier.jobs.map.model;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class PolyLineMarker extends PolyLine{

    private static final int DEFAULT_LINE_COLOR = Color.BLACK;
    private static final float DEFAULT_LINE_WIDTH = 3;
    private int lineColor;
    private float width;

    public PolyLineMarker(LatLng from, LatLng to){
        super();
        initialize(from, to, DEFAULT_LINE_COLOR, DEFAULT_LINE_WIDTH);
    }

    public PolyLineMarker(LatLng from, LatLng to, int lineColor){
        super();

        initialize(from, to, lineColor, DEFAULT_LINE_WIDTH);
    }

    public PolyLineMarker(LatLng from, LatLng to, int lineColor, float width){
        super();
        initialize(from, to, lineColor, width);
    }
    private void initialize(LatLng from, LatLng to, int lineColor, float width) {
        this.coordinates.add(from);
        this.coordinates.add(to);
        this.lineColor = lineColor;
        this.width = width;
    }

    /**
     * Added points come after the initial to point, so the line runs from, to, and then each added
     * point in the order it was added.
     */
    public void addCordindate(LatLng lng){
        this.coordinates.add(lng);
    }
    @Override
    public PolylineOptions getLine() {

        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.addAll(this.coordinates);
        lineOptions.color(lineColor);
        lineOptions.width(this.width);

        return lineOptions;
    }
}
