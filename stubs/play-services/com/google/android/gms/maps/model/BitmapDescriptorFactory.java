// Stand-in for Google Play services maps BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Only the id is kept, so id 0 matches defaultMarker(HUE_RED) in this stub.
        return new BitmapDescriptor(resourceId, HUE_RED);
    }
}
