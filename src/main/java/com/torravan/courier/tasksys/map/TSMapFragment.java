/*
 * Shows a delivery map inside a nested child map fragment. Bundles appear as circle markers, and
 * the points of the current point list appear as markers joined in list order by black lines. The
 * camera is fitted to all pins plus the device location. Resume or un-hide ensures the child map
 * exists, connects a fused-location client and redraws. The request methods swap the data lists
 * and redraw. Marker ids are mapped back to list positions so a bundle click loads that bundle's
 * points and a point's info-window click is reported to the listener.
 */
package com.torravan.courier.tasksys.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.torravan.common.context.StaticContext;
import com.torravan.common.crypto.SupportMapFragmentX;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.ACourierAccount;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.GooglePlayServices;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.GoogleGeoServices;
import com.torravan.courier.R;
import com.torravan.courier.jobs.map.model.PolyLineMarker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The GoogleApiClient connection callbacks and the fused LocationListener are all this instance,
 * so connection events and location updates arrive through the overrides near the end of the
 * class.
 */
public class TSMapFragment extends FragmentX implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "ash_map";
    /**
     * The child map fragment is added under this tag, so a recreated view can find the existing
     * one instead of adding a second.
     */
    private static final String MAP_FRAGMENT_TAG = "map_fragment_tag";
    /**
     * Location updates are requested about every 3000 ms, but may arrive as often as every 1000 ms
     * when another client gets fixes faster.
     */
    public final static int UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    public final static int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    private SupportMapFragmentX mapFragment;
    private GoogleMap mMap;
    private ArrayList<ABundle> bundles = new ArrayList<>();
    private ArrayList<APoint> points = new ArrayList<>();

    /**
     * Both maps go from a map Marker id to a position in bundles or points. They stay null until
     * the first draw and are replaced by new maps on each redraw.
     */
    private HashMap<String, Integer> bundleMarkers = null;
    private HashMap<String, Integer> pointMarkers = null;

    /**
     * Collects every pin coordinate of the latest draw. The camera fit builds its bounds from it,
     * so it must be filled before any animateToBounds(Location) call.
     */
    private LatLngBounds.Builder locBuilder;
    /**
     * Country bounds fetched once and then reused each time there is nothing to draw or the pin
     * bounds cannot be built.
     */
    private LatLngBounds defaultBounds;

    private GoogleApiClient mLocationClient;

    private LocationRequest mLocationRequest;
    private TSMapFragmentListener listener = null;
    private GoogleMap.OnInfoWindowClickListener pointClickListener;
    private GoogleMap.OnMarkerClickListener bundleClickListener;
    /**
     * A single holder is inflated lazily and rebound for every info window, so only one
     * info-window view ever exists.
     */
    private TSMapFragment.MapWindowViewHolder windowVH;
    /**
     * Set when a bundle marker is clicked. That bundle is left out of the bundle circles, and its
     * points are drawn instead.
     */
    private ABundle selectedBundle;

    public void setListener(TSMapFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ts_map_view, container, false);

        // On a fresh creation the child map fragment is looked up by tag. The result can be null,
        // in which case onSupportMapResumeOperation creates and adds one.
        if (savedInstanceState == null) {

            mapFragment = (SupportMapFragmentX) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            Log.i(TAG, "Task map Fragment ==>> " + mapFragment);

            setupUIComponents();

        }

        // The click listeners must exist before the map becomes ready, because setUpMapInstance
        // installs them on the GoogleMap it receives.
        initializeListeners();
        // Only builds the request and the client here. Connecting happens later through
        // startLocationTracking, once the fragment is visible.
        initializeLocationUpdates();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged called with status = " + hidden);

        // Turning off the my-location layer and disconnecting the client stops location work while
        // the fragment is hidden. Showing it again runs the same path as onResume.
        if (hidden) {
            if (mMap != null) {
                mMap.setMyLocationEnabled(false);
            }

            stopLocationTracking();

        } else {
            onSupportMapResumeOperation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "Map OnResume Fragment Called ===>>> ");
        onSupportMapResumeOperation();
    }

    /**
     * getMapAsync needs a child map fragment that exists. A new fragment defers the draw until its
     * activity is created, while an existing one draws right away.
     */
    private void onSupportMapResumeOperation() {

        if (mapFragment == null) {
            mapFragment = new SupportMapFragmentX();
            // The listener fires from the child's onActivityCreated, so onResumeOperation runs
            // only after the new map fragment is attached and has its view.
            mapFragment.setListener(new SupportMapFragmentX.SupportMapFragmentListener() {
                @Override
                public void onActivityCreated(Bundle savedInstanceState) {
                    onResumeOperation();
                }
            });
            getChildFragmentManager().beginTransaction().
                    add(R.id.map_layout, mapFragment, MAP_FRAGMENT_TAG).commit();

        } else {
            onResumeOperation();
        }

    }

    /**
     * Nothing happens for a hidden fragment. An un-hide later re-enters through onHiddenChanged.
     */
    private void onResumeOperation() {
        if (isVisible()) {
            startLocationTracking();
            updateUIComponents();
            // Passing true lets this redraw show the location-disabled dialog. The request methods
            // pass false, so data refreshes never pop it.
            showBundlesNPoints(true);
        }
    }

    private void initializeLocationUpdates() {

        mLocationRequest = LocationRequest.create();
        /*
         * Set the update interval
         */
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        /*
         * Set the priority of the request
         */
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        /*
         * Set the fastest update interval to 1 second
         */
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        // Connection results come back to onConnected and onConnectionFailed on this fragment.
        // Periodic updates are requested only after onConnected.
        mLocationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Updates are removed while the client is still connected, because removeLocationUpdates needs
     * a connected client. The disconnect comes after.
     */
    private void stopLocationTracking() {

        if (mLocationClient.isConnected()) {
            stopPeriodicUpdates();
        }

        mLocationClient.disconnect();
    }

    private void startLocationTracking() {

        mLocationClient.connect();
    }

    /**
     * Called from onConnected, so the client is connected here. Updates are requested only when
     * the Play Services check passes, and otherwise location tracking stays silent.
     */
    private void startPeriodicUpdates() {

        Log.d(TAG, "Starting periodic location updates!!! " + GooglePlayServices.checkPlayServices(getActivity()));

        if (GooglePlayServices.checkPlayServices(getActivity())) {

            PendingResult<Status> result = LocationServices.FusedLocationApi.
                    requestLocationUpdates(mLocationClient, mLocationRequest, this);

            Log.i(TAG, "Is periodic location Started => " + result);
        }

    }

    private void stopPeriodicUpdates() {

        Log.d(TAG, "Stopping periodic location updates!!!");

        // The connection is checked again because this is reachable whenever the client may have
        // dropped since connecting.
        if (GooglePlayServices.checkPlayServices(getActivity()) &&
                mLocationClient.isConnected()) {

            PendingResult<Status> result = LocationServices.FusedLocationApi.
                    removeLocationUpdates(mLocationClient, this);

            Log.i(TAG, "Is periodic location Stopped => " + result);

        }
    }

    private void setupUIComponents() {

    }

    private void updateUIComponents() {
        updateUIComponents(false);
    }

    public void updateUIComponents(boolean isExternalRequest) {

    }

    /**
     * Both listeners resolve a clicked Marker by looking its id up in the maps filled by
     * drawCircle and drawLineCircle, then indexing the current bundles or points list.
     */
    private void initializeListeners() {

        bundleClickListener = new GoogleMap.OnMarkerClickListener(){

            @Override
            public boolean onMarkerClick(Marker marker) {
                boolean status = false;
                try {

                    // A marker whose id is not in bundleMarkers, such as a point marker, unboxes a
                    // null Integer. The NullPointerException is caught and status stays false, so
                    // the map applies its default click behaviour and opens the info window.
                    int pos = bundleMarkers.get(marker.getId());
                    if (pos >= 0) {
                        ABundle selectedBundle = bundles.get(pos);
                        setSelectedBundle(selectedBundle);
                        // Loads the selected bundle's points as the point list and redraws. That
                        // bundle's circle is then skipped and its points are drawn with connecting
                        // lines.
                        requestPointMapUpdate(TSMapFragment.this.selectedBundle.points);
                        status = true;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at onInfoWindowClick(...) of " + getClass().getSimpleName());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at onInfoWindowClick(...) of " + getClass().getSimpleName());
                }

                // Returning true consumes the click, so a bundle marker gets no default info
                // window or camera move.
                return status;
            }
        };

        pointClickListener = new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                try {

                    // A missing id throws a NullPointerException here, which is caught and logged
                    // without calling the listener.
                    int pos = pointMarkers.get(marker.getId());
                    if ((pos >= 0) && (listener != null)) {
                        // The bundle passed is whatever selectedBundle holds at click time. It is
                        // null if points were set without a bundle marker click.
                        listener.onPointSelected(selectedBundle, points.get(pos));
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at onInfoWindowClick(...) of " + getClass().getSimpleName());

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " at onInfoWindowClick(...) of " + getClass().getSimpleName());
                }
            }
        };
    }

    /**
     * The caller's list reference itself is kept, so changes the caller makes to it show up at the
     * next redraw.
     */
    public void setBundles(ArrayList<ABundle> bundles) {
        this.bundles = bundles;
    }

    public void setPoints(ArrayList<APoint> points) {
        this.points = points;
    }

    /**
     * Replaces both lists and redraws without the location dialog. The setters alone do not
     * redraw.
     */
    public void requestMapUpdate(ArrayList<ABundle> bundles, ArrayList<APoint> points) {
        setBundles(bundles);
        setPoints(points);
        showBundlesNPoints(false);
    }

    public void requestBundleMapUpdate(ArrayList<ABundle> bundles) {
        setBundles(bundles);
        showBundlesNPoints(false);
    }

    public void requestPointMapUpdate(ArrayList<APoint> points) {
        setPoints(points);
        showBundlesNPoints(false);
    }

    /**
     * Every redraw goes through setUpMapInstance, so the map reference and listeners are refreshed
     * before the pins are rebuilt.
     */
    private synchronized void showBundlesNPoints(final boolean showNetworkAlert) {

        Log.d(TAG, "Map Instance ==>>> " + mMap);

        setUpMapInstance(getActivity(), new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                try {
                    synchronized (this) {

                        setUpBundlesNPoints();

                        // The dialog is shown only on resume-driven draws and only when device
                        // location is off.
                        if (showNetworkAlert && !Utils.isLocationEnabled(getActivity())) {
                            locationEnableAlert();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At ShowJobs(...) of JobMapFragment");
                }
            }
        });
    }

    /**
     * The positive button opens the system location settings. Cancel just dismisses the dialog.
     */
    private void locationEnableAlert() {

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.loc_disabled_alert_title))
                .setMessage(getString(R.string.loc_disabled_map_alert_msg))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Returns whether the map request could be made. It is false when getMapAsync throws, for
     * example when mapFragment is null, and the user is then alerted.
     */
    private boolean setUpMapInstance(final FragmentActivity activity, final OnMapReadyCallback callback) {

        // The flag starts false, so each call takes the getMapAsync route below.
        boolean isSucceeded = false;

        if (isSucceeded) {

            try {
                if (callback != null) {
                    callback.onMapReady(mMap);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");
            }

        } else {

            try {
                // The callback stores the map, installs both click listeners and the info-window
                // adapter, then runs the caller's callback. The drawing therefore always sees mMap
                // set.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;

                        mMap.setOnMarkerClickListener(bundleClickListener);
                        mMap.setOnInfoWindowClickListener(pointClickListener);
                        // Returning a full view from getInfoWindow replaces the whole default
                        // window, so getInfoContents is not consulted.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return getInfoWindowVH(marker).itemView;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });

                        if (callback != null) {
                            callback.onMapReady(googleMap);
                        }
                    }
                });

                // Set once the asynchronous request has been made, not once the map is ready.
                isSucceeded = true;

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");
            }
        }

        if (!isSucceeded) {
            Utils.alert(activity, getString(R.string.unable_to_load_map_msg));
        }

        return isSucceeded;
    }

    /**
     * Assumes the marker is a point marker. A marker missing from pointMarkers throws a
     * NullPointerException here, inside the map's info-window call.
     */
    private RecyclerView.ViewHolder getInfoWindowVH(Marker marker) {

        if (windowVH == null) {
            windowVH = new MapWindowViewHolder(LayoutInflater.
                    from(getActivity()).inflate(R.layout.ts_view_map_card, null));
        }

        int index = pointMarkers.get(marker.getId());
        // The index is the point's position in points, which bindContent shows as the stop number.
        windowVH.bindContent(getContext(), index, selectedBundle, points.get(index));
        return windowVH;
    }

    /**
     * The my-location layer is enabled before drawing, so getLocation can read the map's own fix
     * when fitting the camera.
     */
    private void setUpBundlesNPoints() {

        mMap.setMyLocationEnabled(true);

        // With both lists empty or null, old pins are cleared and the camera falls back to the
        // country bounds.
        if (!settingBundleNPoints()) {

            clearPins();
            showDefaultMap();
        }
    }

    /**
     * The country bounds come from the first courier account's country code and are cached in
     * defaultBounds. Later calls animate straight to them with zero padding.
     */
    private void showDefaultMap() {

        if (defaultBounds == null) {

            AUserDetail userInfo = StaticContext.getLoggedInUserDetail();
            if (userInfo != null) {
                ACourierAccount account = userInfo.courierAccounts.get(0);

                GoogleGeoServices service = new GoogleGeoServices(getActivity(),
                        getString(R.string.google_api_server_key));

                // The lookup is asynchronous. The bounds are stored and the camera animates only
                // when onLocationFound is called back.
                service.getCountryCodeBounds(account.countryCode, new GoogleGeoServices.GeoServicesCountryCodeListener() {
                    @Override
                    public void onLocationFound(LatLngBounds bounds) {
                        defaultBounds = bounds;
                        animateToBounds(bounds, 0);
                    }
                });
            }
        } else {
            animateToBounds(defaultBounds, 0);
        }
    }

    /**
     * Returns true once a background draw has started. For example, 0 bundles and 2 points passes
     * the check, while two empty lists returns false and starts nothing.
     */
    private boolean settingBundleNPoints() {

        boolean status = false;

        if (((bundles != null) && (bundles.size() > 0)) ||
                ((points != null) && (points.size() > 0))) {

            // The pins are calculated off the main thread. Every map call is then posted back
            // through the map view.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    calculateNDrawBundleNPoints();
                }
            }).start();

            status = true;
        }

        return status;
    }

    private void clearPins() {

        // Posting to the map fragment's view runs the clear on the main thread. Runnables posted
        // later run after it, so a redraw clears before adding markers.
        mapFragment.getView().post(new Runnable() {
            @Override
            public void run() {

                try {
                    mMap.clear();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + " At ClearPins() of JobMapFragment");
                }
            }
        });
    }

    /**
     * Synchronized on the fragment, so two background redraws compute one after the other. Their
     * posted map changes run on the main thread in posting order.
     */
    private synchronized void calculateNDrawBundleNPoints() {
        try {

            // Fresh id maps and a fresh bounds builder mean stale marker ids and old coordinates
            // are dropped before the map is cleared.
            bundleMarkers = new HashMap<>();
            pointMarkers = new HashMap<>();

            locBuilder = new LatLngBounds.Builder();
            clearPins();

            try {
                // The thread pauses 200 ms after posting the clear and before computing
                // annotations. An interrupt is only logged, and the draw continues.
                Thread.sleep(200);

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage() + "At calculateNDrawPinPoints(...) of JobMapFragment");
            }

            ABundle bundle;
            APoint point;

            ArrayList<BundleCircleAnnotation> circles = new ArrayList<>();
            ArrayList<PointCircleAnnotation> circleWLines = new ArrayList<>();

            long beginTime = Calendar.getInstance().getTimeInMillis();
            // One cream colour is used for both bundle and point circles. Only the connecting
            // lines differ, in black.
            int circleColor = getResources().getColor(R.color.ts_cream);

            for (int i = 0; i < bundles.size(); i++) {

                bundle = bundles.get(i);
                // Bundles without points and the selected bundle get no circle, so their positions
                // in bundles are absent from bundleMarkers.
                if (!bundle.points.isEmpty() && !bundle.equals(selectedBundle)) {

                    // Its own position i is passed in, and the click listener later reads
                    // getIndex() as a position in bundles.
                    BundleCircleAnnotation currCicle = new BundleCircleAnnotation(bundle, i, circleColor);
                    locBuilder.include(currCicle.coordinate);
                    circles.add(currCicle);
                }
            }

            // Every point is included in the camera bounds in list order, which is also the order
            // of the connecting lines.
            for(int i = 0; i < points.size(); i++) {

                point = points.get(i);
                PointCircleAnnotation currCicle = new PointCircleAnnotation(getContext(), point, i, circleColor);
                locBuilder.include(currCicle.coordinate);
                circleWLines.add(currCicle);
            }

            Log.e(TAG, "Pin Calculation Time ==>> " + (Calendar.getInstance().getTimeInMillis() - beginTime));

            // The camera fit is posted before the markers, so it uses the bounds from this pass
            // plus the location read on the main thread.
            mapFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    animateToBounds(getLocation());
                }
            });

            beginTime = Calendar.getInstance().getTimeInMillis();

            for(BundleCircleAnnotation circle : circles) {
                drawCircle(circle);
            }

            PointCircleAnnotation lastCircle = null;
            PointCircleAnnotation currCircle;
            PolyLineMarker lineMarker;
            int lineColor = Color.BLACK;

            // Each point after the first gets a line from the previous point. For example, three
            // points give three markers and two lines, 0 to 1 and 1 to 2.
            for(int i = 0; i < circleWLines.size(); i++){
                currCircle = circleWLines.get(i);
                lineMarker = null;

                if (lastCircle != null) {
                    lineMarker = new PolyLineMarker(lastCircle.coordinate, currCircle.coordinate, lineColor);
                }

                drawLineCircle(currCircle, lineMarker);
                lastCircle = currCircle;
            }

            Log.e(TAG, "Pin Draw Job Assignment Time ==>> " + (Calendar.getInstance().getTimeInMillis() - beginTime));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At calculateNDrawPinPoints(...) of JobMapFragment");
        }
    }

    /**
     * The marker is added on the main thread, and its map-generated id is recorded so a later
     * info-window click or render can find the point.
     */
    private void drawLineCircle(final PointCircleAnnotation currCircle, final PolyLineMarker lineMarker) {

        mapFragment.getView().post(new Runnable() {
            @Override
            public void run() {

                try {
                    Marker uiMarker = mMap.addMarker(currCircle.getMarker());
                    pointMarkers.put(uiMarker.getId(), currCircle.getIndex());

                    if (lineMarker != null) {
                        // The line is added with the marker that ends it, so the first point is
                        // drawn alone.
                        mMap.addPolyline(lineMarker.getLine());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage() + " " +
                            e.getClass().getName() + " At drawJob(...) of JobMapFragment");
                }
            }
        });
    }

    /**
     * Records the new marker's id against its bundle position. The bundle click listener depends
     * on this entry to tell a bundle marker from a point marker.
     */
    private void drawCircle(final BundleCircleAnnotation circle) {

        mapFragment.getView().post(new Runnable() {
            @Override
            public void run() {

                Marker uiMarker = mMap.addMarker(circle.getMarker());
                bundleMarkers.put(uiMarker.getId(), circle.getIndex());
            }
        });
    }

    /**
     * Prefers the map's my-location fix when that layer is on. It falls back to the
     * LocationManager's last known fix, and either can be null.
     */
    private Location getLocation() {

        Location currentLoc = null;

        try {
            if (mMap.isMyLocationEnabled()) {
                currentLoc = mMap.getMyLocation();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "At getLocation() of JobMapFragment");

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "At getLocation() of JobMapFragment");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + "At getLocation() of JobMapFragment");
        }

        // A null result from the map, including after a caught exception, moves on to the system's
        // last known location.
        if (currentLoc == null) {
            currentLoc = getCurrentLocation();
        }

        return currentLoc;
    }

    /**
     * Also called for each fused location update about every few seconds, so the camera keeps
     * re-fitting all pins plus the newest location.
     */
    private void  animateToBounds(Location currentLoc) {

        try {
            // build() throws IllegalStateException when no coordinate was included. A locBuilder
            // that is still null, before any draw, throws a NullPointerException. Both cases end
            // in showDefaultMap.
            LatLngBounds bounds = locBuilder.build();

            if (currentLoc != null) {
                // including() returns widened bounds, so a courier outside the pin area is still
                // in view.
                bounds = bounds.including(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()));
            }

            // The 100-pixel padding keeps edge pins off the screen border.
            animateToBounds(bounds, 100);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At animateToBounds(...) of JobMapFragment Class");
            showDefaultMap();

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At animateToBounds(...) of JobMapFragment Class");
            showDefaultMap();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At animateToBounds(...) of JobMapFragment Class");
            showDefaultMap();
        }
    }

    /**
     * Skipped when the fragment is not visible. Otherwise the camera move is posted to run on the
     * main thread through the map view.
     */
    private void animateToBounds(final LatLngBounds bounds, final int padding) {

        if(isVisible()) {
            mapFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }
    }

    private Location getCurrentLocation() {

        Location location = null;

        if (getActivity() != null) {

            // getBestProvider with enabledOnly true returns null when no provider is enabled, and
            // the method then returns null.
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Creating a criteria object to retrieve provider
            Criteria criteria = new Criteria();

            // Getting the name of the best provider
            String provider = locationManager.getBestProvider(criteria, true);

            // Getting Current Location
            if (provider != null) {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                }
                // Returns the provider's cached last fix, which can be null if it has none.
                location = locationManager.getLastKnownLocation(provider);
            }
        }

        return location;
    }

    /**
     * Only stores the bundle. The next redraw decides which circle is skipped.
     */
    public void setSelectedBundle(ABundle selectedBundle) {
        this.selectedBundle = selectedBundle;
    }

    /**
     * Location tracking and the child map are torn down only if a map was obtained. The fragment
     * always removes itself from its parent fragment, so it must be nested inside one.
     */
    public void removeMap() {

        Log.i(TAG, "!!!!!!Removing mMap ==>>> " + mMap);

        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
            stopLocationTracking();
            getChildFragmentManager().beginTransaction().remove(mapFragment).commit();

            mMap = null;
        }

        getParentFragment().getChildFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Showing the fragment triggers onHiddenChanged(false), which restarts tracking and redraws.
     * The listener is not restored here.
     */
    public void show() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
        }
    }

    public void hide() {
        // The listener is cleared before hiding, so point clicks are not reported until
        // setListener is called again.
        setListener(null);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Location Update Connection Failed With Reason : " + result.toString());
    }

    /**
     * Periodic updates can only be requested on a connected client, so they start here rather than
     * in startLocationTracking.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        startPeriodicUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onLocationChanged(Location location) {

        Log.d(TAG, "Location Changed ===>> " + location.getLongitude() + " Latitude " + location.getLatitude());
        // Each fix re-fits the camera to the current pins and that location.
        animateToBounds(location);
    }

    /**
     * Binds one point into the info-window card. The stops and tasks rows are included layouts
     * that share icon, title and value ids, so each row is searched within its own view.
     */
    public static class MapWindowViewHolder extends RecyclerView.ViewHolder {

        TextView quickReference;
        TextView startTime;
        TextView startAddress;

        TextView stops;
        TextView tasks;

        public MapWindowViewHolder(View itemView) {
            super(itemView);

            quickReference = (TextView) itemView.findViewById(R.id.quick_ref);
            startTime = (TextView) itemView.findViewById(R.id.start_time);
            startAddress = (TextView) itemView.findViewById(R.id.start_address);

            // Only the stops row gets an icon set here.
            View stopsView = itemView.findViewById(R.id.stops);
            ImageView stopsIcn = (ImageView) stopsView.findViewById(R.id.icon);
            TextView stopsTitle = (TextView) stopsView.findViewById(R.id.title);

            stops = (TextView) stopsView.findViewById(R.id.value);

            stopsIcn.setImageResource(R.drawable.ic_attr_pin);
            stopsTitle.setText(R.string.stop);


            View tasksView = itemView.findViewById(R.id.tasks);
            ImageView tasksIcn = (ImageView) tasksView.findViewById(R.id.icon);
            TextView tasksTitle = (TextView) tasksView.findViewById(R.id.title);

            tasks = (TextView) tasksView.findViewById(R.id.value);

            tasksTitle.setText(R.string.task_at_stop);
        }

        public void bindContent(Context context, int position, ABundle bundle, APoint point) {

            quickReference.setText(bundle.quickReferenceId);

            startTime.setText(point.getStartTime());
            startAddress.setText(point.point.getFormattedAddress());

            // Shows the point's position against the bundle's point count. For example, position 0
            // of a 3-point bundle reads "1 of 3".
            stops.setText((position + 1) + " " + context.getString(R.string.of) + " " + bundle.points.size());
            // The tasks row shows the number of task ids at this stop.
            tasks.setText(String.valueOf(point.taskIds.size()));
        }

    }

    /**
     * Implemented by the host to receive info-window clicks on point markers, together with the
     * selected bundle.
     */
    public interface TSMapFragmentListener {
        void onPointSelected(ABundle bundle, APoint point);
    }
}
