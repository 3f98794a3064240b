/*
 * Builds the map drawing options for a bundle, placed at its first point's geo position. The
 * constructor fixes the coordinate, colour, title (quick reference id) and snippet (start
 * address). getMarker and getCircle then turn those fields into a green default marker and a small
 * filled circle at the same spot.
 */
package com.torravan.courier.tasksys.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.courier.jobs.map.model.Annotation;

public class BundleCircleAnnotation extends Annotation {
    /**
     * Static, so every bundle annotation shares one green marker descriptor.
     */
    private static BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);

    private int color;
    private int index;

    public BundleCircleAnnotation(ABundle bundle, int colorIndex, int color) {
        // Only the bundle's first point decides where the bundle appears on the map.
        AGeoPosition position = bundle.getFirstPoint().point.geoPosition;
        coordinate = new LatLng(position.lat, position.lng);
        this.color = color;
        index = colorIndex;
        title = bundle.quickReferenceId;
        subtitle = bundle.getStartAddress();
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
        // Radius is in metres, so the circle stays a 5 m dot at the coordinate and shrinks on
        // screen as the map zooms out.
        circleOptions.radius(5f);
        circleOptions.fillColor(color);
        circleOptions.strokeWidth(2f);
        return circleOptions;
    }
}
