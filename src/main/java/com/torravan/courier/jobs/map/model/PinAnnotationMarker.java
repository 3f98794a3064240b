/*
 * Builds the map pin for one job spot. The constructor loads the shared pin bitmaps if needed and
 * picks a green pin and fill for a pickup or a red one for a drop-off. It takes the position from
 * the spot's place and builds a "From:" or "To:" title with the contact name, using the formatted
 * address as the subtitle. getMarker and getCircle then turn that stored state into new map
 * options on each call.
 */
package com.torravan.courier.jobs.map.model;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.courier.R;

public class PinAnnotationMarker extends Annotation{

    private Annotation.pointType pointType;
    private BitmapDescriptor pin;
    private int jobIndex;
    private int pinColor;

    /**
     * These are shared by every instance and loaded lazily, so each descriptor is read from
     * resources only on the first call that finds it null.
     */
    private static BitmapDescriptor greenPin,redPin;

    public static void initializeDefaultColor(){
        if(greenPin == null){
            greenPin = BitmapDescriptorFactory
                    .fromResource(R.drawable.green_pin);
        }
        if(redPin == null){
            redPin = BitmapDescriptorFactory
                    .fromResource(R.drawable.red_pin);
        }

    }
    /**
     * initializeDefaultColor runs first because the static pins are still null until it has run
     * once.
     */
    public PinAnnotationMarker(AJobSpotDetail spot, int jobIndex, Annotation.pointType pointType) {

        initializeDefaultColor();
        this.pointType = pointType;
        this.jobIndex = jobIndex;
        pin = greenPin;
        pinColor = Color.GREEN;
        // Any type other than drop-off keeps the green defaults set just above.
        if (this.pointType == Annotation.pointType.pointTypeDropOff) {
            pin = redPin;
            pinColor = Color.RED;
        }

        LatLng location = new LatLng(spot.place.geoPosition.lat, spot.place.geoPosition.lng);
        this.coordinate = location;
        // This stays empty when the type is neither pickup nor drop-off, for example null, so the
        // title then starts with a space before the contact name.
        String to = "";
        if (this.pointType == Annotation.pointType.pointTypePickup) {
            to = "From:";
        } else if (this.pointType == Annotation.pointType.pointTypeDropOff) {
            to = "To:";
        }


        this.title = to + " " + spot.contactName;
        this.subtitle = spot.place.getFormattedAddress();
    }

    public int getJobIndex(){
        return jobIndex;
    }

    @Override
    public MarkerOptions getMarker(){

        MarkerOptions marker = new MarkerOptions();
        marker.position(coordinate);
        marker.title(title);
        marker.snippet(subtitle);
        marker.icon(pin);
        return marker;
    }

    @Override
    public CircleOptions getCircle(){

        CircleOptions circle = new CircleOptions();
        circle.center(coordinate);
        // Google Maps takes the radius in meters, so the circle spans 200 m around the pin and is
        // filled with the same color as the pin.
        circle.radius(200);
        circle.strokeWidth(2);
        circle.fillColor(pinColor);
        return circle;
    }
}
