package com.torravan.common.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's latest location fix, from Android's LocationManager (last known fixes plus a
 * single fresh update when asked).
 */
public class CurrentLocation {

    public static final String TAG = "CurrentLocation";

    /** A fix younger than this is used for an action without asking for a new one. */
    private static final long FRESH_FIX_AGE = 60 * 1000;
    /** How long an action waits for a new fix before it goes on with what it has. */
    private static final long ACTION_TIMEOUT = 15 * 1000;

    private static Location location;

    public interface CurrentLocationListener {
        /**
         * location is null when no fix could be had; errorInfo then says why.
         */
        void onTrackingCompleted(Location location, String errorInfo);
    }

    /**
     * Latest known fix, or null. It may be old; callers check it.
     */
    public static synchronized Location getLocation() {
        return location;
    }

    /**
     * Takes the best last known fix at once and asks for one new fix in the background.
     */
    public static void quickLocationUpdate(Context context) {
        LocationManager manager = getManager(context);
        if (manager == null) return;
        updateFromLastKnown(manager);
        requestSingleUpdate(manager, null);
    }

    /**
     * Hands a fresh fix to the listener: the cached one when it is recent, else a new one,
     * else (after a timeout) the latest known fix or null with the reason.
     */
    public static void requestActionLocationUpdate(Context context, final CurrentLocationListener listener) {
        LocationManager manager = getManager(context);
        if (manager == null) {
            listener.onTrackingCompleted(null, "Location service is not available.");
            return;
        }
        updateFromLastKnown(manager);
        Location last = getLocation();
        if (last != null && System.currentTimeMillis() - last.getTime() < FRESH_FIX_AGE) {
            listener.onTrackingCompleted(last, null);
            return;
        }
        String error = requestSingleUpdate(manager, listener);
        if (error != null) {
            Location known = getLocation();
            listener.onTrackingCompleted(known, known == null ? error : null);
        }
    }

    private static LocationManager getManager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static synchronized void setLocation(Location newLocation) {
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
        }
    }

    private static void updateFromLastKnown(LocationManager manager) {
        for (String provider : enabledProviders(manager)) {
            try {
                setLocation(manager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage() + " At updateFromLastKnown(...) of CurrentLocation");
            }
        }
    }

    private static List<String> enabledProviders(LocationManager manager) {
        List<String> providers = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) providers.add(provider);
            } catch (IllegalArgumentException ignored) {
                // provider not present on this device
            }
        }
        return providers;
    }

    /**
     * Asks every enabled provider for one fix; the first fix (or the timeout) completes the
     * listener once. Returns an error text when no request could be made.
     */
    private static String requestSingleUpdate(LocationManager manager, CurrentLocationListener listener) {
        List<String> providers = enabledProviders(manager);
        if (providers.isEmpty()) return "Location services are disabled.";

        SingleUpdate update = new SingleUpdate(manager, listener);
        try {
            for (String provider : providers) {
                manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            manager.removeUpdates(update);
            Log.e(TAG, e.getMessage() + " At requestSingleUpdate(...) of CurrentLocation");
            return "Location permission is not granted.";
        }
        update.handler.postDelayed(update, ACTION_TIMEOUT);
        return null;
    }

    /** One pending request: a location listener, and its own timeout as a Runnable. */
    private static class SingleUpdate implements LocationListener, Runnable {
        private final LocationManager manager;
        private final CurrentLocationListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean done;

        SingleUpdate(LocationManager manager, CurrentLocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            setLocation(newLocation);
            complete(newLocation, null);
        }

        @Override
        public void run() {
            Location known = getLocation();
            complete(known, known == null ? "Location request timed out." : null);
        }

        private void complete(Location result, String errorInfo) {
            if (done) return;
            done = true;
            handler.removeCallbacks(this);
            manager.removeUpdates(this);
            if (listener != null) listener.onTrackingCompleted(result, errorInfo);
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
    }
}
