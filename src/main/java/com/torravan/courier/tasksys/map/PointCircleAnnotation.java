/*
 * Builds the map drawing options for one point of a bundle from the point's geo position and
 * formatted address. The constructor needs a Context to read the localized word for the title.
 * getMarker and getCircle reuse the stored coordinate, title, snippet and colour to produce a red
 * default marker and a small filled circle at the same spot.
 */
package com.torravan.courier.tasksys.map;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.courier.R;
import com.torravan.courier.jobs.map.model.Annotation;

public class PointCircleAnnotation extends Annotation {
    /**
     * Static, so every point annotation shares one red marker descriptor.
     */
    private static BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    private int color;
    private int index;

    public PointCircleAnnotation(Context context, APoint point, int pointIndex, int color) {
        AGeoPosition position = point.point.geoPosition;
        coordinate = new LatLng(position.lat, position.lng);
        this.color = color;
        // The index stays zero-based, and getIndex returns it unchanged.
        index = pointIndex;
        // The title is one-based: a pointIndex of 0 gives the point string followed by " #1".
        title = context.getString(R.string.point) + " #" + (index + 1);
        subtitle = point.point.getFormattedAddress();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public MarkerOptions getMarker() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(coordinate);
        markerOptions.title(title);
        markerOptions.snippet(subtitle);
        markerOptions.icon(icon);
        return markerOptions;
    }

    @Override
    public CircleOptions getCircle() {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(coordinate);
        // Radius is in metres and fill comes from the colour passed in, so the dot's on-screen
        // size depends on zoom.
        circleOptions.radius(5f);
        circleOptions.fillColor(color);
        circleOptions.strokeWidth(2f);
        return circleOptions;
    }
}
