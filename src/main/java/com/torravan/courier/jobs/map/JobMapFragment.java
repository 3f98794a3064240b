/*
 * Shows a courier's jobs on a Google map inside a fragment, with pickup and drop-off pins, lines
 * joining complete pairs, and optional camera following of the device's location. Resuming or
 * unhiding runs onSupportMapResumeOperation, which adds the child map fragment if needed and then
 * calls showJobs. showJobs obtains the map through setUpMapInstance and starts a worker thread in
 * calculateNDrawPinPoints, which builds the camera bounds and posts every map change to the map
 * view's UI queue. jobMarkers links each drawn marker to its job index, so info-window clicks
 * reach the host listener. The lock-camera button connects a GoogleApiClient whose fused updates
 * keep refitting the camera, and pausing or hiding stops both the location updates and the
 * connectivity callbacks.
 */
package com.torravan.courier.jobs.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.torravan.common.context.StaticContext;
import com.torravan.common.crypto.SupportMapFragmentX;
import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.model.job.ACourierAccount;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.spot.AJobSpotBasic;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.model.job.spot.iJobSpotVisitor;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.GooglePlayServices;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.GoogleGeoServices;
import com.torravan.courier.R;
import com.torravan.courier.jobs.map.model.Annotation;
import com.torravan.courier.jobs.map.model.PinAnnotationMarker;
import com.torravan.courier.jobs.map.model.PolyLineMarker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class JobMapFragment extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks,
												   GoogleApiClient.OnConnectionFailedListener,
												   NetConnectivityManager.NetConnectivityListener
{
	/**
	 * Tag under which the child map fragment is added, so that onCreateView can find a map
	 * fragment the child fragment manager restored and reuse it instead of adding a second one.
	 */
	private static final String MAP_FRAGMENT_TAG = "map_fragment_tag";
	
	public static final String TAG = "ash_map";
	
	private SegmentedButton segmentBtn;
	
	private ImageButton settings;
	private ImageButton sync;
	
	private ImageButton lockCameraBtn;
	private ImageButton resetCameraBtn;
	
	private GoogleMap mMap;
	private SupportMapFragmentX mapFragment;
	
	private JobMapFragmentStateListener stateListener;
	
	/**
	 * Country bounds fetched once for the logged-in courier's account and cached, so later
	 * fallbacks to the default map skip the geo service lookup.
	 */
	private LatLngBounds defaultBounds;
	
	private RelativeLayout connLayout;
	
	/**
	 * Built in initializeListeners, but attached to the map only once mMap is obtained in
	 * setUpMapInstance.
	 */
	private GoogleMap.OnInfoWindowClickListener pinClickListener;
	
	//Location Variables
    public static final int UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    /**
     * The fused provider may deliver updates every 1000 ms even though 3000 ms is requested, so
     * onLocationChanged can fire up to three times per requested interval.
     */
    public static final int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;
    
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    
    //Map Objects
    private PinAnnotationMarker pickupMarker = null;
    /**
     * Together with pickupMarker, a field rather than a local because the visitor callbacks in
     * calculateNDrawPinPoints assign it; both are reset before each job is visited.
     */
    private PinAnnotationMarker dropoffMarker = null;
    
    //Job Objects 
    private ArrayList<AJobResponse> jobs = null;
    
    /**
     * Identifies which caller owns the current map content. requestMapUpdate ignores objects that
     * don't equal it, and after hide sets it to null no update matches, by the equals contract.
     */
    private Object requestObject = null;
    
    /**
     * Bounds from the last pin calculation, null until one has finished its loop;
     * animateToBounds(Location) then falls back to the default map.
     */
    private LatLngBounds.Builder locBuilder;
    /**
     * Maps a Marker id to the index of its job in jobs. It is recreated on every pin calculation
     * and filled on the UI thread as markers are added.
     */
    private HashMap<String, Integer> jobMarkers = null;
    
    private JobMapFragmentListener listener = null;
    
	/**
	 * Returns an empty string when there is no listener or it gives null, so addButtons and
	 * setText never receive null.
	 */
	private String getTitle()
	{
		String title = null;
		if(listener != null)
			title = listener.getRequestScreenTitle(getActivity());
		
		return ((title != null) ? title : new String());
	}
	
	public void setListener(JobMapFragmentListener jobMapFragmentListener)
	{
		this.listener = jobMapFragmentListener;
	}
	/**
	 * @param stateListener the stateListener to set
	 */
	public void setStateListener(JobMapFragmentStateListener stateListener)
	{
		this.stateListener = stateListener;
	}
	
	/**
	 * @param requestObject the requestObject to set
	 */
	public void setRequestObject(Object requestObject)
	{
		this.requestObject = requestObject;
	}
	
    /**
     * Views, listeners and the location client are set up each time the view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View rootView = inflater.inflate(R.layout.job_map_view, container, false);
    		segmentBtn = (SegmentedButton) rootView.findViewById(R.id.segmented);
    		
    		settings = (ImageButton) rootView.findViewById(R.id.settings);
    		
    		lockCameraBtn = (ImageButton) rootView.findViewById(R.id.lock_camera_btn);
    		resetCameraBtn = (ImageButton) rootView.findViewById(R.id.reset_camera_btn);
    		
    		sync = (ImageButton) rootView.findViewById(R.id.sync);
    		
    		connLayout = (RelativeLayout) rootView.findViewById(R.id.internet_info);
    		
    		// Finds a map fragment that survived re-creation; when none exists,
    		// onSupportMapResumeOperation adds one later.
    		mapFragment = (SupportMapFragmentX) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
    		
    		Log.i(TAG, "map Fragment ==>> "+mapFragment);
    		
    		setupUIComponents();
    		initializeListeners();
    		
    		// Only builds the request and the client; the client is connected later, when the
    		// lock-camera button calls startLocationTracking.
    		initializeLocationUpdates();
    		
    	return rootView;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
    	super.onHiddenChanged(hidden);
    	
    	Log.d(TAG, "onHiddenChanged called with status = "+hidden);
    	// Hiding turns off the my-location layer, disconnects the location client and drops
    	// connectivity callbacks; showing again takes the same path as onResume.
    	if(hidden)
    	{
	    	if(mMap != null)
	    		mMap.setMyLocationEnabled(false);
	    	
	    	stopLocationTracking();
	    	
	    	NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    	}
    	else
    	{
    		onSupportMapResumeOperation();
    	}
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	Log.d(TAG, "Map OnResume Fragment Called ===>>> ");
    	
    	onSupportMapResumeOperation();
    }
    
    @Override
    public void onPause()
    {
    	// Mirrors the hidden branch of onHiddenChanged, but leaves the my-location layer as it is.
    	stopLocationTracking();
    	
    	NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    	
    	super.onPause();
    }
    
    /**
     * A new map fragment is added to R.id.map_layout, and onResumeOperation is deferred until its
     * onActivityCreated callback, so getMapAsync runs on an attached fragment. An existing
     * fragment proceeds at once.
     */
    private void onSupportMapResumeOperation()
    {
    	if(mapFragment == null)
    	{
    		mapFragment = new SupportMapFragmentX();
        	mapFragment.setListener(new SupportMapFragmentX.SupportMapFragmentListener()
			{
				
				@Override
				public void onActivityCreated(Bundle savedInstanceState)
				{
					// Map is set up, let's proceed
					onResumeOperation();
				}
			});
        	
        	getChildFragmentManager().beginTransaction()
    		.add(R.id.map_layout, mapFragment, MAP_FRAGMENT_TAG).commit();
    	}
    	else
    	{
    		onResumeOperation();
    	}
    }
    
    private void onResumeOperation()
    {
    	// isVisible is false while the fragment is hidden or not added, so a hidden map neither
    	// registers for connectivity nor redraws.
    	if(isVisible())
    	{
	    	updateUIComponents();
	    	
	    	// The lock is cleared because pause or hide disconnected the location client, so no
	    	// updates are flowing when the fragment comes back.
	    	lockCameraBtn.setSelected(false);
	    	
	    	// When the manager reports with isRegistrationCall true, onNetConnected only hides the
	    	// offline banner and leaves the drawing to the showJobs call below.
	    	NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
	    	
	    	// Passing true offers the location-disabled dialog on resume only; requestMapUpdate
	    	// and reconnects pass false.
	    	showJobs(true, jobs);
    	}
    }
    
    private void initializeLocationUpdates()
    {
        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Set the update interval to 3 seconds
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        
        // The client's callbacks go to onConnected, which starts the fused updates, and to
        // onConnectionFailed, which only logs.
        mLocationClient = new GoogleApiClient.Builder(getActivity())
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    }
    
	/**
	 * Fused updates are removed only while the client is connected, and then the client is
	 * disconnected whatever its state.
	 */
	private void stopLocationTracking()
	{
		if(mLocationClient.isConnected())
		{
			stopPeriodicUpdates();
		}        
        mLocationClient.disconnect();
	}
	
	/**
	 * On a connected client the updates are requested at once; otherwise connect() is called and
	 * onConnected issues the request when the connection completes.
	 */
	private void startLocationTracking()
	{
		if(mLocationClient.isConnected())
			startPeriodicUpdates();
		else
			mLocationClient.connect();
	}
	
	  /**
     * In response to a request to start updates, send a request
     * to Location Services
     */
    private void startPeriodicUpdates()
    {
    	Log.d(TAG, "Starting periodic location updates!!! "+GooglePlayServices.checkPlayServices(getActivity()));
    	
    	// Updates are requested only when checkPlayServices approves; otherwise this call does
    	// nothing.
    	if(GooglePlayServices.checkPlayServices(getActivity()))
    	{
	    	PendingResult<Status> result =
	        LocationServices.FusedLocationApi
	        .requestLocationUpdates(mLocationClient, mLocationRequest, this);
	    	Log.i(TAG, "Is periodic location Started => "+result);
    	}
    }
    
    /**
     * In response to a request to stop updates, send a request to
     * Location Services
     */
    private void stopPeriodicUpdates()
    {
    	Log.d(TAG, "Stopping periodic location updates!!!");
    	
    	if(GooglePlayServices.checkPlayServices(getActivity()))
    	{
    		if(mLocationClient.isConnected())
    		{
	    		// Stop Updates
	    		PendingResult<Status> result = LocationServices.FusedLocationApi
	            .removeLocationUpdates(mLocationClient, this);
	    		
        		Log.i(TAG, "Is periodic location Stopped => "+result);
    		}
    	}
    }
    
	/**
	 * Index 0 is the request screen title and index 1 is the map; index 1 is pushed because this
	 * fragment is the map view.
	 */
	private void setupUIComponents()
	{
		segmentBtn.clearButtons();
		segmentBtn.addButtons(getTitle(), getString(R.string.map));
		segmentBtn.setPushedButtonIndex(1);
		segmentBtn.setVisibility(View.VISIBLE);
		
		if (listener != null)
			listener.configureLeftRightButton(false, settings, sync);
	}
	
	private void updateUIComponents()
	{
		updateUIComponents(false);
	}
	
	/**
	 * The title segment is taken as the first child of the segmented button, matching the order
	 * addButtons used in setupUIComponents. Both side buttons are hidden first so that the
	 * listener can re-show only the ones it configures.
	 */
	public void updateUIComponents(boolean isExternalRequest)
	{
		Button btn = (Button) segmentBtn.getChildAt(0);
		btn.setText(getTitle());
		
		settings.setVisibility(View.INVISIBLE);
		sync.setVisibility(View.INVISIBLE);
		
		if (listener != null)
			listener.configureLeftRightButton(isExternalRequest,
					settings, sync);
	}


	private void initializeListeners()
	{
		settings.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            if (listener != null)
					listener.onLeftButtonClick(JobMapFragment.this);
	        }
	    });
		
		sync.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            if (listener != null)
					listener.onRightButtonClick(JobMapFragment.this);
	        }
	    });
		
		//Configure Segmented Button
		segmentBtn.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton()
		{
			@Override
			public void onClick(int index)
			{
				switch (index)
				{
					// Tapping the title segment hides the map and re-pushes the map segment, so
					// the control shows index 1 when the fragment is shown again.
					case 0: //Hide Layout
						hide();
						segmentBtn.setPushedButtonIndex(1);
						break;
	
					default:
						break;
				}
			}
		});
		
		//Lock Camera Btn
		lockCameraBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// True when the lock is currently off, meaning this tap turns it on.
				boolean status = false;
				if(!lockCameraBtn.isSelected())
				{
					status = true;
				}
				Log.d(TAG, "Status ==>> "+status);
				
				if(status)
				{
					// Without location services the dialog offers the system settings and the
					// button stays unselected, so the next tap tries again.
					if(!Utils.isLocationEnabled(getActivity()))
						locationEnableAlert();
					else
					{
						// Starting Location Updates
						 // Connect the client.
						startLocationTracking();
						
						lockCameraBtn.setSelected(true);
					}
				}
				else
				{
					// Stopping Periodic Updates
					stopPeriodicUpdates();
				
					lockCameraBtn.setSelected(false);
				}
			}
		});
		
		resetCameraBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Fits the job bounds plus the current location once, without changing the lock
				// state.
				animateToBounds(getLocation());
			}
		});
		
		pinClickListener = new GoogleMap.OnInfoWindowClickListener()
		{
			@Override
			public void onInfoWindowClick(Marker marker)
			{
		    	try
		    	{
				    // An id missing from jobMarkers gives null, and unboxing it throws the
				    // NullPointerException caught below, so such a click is only logged.
				    int pos = jobMarkers.get(marker.getId());
				    
				    if(pos >= 0)
				    {
				    	if(listener != null)
				    		listener.onDetailButtonClick(JobMapFragment.this, pos);
				    }
		    	}
		    	catch(NullPointerException nep)
		    	{
		    		nep.printStackTrace();
		    		Log.e(nep.getMessage()+" at onInfoWindowClick(...) of "
		    				+getClass().getSimpleName());
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		Log.e(e.getMessage()+" at onInfoWindowClick(...) of "
		    				+getClass().getSimpleName());
		    	}
			}
		};
	}
	
	/**
	 * Wraps a single job in a new list, so one job and many jobs go through the same drawing path.
	 */
	public void setJob(AJobResponse job)
	{
		jobs = new ArrayList<AJobResponse>();
		jobs.add(job);
	}
	
	public void setJobs(ArrayList<AJobResponse> jobs)
	{
		this.jobs = jobs;
	}
	
	/**
	 * Only the caller whose object equals requestObject may replace and redraw the jobs; object
	 * must be non-null, or the equals call throws.
	 */
	public void requestMapUpdate(Object object, ArrayList<AJobResponse> jobs)
	{
		if(object.equals(requestObject))
		{
			setJobs(jobs);
			showJobs(false, jobs);
		}
	}

	/**
	 * setUpMapInstance runs the callback at once when mMap is cached, and otherwise after
	 * getMapAsync delivers the map.
	 */
	private synchronized void showJobs(final boolean showNetworkAlert, final ArrayList<AJobResponse> jobs)
	{
		Log.d(TAG, "Map Instance ==>>> "+mMap);
		setUpMapInstance(getActivity(), new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				try
				{
					// Locks on the list being drawn, or on the fragment when the list is null,
					// because synchronizing on null would throw.
					synchronized((jobs != null) ? jobs : JobMapFragment.this)
					{
						setUpJobs(jobs);
						
						if(showNetworkAlert)
						{
							if(!Utils.isLocationEnabled(getActivity()))
								locationEnableAlert();
						}
					}
				}
		    	catch(NullPointerException e)
				{
		    		e.printStackTrace();
		    		Log.e(e.getMessage()+" At ShowJobs(...) of JobMapFragment");
				}
			}
		});
	}
	
	private void locationEnableAlert()
	{
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.loc_disabled_alert_title))
		.setMessage(getString(R.string.loc_disabled_map_alert_msg))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).show();
	}
	
	/**
	 * Returns true when mMap is cached or getMapAsync was requested, in which case the callback
	 * runs later, after mMap is cached and the info-window listener is attached. It returns false
	 * only when an exception occurred, for example with mapFragment null, and then alerts the
	 * user.
	 */
	private boolean setUpMapInstance(FragmentActivity activity, final OnMapReadyCallback callback)
	{
		boolean isSucceeded = ((mMap != null) ? true : false);
		
		try
		{
			if(isSucceeded)
			{
				if (callback != null)
					callback.onMapReady(mMap);
			}
			else
			{
				mapFragment.getMapAsync(new OnMapReadyCallback()
				{
					@Override
					public void onMapReady(GoogleMap googleMap)
					{
						mMap = googleMap;
						
						mMap.setOnInfoWindowClickListener(pinClickListener);
						
						if (callback != null)
							callback.onMapReady(googleMap);
					}
				});
				
				isSucceeded = true;
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage() + "At setUpMapInstance(...) of JobMapFragment");
		}
		
		if(!isSucceeded)
			Utils.alert(activity, "Sorry!! Unable to load map. Please try again");
		
		return isSucceeded;
	}

	private void setUpJobs(ArrayList<AJobResponse> jobs)
	{
		// Turns on the my-location layer before drawing, which lets getLocation read the map's own
		// position. With a null or empty list the map is cleared and moved to the default bounds.
		mMap.setMyLocationEnabled(true);
		
		if(!settingPinPoints(jobs))
		{
			clearPins();
			showDefaultMap();
		}
	}
	
	/**
	 * The first call asks the geo service for the bounds of the first courier account's country
	 * code and animates to them with padding 0 when they arrive; later calls reuse defaultBounds.
	 * With no logged-in user nothing moves.
	 */
	private void showDefaultMap()
	{
		//Get Default Location For Current Customer and move to it
		
		if(defaultBounds == null)
		{
			AUserDetail userInfo = StaticContext.getLoggedInUserDetail();
			if(userInfo != null)
			{
				// Using Courier Account Country Code
				ACourierAccount account = userInfo.courierAccounts.get(0);
				
				GoogleGeoServices service = new GoogleGeoServices(getActivity(), getString(R.string.google_api_server_key));
				service.getCountryCodeBounds(account.countryCode, new GoogleGeoServices.GeoServicesCountryCodeListener()
				{
					@Override
					public void onLocationFound(LatLngBounds bounds)
					{
						defaultBounds = bounds;
						animateToBounds(bounds, 0);
					}
				});
			}
		}
		else
		{
			animateToBounds(defaultBounds, 0);
		}
	}
	
	/**
	 * Returns true as soon as a worker thread starts for a non-empty list; the drawing finishes
	 * asynchronously.
	 */
	private boolean settingPinPoints(final ArrayList<AJobResponse> jobs)
	{
		boolean status = false;
		
		if(jobs != null && jobs.size() > 0)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					calculateNDrawPinPoints(jobs);
				}
			}).start();
			status = true;
		}
		
		return status;
	}
	
	private void clearPins()
	{
		// Map changes must run on the UI thread, so the clear is posted to the map view;
		// calculateNDrawPinPoints calls this from its worker thread.
		mapFragment.getView().post(new Runnable()
		{	
			@Override
			public void run()
			{
				try
				{
					mMap.clear();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage()+" At ClearPins() of JobMapFragment");
				}
			}
		});
	}
	
	/**
	 * Runs on a worker thread. Being synchronized on the fragment, a second redraw waits until
	 * this one has posted all its changes, so each batch's clear follows the previous batch's
	 * draws in the view's queue.
	 */
	private synchronized void calculateNDrawPinPoints(final ArrayList<AJobResponse> jobs)
	{
		try
		{
			// A fresh map replaces the old one before new markers are posted, so ids from the
			// previous batch no longer resolve.
			jobMarkers = new HashMap<String, Integer>();
			
			final LatLngBounds.Builder builder = new LatLngBounds.Builder(); // Rebuilding location Builder
			
			clearPins();
			
			try
			{
				// The worker pauses 200 ms after posting the clear; an interrupt is only logged,
				// and the calculation continues.
				Thread.sleep(200);
			}
	    	catch(InterruptedException e)
			{
	    		e.printStackTrace();
	    		Log.e(TAG, e.getMessage()+"At calculateNDrawPinPoints(...) of JobMapFragment");
			}
			
			ArrayList<PinAnnotationMarker> lineMarkers = new ArrayList<PinAnnotationMarker>(); 
			ArrayList<PinAnnotationMarker> markers = new ArrayList<PinAnnotationMarker>(); 
			
			long beginTime = Calendar.getInstance().getTimeInMillis();
			
			// A pin is made only for spots that visit as AJobSpotDetail, and AJobSpotBasic spots
			// are skipped, so a job yields zero, one or two pins, each tagged with its job index
			// i.
			for(int i = 0; i < jobs.size(); i++)
			{
				final AJobResponse job = jobs.get(i);
				final int index = i;
				
				// Markers belong to the current job only
				pickupMarker = null;
				dropoffMarker = null;
				
				//Pick Up Spot
				job.pickup.iJobSpotVisit(new iJobSpotVisitor()
				{
					@Override
					public void visit(AJobSpotBasic jobSpot) {}
					
					@Override
					public void visit(AJobSpotDetail jobSpot)
					{
						pickupMarker = new PinAnnotationMarker(jobSpot, index, Annotation.pointType.pointTypePickup);
						builder.include(pickupMarker.coordinate);
					}
				});
				
				//Drop Off Spot
				if(!job.lastDropOff.isEmpty())
				{
					job.lastDropOff.dropOff.iJobSpotVisit(new iJobSpotVisitor()
					{
						
						@Override
						public void visit(AJobSpotBasic jobSpot) {}
						
						@Override
						public void visit(AJobSpotDetail jobSpot)
						{
							dropoffMarker = new PinAnnotationMarker(jobSpot, index, Annotation.pointType.pointTypeDropOff);
							builder.include(dropoffMarker.coordinate);
						}
					});
				}
				
				// Jobs with both pins go into lineMarkers as consecutive pairs: two complete jobs
				// give [p0, d0, p1, d1], which the drawing loop reads in steps of two. Jobs with
				// one pin go into markers and get no line.
				if ((pickupMarker != null) && (dropoffMarker != null))
				{
					lineMarkers.add(pickupMarker);
					lineMarkers.add(dropoffMarker);
				}
				else
				{
					if(pickupMarker != null)
						markers.add(pickupMarker);
					if(dropoffMarker != null)
						markers.add(dropoffMarker);
				}
			}
			// The builder is published only after every pin is included. If none was included,
			// build() throws IllegalStateException in animateToBounds, which then shows the
			// default map.
			locBuilder = builder;
			Log.e(TAG, "Pin Calculation Time ==>> "+((Calendar.getInstance().getTimeInMillis()) - beginTime));
			
			// The camera move is posted before the marker posts, so it runs first in the view's
			// queue.
			mapFragment.getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					animateToBounds(getLocation());
				}
			});
			
			beginTime = Calendar.getInstance().getTimeInMillis();
			
			//Drawing Markers
			for(int i = 0; i < lineMarkers.size(); i += 2)
			{
				PinAnnotationMarker pickupMarker = lineMarkers.get(i);
				PinAnnotationMarker dropoffMarker = lineMarkers.get(i+1);
				
				PolyLineMarker lineMarker = new PolyLineMarker(pickupMarker.coordinate, 
															   dropoffMarker.coordinate,
					Color.BLACK);
				
				drawLineMarker(pickupMarker, dropoffMarker, lineMarker);
			}
			
			for(int i = 0; i < markers.size(); i++)
			{
				PinAnnotationMarker marker = markers.get(i);
				drawMarker(marker);
			}
			
			Log.e(TAG, "Pin Draw Job Assignment Time ==>> "+((Calendar.getInstance().getTimeInMillis()) - beginTime));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage()+" At calculateNDrawPinPoints(...) of JobMapFragment");
		}
	}
	
	/**
	 * Adds both markers, records their job indices and draws the connecting line, all on the UI
	 * thread.
	 */
	private void drawLineMarker(final PinAnnotationMarker pickupMarker,
								final PinAnnotationMarker dropoffMarker, final PolyLineMarker lineMarker)
	{
		mapFragment.getView().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					//Add Pickup Marker
					Marker srcMarker = mMap.addMarker(pickupMarker.getMarker());
					// Add DropOff Marker
					Marker dstMarker = mMap.addMarker(dropoffMarker.getMarker());
					
					jobMarkers.put(srcMarker.getId(), pickupMarker.getJobIndex());
					jobMarkers.put(dstMarker.getId(), dropoffMarker.getJobIndex());
					
					//draw the markers line
					mMap.addPolyline(lineMarker.getLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage()+" "+e.getClass().getName()+" At drawJob(...) of JobMapFragment");
				}
			}
		});
	}
	
	private void drawMarker(final PinAnnotationMarker marker)
	{
		mapFragment.getView().post(new Runnable()
		{
			@Override
			public void run()
			{
				Marker uiMarker = mMap.addMarker(marker.getMarker());
				jobMarkers.put(uiMarker.getId(), marker.getJobIndex());
			}
		});
	}
	
	/**
	 * Prefers the map's my-location fix and falls back to the LocationManager's last known fix
	 * when the layer is off, has no fix or throws; it may still return null.
	 */
	private Location getLocation()
	{
		Location currentLoc = null;
		try
		{
			if(mMap.isMyLocationEnabled())
				currentLoc = mMap.getMyLocation();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage() + "At getLocation() of JobMapFragment");
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage()+"At getLocation() of JobMapFragment");
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage()+"At getLocation() of JobMapFragment");
		}
		
		if(currentLoc == null)
			currentLoc = getCurrentLocation();
		
		return currentLoc;
	}
	
	/**
	 * Fits all pins plus the given position with 100 px padding. For example, pins in one city and
	 * a courier in another widen the box to cover both. Any failure, such as no pins calculated
	 * yet, moves to the default bounds instead.
	 */
	private void animateToBounds(Location currentLoc)
	{
		try
		{
			LatLngBounds bounds = locBuilder.build();
			
			if(currentLoc != null)
			{
				bounds = bounds.including(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()));
			}
			
			animateToBounds(bounds, 100);
		}
		catch(IllegalStateException e)
		{
	    	e.printStackTrace();
	    	Log.e(TAG, e.getMessage()+" At animateToBounds(...) of JobMapFragment Class");
	    	showDefaultMap();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage() + " At animateToBounds(...) of JobMapFragment Class");
			showDefaultMap();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage() + " At animateToBounds(...) of JobMapFragment Class");
			showDefaultMap();
		}
	}
	
	/**
	 * Skipped while the fragment isn't visible, so location updates don't move a hidden map;
	 * padding is in pixels.
	 */
	private void animateToBounds(final LatLngBounds bounds, final int padding)
	{
		if(isVisible())
		{
			mapFragment.getView().post(new Runnable()
			{
				@Override
				public void run()
				{
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					mMap.animateCamera(cu);
				}
			});
		}
	}
	
	/**
	 * Uses the best enabled provider under default criteria; returns null if the activity is
	 * detached, no provider is enabled or it has no fix.
	 */
	private Location getCurrentLocation()
	{
		Location location = null;
		if(getActivity() != null)
		{
			LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			
			Criteria criteria = new Criteria();
			String bestProvider = locManager.getBestProvider(criteria, true);
			
			//Location manager may return null if last location is not available
			if (bestProvider != null) // Found best provider
				location = locManager.getLastKnownLocation(bestProvider);
		}
		
		return location;
	}
	
	/**
	 * Stops location tracking, removes the child map fragment and clears mMap, so a later
	 * setUpMapInstance asks for a new map. This fragment is removed even when mMap was already
	 * null.
	 */
	public void removeMap()
	{
		Log.i(TAG, "!!!!!!Removing mMap ==>>> "+mMap);
		if(mMap != null)
		{
			mMap.setMyLocationEnabled(false);
			
			//Stop Location Updates
			stopLocationTracking();
			
			getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
			mMap = null;
		}
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
	
	/**
	 * The state listener is notified right after the transaction is committed, which runs
	 * asynchronously.
	 */
	public void show()
	{
		if(getActivity() != null)
			getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
		
		if(stateListener != null)
			stateListener.showingMap();
	}
	
	/**
	 * The listener and requestObject are cleared first, so the host gets no further callbacks and
	 * requestMapUpdate calls carrying the old object are ignored. The hide transaction then leads
	 * to onHiddenChanged(true), which stops tracking.
	 */
	public void hide()
	{
		this.setListener(null);
		this.setRequestObject(null);
		
		if(stateListener != null)
			stateListener.hidingMap();
		
		if(getActivity() != null)
			getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connResult)
	{
		Log.e(TAG, "Location Update Connection Failed With Reason : "+connResult.toString());
	}

	/**
	 * Reached after startLocationTracking called connect(), so the fused updates begin only once
	 * the client is connected.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		startPeriodicUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {}

	/**
	 * Each fused update refits the camera to the pins plus the new position, so while the lock is
	 * on the camera follows the courier.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		Log.d(TAG, "Location Changed ===>> "+location.getLongitude()+" Latitude "+location.getLatitude());
		animateToBounds(location);
	}

	/**
	 * connLayout is the offline banner, and its visibility changes are posted to the view so they
	 * run on the UI thread. A reconnect that isn't the registration call redraws the current jobs.
	 */
	@Override
	public void onNetConnected(boolean isRegistrationCall)
	{
		connLayout.post(new Runnable()
		{
			@Override
			public void run() {
				connLayout.setVisibility(View.GONE);
			}
		});
		
		if(!isRegistrationCall)
			showJobs(false, jobs);
	}

	@Override
	public void onNetDisconnected(boolean isRegistrationCall)
	{
		connLayout.post(new Runnable()
		{
			@Override
			public void run() {
				connLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Host callbacks fired by show and hide.
	 */
	public static interface JobMapFragmentStateListener
	{
		public void showingMap();
		public void hidingMap();
	}
	
	/**
	 * The host supplies the title segment and configures the side buttons; it receives their
	 * clicks and info-window clicks with the job index taken from jobMarkers.
	 */
	public static interface JobMapFragmentListener
	{
	    /**
	     * A function that provide request screen title for current request
	     * 
	     * @param context
	     * @return screen title
	     */
	    public String getRequestScreenTitle(Context context);

	    /**
	     * A function called when left button pushed
	     * 
	     * @param fragment
	     */
	    public void onLeftButtonClick(JobMapFragment fragment);

	    /**
	     * A function called when right button pushed
	     * 
	     * @param fragment
	     */
	    public void onRightButtonClick(JobMapFragment fragment);

	    /**
	     * A function called when detail button pushed
	     * 
	     * @param fragment
	     */
	    public void onDetailButtonClick(JobMapFragment fragment, int index);
	    
	    /**
	     * A function that configure left and right buttons for this fragment, if this fragment is external source
	     * 
	     * @param leftBtn
	     * @param rightBtn
	     */
	    public void configureLeftRightButton(boolean isExternalRequeust, ImageButton leftBtn, ImageButton rightBtn);
	}
}
