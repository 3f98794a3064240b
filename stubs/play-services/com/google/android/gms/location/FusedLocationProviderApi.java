// Stand-in for Google Play services FusedLocationProviderApi: hands requests on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Fixes arrive on the main thread, from the best enabled provider for the request's priority.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     final LocationListener listener) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null)
            return new PendingResult<>(new Status(8, "no enabled location provider"));

        removeUpdates(manager, listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Only the interval is passed on: fastestInterval is ignored, and fixes always come on
            // the main looper, whereas Play services delivers them on the calling thread's looper.
            manager.requestLocationUpdates(provider, request.interval, 0f, relay, Looper.getMainLooper());
        } catch (SecurityException e) {
            return new PendingResult<>(new Status(13, e.getMessage()));
        }
        active.put(listener, relay);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeUpdates((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE), listener);
        return new PendingResult<>(new Status(0, null));
    }

    private void removeUpdates(LocationManager manager, LocationListener listener) {
        android.location.LocationListener relay = active.remove(listener);
        if (relay != null)
            manager.removeUpdates(relay);
    }
}
