/*
 * Runs the courier app's main screen: a navigation drawer with a header showing the logged-in user
 * and the Bluetooth scanner's status, beside a content frame whose fragment changes with the
 * drawer choice. onCreate sets up the drawer, a SignalR hub connection and the Bluetooth service
 * manager, then shows the dashboard. Job list, remove and update pushes from the hub, and text
 * read from the scanner, are passed to JobContextManager as events. Bluetooth start-up goes
 * through validateBluetoothService, which may ask the system to enable Bluetooth using the request
 * state's ordinal as the request code; onActivityResult turns that code back into a state and
 * resumes the start. A static instance gives other code the live activity, while map, search and
 * job-detail fragments sit above the main content.
 */
package com.torravan.courier.home;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonPrimitive;
import com.torravan.common.bluetoothspp.BTDeviceInfo;
import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.common.bluetoothspp.ui.BluetoothSelectorDialog;
import com.torravan.common.constants.Constants;
import com.torravan.common.context.StaticContext;
import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.manager.FragmentActivityManager;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserTab;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.signalR.HubListeners;
import com.torravan.common.signalR.LightWeightReceiverHub;
import com.torravan.common.signalR.RUHub;
import com.torravan.common.signalR.SignalRManager;
import com.torravan.common.soundcloud.crop.Crop;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.about.AboutFragment;
import com.torravan.courier.checkinout.CheckInOutFragment;
import com.torravan.courier.context.DBContextManager;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.events.BtScannerJobsEvent;
import com.torravan.courier.context.events.RefreshJobsEvent;
import com.torravan.courier.context.events.SignalRJobsEvent;
import com.torravan.courier.feedback.FeedbackFragment;
import com.torravan.courier.jobs.adapter.SliderListAdapter;
import com.torravan.courier.jobs.completed.JobCompletedFragment;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.dashboard.EmptyDashboardFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;
import com.torravan.courier.jobs.map.JobMapFragment;
import com.torravan.courier.jobs.search.SearchDialogFragment;
import com.torravan.courier.push.PushIntentService;
import com.torravan.courier.tutorialvideo.VideoTutorialFragment;
import com.torravan.courier.update.profile.ProfileFragment;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends FragmentActivityManager implements SignalRManager.SignalRManagerListener, HubListeners.LightWeightReceiverHubListeners, BTServiceManager.BTConnectivityListener, BTServiceManager.BTServiceConnectionListener {

    /**
     * Each constant serves as a drawer menu identifier, and its toString() also serves as the
     * fragment manager tag. Lookups such as findFragmentByTag(DASHBOARD) only succeed because the
     * same string was used when the fragment was added.
     */
    public enum HomeFragmentTags{

        DASHBOARD,
        EMPTY_DASHBOARD,
        CHECK_IN_OUT,
        COMPLETED,
        ABOUT,
        FEEDBACK,
        SETTINGS,
        MAP,
        EXTRACT_DB,
        LOGOUT,
        SEARCH,
        JOB_DETAIL,
        TUTORIAL_VIDEO,
    }

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SliderListAdapter adapter;
    private View header;
    private ImageButton btReconnect;
    private ImageLoader imageLoader;
    /**
     * Set only by the restart callback, which has already reset SignalR and stopped the Bluetooth
     * service, so onDestroy skips that teardown when this is true.
     */
    private boolean isRestrartRequest;
    /**
     * Built once and reused on later COMPLETED selections, so its argument bundle is created only
     * the first time.
     */
    private JobCompletedFragment completedFragment;
    /**
     * Non-null while a map fragment exists for this screen; removeMapRequest clears it so the next
     * openMapRequest builds a new one.
     */
    private JobMapFragment mapFragment;
    /**
     * Receives activity results whose request code is not a Bluetooth request-state ordinal, such
     * as the camera request code 150 or the image picker started through Crop.
     */
    private AccountVerificationActivity.AccountVerificationActivityListener profileFieldListener;
    /**
     * Set only on a fresh create and cleared when the activity finishes from a restored state or
     * is destroyed. Callers of getInstance() must handle null.
     */
    private static HomeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the support fragment manager from
        // recreating saved fragments; a restored activity is finished straight away below in any
        // case.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Only a fresh start builds the screen. When the system restores this activity, it returns
        // RESULT_RESTART to its caller and finishes instead of reconnecting to SignalR and
        // Bluetooth.
        if (savedInstanceState == null) {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            setupSlider();
            setupSignalR();
            setupBluetoothService();
            setupFragment(HomeFragmentTags.DASHBOARD);
            // Set after all setup has run, so getInstance() returns null until the drawer,
            // connections and first fragment exist.
            instance = this;
        } else {
            Intent data = new Intent();
            data.putExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), Constants.RESULT_RESTART);
            setResult(RESULT_OK, data);
            finish();
            HomeActivity.instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushIntentService.clearNotifcations(this);
        // REQUEST_AUTO_ENABLE_BT never shows the system enable prompt, so resuming with Bluetooth
        // off does not open a dialog each time; when Bluetooth is on, this tries to reconnect the
        // stored scanner.
        startBluetoothService(BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the static still points to this object, so a newer HomeActivity that has
        // already taken over keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // After a restart request the callback has already reset SignalR and stopped the Bluetooth
        // service, so they are not stopped a second time here.
        if (!isRestrartRequest){
            SignalRManager.getInstance().stop();
            BTServiceManager.getInstance(this).stopService();
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer list is on screen, Back only closes the drawer; otherwise normal back
        // handling runs.
        if (mDrawerList.isShown()){
            closeSlider();
        }else{
            super.onBackPressed();
        }
    }
	
	@Override
    public void onRestartRequest(Application app) {
    	super.onRestartRequest(app);
    	MainActivity.restrartRequest(this,new MainActivity.MainActivityRestartListener(){

			@Override
			public void restrartRequested() {
                // The flag must be set here so that the later onDestroy leaves teardown to this
                // callback.
                isRestrartRequest = true;
                SignalRManager.reset();
                BTServiceManager.getInstance(HomeActivity.this).stopService();
			}

			@Override
			public void cancelledRestrart() {
			}

			@Override
			public void requestFailed(Exception e) {
                Log.e(e.getMessage() + " At onRestartRequest(...) of HomeActivity");
			}
    	});		
    }

	@Override
	public void onNetConnected(boolean isRegistrationCall) {
		super.onNetConnected(isRegistrationCall);
        // Registration calls skip all of this. In other cases, an automatic job refresh is
        // requested whenever the selected drawer item is not DASHBOARD. runOnUiThread makes the
        // header thumbnail reload run on the UI thread, whatever thread delivered the callback.
        if (!isRegistrationCall){
            if (adapter.getSelectedFragmentTag() != HomeFragmentTags.DASHBOARD) {
                JobContextManager.context().requestEvent(new RefreshJobsEvent(HomeActivity.this, RefreshJobsEvent.RefreshJobsEventType.auto, null));
            }
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    updateSliderThumbRequest();
                }

            });
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent result) {
    	// Request codes smaller than the number of RequestState values are read as ordinals,
    	// matching startActivityForResult(intent, requestState.ordinal()) in
    	// validateBluetoothService. For example, the enable prompt for REQUEST_RECONNECT_BT comes
    	// back with that state's ordinal and maps back to the same state; any other code, such as
    	// 150, goes to profileFieldListener.
    	BluetoothState.RequestState[] states = BluetoothState.RequestState.values();
    	Log.d("Request Code ===>>> " + requestCode + " Result Code ===>>> " + resultCode);
        if (requestCode < states.length){
            if ((states[requestCode] == BluetoothState.RequestState.REQUEST_ENABLE_BT || states[requestCode] == BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT || states[requestCode] == BluetoothState.RequestState.REQUEST_RECONNECT_BT)){
                if (resultCode ==  RESULT_OK){
                    // Retrying with the same state keeps the original intent: REQUEST_ENABLE_BT
                    // goes on to open the scanner picker, and the other two states try the stored
                    // scanner.
                    startBluetoothService(states[requestCode]);
                }else{
                    Utils.showToast(getApplicationContext(), "Bluetooth was not enabled.", Toast.LENGTH_SHORT);
                }
            }
        } else{
            if (profileFieldListener != null){
                profileFieldListener.onActivityResult(requestCode, resultCode, result);
            }
        }
    }

    /**
     * Returns null before a fresh onCreate finishes, after destruction, and while a restored
     * instance is finishing.
     */
    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * setupHeader calls addHeaderView before setAdapter runs here, which is the order older
     * ListView versions require.
     */
    private void setupSlider(){
        setupHeader();
        adapter = new SliderListAdapter(this) {

            @Override
            public void onMenuItemClick(HomeFragmentTags tag) {
                setupFragment(tag);
                closeSlider();
            }
        };

        mDrawerList.setAdapter(adapter);
    }
    
    private void setupBluetoothService(){
    	// createInstance must run before any BTServiceManager.getInstance call in this class,
    	// which is why onCreate calls this before the first fragment is shown.
    	BTServiceManager manager = BTServiceManager.createInstance(HomeActivity.this);
    	manager.registerBluetoothConnectivityListener(HomeActivity.this, false);
        manager.registerBluetoothConnectionListener(HomeActivity.this);
    }
	
	/**
	 * Returns true only when the device has Bluetooth and it is switched on. If it is off and the
	 * state is not AUTO, the system enable prompt is launched and false is returned; the start
	 * then continues in onActivityResult. If the device has no Bluetooth, a toast appears only for
	 * the explicit REQUEST_ENABLE_BT.
	 */
	private boolean validateBluetoothService(BluetoothState.RequestState requestState){
        boolean status = BTServiceManager.getInstance(HomeActivity.this).isBluetoothAvailable();
		if (status){
	        status = BTServiceManager.getInstance(HomeActivity.this).isBluetoothEnabled();
	        if (!status) {
	        	if (requestState != BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT){
	                Intent intent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
	                startActivityForResult(intent, requestState.ordinal());
	        	}
	        }
		}else{
            if (requestState == BluetoothState.RequestState.REQUEST_ENABLE_BT){
                Utils.showToast(getApplicationContext(), "Bluetooth is not available", Toast.LENGTH_SHORT);
            }
		}
		return status;
	}

    /**
     * The service is set up and started only when it is not already available, so repeated
     * onResume and Bluetooth-on calls do not restart it. REQUEST_ENABLE_BT, sent from the drawer's
     * Bluetooth option, opens the device picker. AUTO and RECONNECT try the stored scanner
     * instead.
     */
    private void startBluetoothService(BluetoothState.RequestState requestState){
        Log.i("dev_bt", "Start Bluetooth Service Called having !!" + requestState.toString());
        if (validateBluetoothService(requestState)){
        	if (!BTServiceManager.getInstance(HomeActivity.this).isServiceAvailable()){
        		BTServiceManager.getInstance(HomeActivity.this).setupService();
        		BTServiceManager.getInstance(HomeActivity.this).startService(BluetoothState.BluetoothDeviceType.OTHER);
        	}
	        if (requestState == BluetoothState.RequestState.REQUEST_ENABLE_BT){
	            openBluetoothScanner();
	        }else{
	            tryExistBTScannerConnection();
	        }
        }
    }

    /**
     * Connects with the access token sent as an "ACCESS-TOKEN=" query string, then registers this
     * activity on the hub named "lightweightReceiver" for job callbacks. Any exception is logged,
     * and the screen keeps working without push updates.
     */
    private void setupSignalR() {
        try {
            SignalRManager.getInstance().connectWithHub(this, DeliverySystemUrl.getInstance(), "ACCESS-TOKEN=" + StaticContext.getAccessToken(this).getToken(), this, LightWeightReceiverHub.class);
            RUHub hub = SignalRManager.getInstance().getHub("lightweightReceiver");
            // getHub can return null, for example when no hub with that name was registered; the
            // listener is then skipped.
            if (hub != null) {
                hub.registerForHubListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " setupSignalR() of HomeActivity");
        }
    }
    
    public void requestPicFromGallery(AccountVerificationActivity.AccountVerificationActivityListener listener) {
        // The listener must be stored before the picker starts, because its result comes back
        // through onActivityResult's non-Bluetooth branch.
        profileFieldListener = listener;
    	Crop.pickImage(this);
    }
    
    /**
     * Asks for the camera permission using request code 150. When it is granted, the listener is
     * stored and the capture app is started with the same code 150, so its result reaches the
     * listener through onActivityResult. When it is denied, the listener gets code 150 with
     * RESULT_CANCELED and null data right away. If no app can handle the capture intent, nothing
     * is started and the listener is not called.
     */
    public void requestTakePicture(final File photoFile, final AccountVerificationActivity.AccountVerificationActivityListener listener){

        new PermissionRequestor(new PermissionRequestor.PermissionRequestorListener(){

                    @Override
                    public void onPermissionGranted() {
                        profileFieldListener = listener;
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Without EXTRA_OUTPUT the camera app returns only a small bitmap in
                            // the result intent rather than writing to photoFile.
                            if (photoFile != null) {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                            }
                            startActivityForResult(takePictureIntent, 150);
                            ApplicationManager.getInstacne().setExternalAppReq(true);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        if (listener != null){
                            listener.onActivityResult(150, RESULT_CANCELED, null);
                        }
                    }

        }, getString(R.string.camera_permission_info), 150, Manifest.permission.CAMERA).request(this);
    }
    
    /**
     * Builds a loader sized to the slider thumbnail dimensions with a circle transformation. It
     * clears this URL from the cache first, so a changed profile picture stored at the same URL is
     * fetched again rather than shown stale.
     */
    private void downloadThumbnail(String imgUrl, ImageView img) {
        int width = (int) getResources().getDimension(R.dimen.slider_user_img_thumb_width);
        int height = (int) getResources().getDimension(R.dimen.slider_user_img_thumb_height);
        imageLoader = new ImageLoader(this, width, height, ImageLoader.TransformationType.Circle);
        imageLoader.clearFromCache(imgUrl);
        imageLoader.loadImage(imgUrl, R.drawable.driver_default, img);
    }

    /**
     * Must run after mDrawerList is assigned, because it finishes by adding the header to that
     * list.
     */
    private void setupHeader() {
        header = LayoutInflater.from(this).inflate(R.layout.slider_list_header, null, false);

        btReconnect = (ImageButton) header.findViewById(R.id.reconnect);
        TextView btStatus = (TextView) header.findViewById(R.id.bluetooth_status);
        RelativeLayout btOption = (RelativeLayout) header.findViewById(R.id.bt_option);

        // Devices without Bluetooth have no default adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && btAdapter.isEnabled()){
            btStatus.setText(getString(R.string.not_connected));
        }else{
            btStatus.setText(getString(R.string.bluetooth_off));
        }
        btReconnect.setVisibility(View.GONE);

        btOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer first so the system enable prompt or the device picker is not
                // shown behind it.
                closeSlider();
                startBluetoothService(BluetoothState.RequestState.REQUEST_ENABLE_BT);
            }
        });

        btReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBluetoothService(BluetoothState.RequestState.REQUEST_RECONNECT_BT);
            }
        });
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();

        // Name and email are filled only when a logged-in user detail exists; otherwise the
        // layout's defaults remain.
        if (userDetail != null){
            TextView userName = (TextView) header.findViewById(R.id.user_name);
            TextView userEmail = (TextView) header.findViewById(R.id.user_email);

            userName.setText(userDetail.getCompleteName());
            userEmail.setText(userDetail.email);
        }
        mDrawerList.addHeaderView(header);
        updateSliderThumbRequest();
    }

    /**
     * Needs header to be inflated already, so it is only valid after setupHeader. onNetConnected
     * calls it again to reload the picture once the network is back.
     */
    public void updateSliderThumbRequest() {
        ImageView userThumb = (ImageView) header.findViewById(R.id.user_thumbnail);
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
        if (userDetail != null){
            downloadThumbnail(userDetail.profileThumbnail, userThumb);
        }
    }
    
    /**
     * Posting to the status view makes it safe to call from Bluetooth callback threads. A
     * non-empty device name goes on its own line: ("Scanner", "Connected") shows
     * "Scanner\nConnected", while (null, "Off") shows just "Off".
     */
    public void updateBluetoothConnectionStatus(final String deviceName, final String status){
        final TextView btStatus = (TextView) header.findViewById(R.id.bluetooth_status);
        btStatus.post(new Runnable() {            
            @Override
            public void run() {
                btStatus.setText((deviceName != null && !deviceName.isEmpty() ? deviceName + "\n" : "") + status);
            }
        });
    }

	/**
	 * Every content choice first calls removeMapRequest, so a map fragment added on top does not
	 * stay over the new content.
	 */
	private void setupFragment(HomeFragmentTags tag) {
		switch (tag) {
		case DASHBOARD:
        	Fragment dashboardFragment;
        	String fragmentTag;
            AUserDetail detail = StaticContext.getLoggedInUserDetail();
            // A missing user detail or a checked-out user gets the check-in screen. A checked-in
            // user with no tabs gets the empty dashboard, and only a user with at least one tab
            // gets DashboardFragment under the DASHBOARD tag that the badge methods look up.
            if (detail != null && !detail.checkedOut){
            	if (detail.userTabs.size() == 0){
            		dashboardFragment = new EmptyDashboardFragment();
                    fragmentTag = HomeFragmentTags.EMPTY_DASHBOARD.toString();
            	}else{
            		dashboardFragment = new DashboardFragment();
                    fragmentTag = HomeFragmentTags.DASHBOARD.toString();            		
            	}
            }
            else{
                dashboardFragment = new CheckInOutFragment();
                fragmentTag = HomeFragmentTags.CHECK_IN_OUT.toString();
            }
            removeMapRequest();
            addFragment(dashboardFragment, fragmentTag);
			break;
		case COMPLETED:
			if (completedFragment == null){
				completedFragment = new JobCompletedFragment();
				Bundle bundle = new Bundle();
				// The completed list takes its tab through the same user_tab argument key as
				// DashboardFragment, serialized as JSON with category COMPLETED and a final value
				// of 0.
				AUserTab tab = new AUserTab(getString(R.string.completed), AUserTab.Categories.COMPLETED.toString(), 0);
				bundle.putString(DashboardFragment.BundleKeys.user_tab.toString(), tab.toJson().toString());
				completedFragment.setArguments(bundle);
			}
			removeMapRequest();
			addFragment(completedFragment, HomeFragmentTags.COMPLETED.toString());
			break;
		case SETTINGS:
			Fragment fragment = new ProfileFragment();
            removeMapRequest();
            addFragment(fragment, HomeFragmentTags.SETTINGS.toString());
			break;
		case FEEDBACK:			
			fragment = new FeedbackFragment();
            removeMapRequest();
            addFragment(fragment, HomeFragmentTags.FEEDBACK.toString());
			break;
		case ABOUT:
			fragment = new AboutFragment();
            removeMapRequest();
            addFragment(fragment, HomeFragmentTags.ABOUT.toString());
			break;
        case TUTORIAL_VIDEO:
            VideoTutorialFragment videoTutorialFragment = new VideoTutorialFragment();
            detail = StaticContext.getLoggedInUserDetail();
            if (detail != null){
                videoTutorialFragment.setUrl(detail.tutorialVideoUrl);
            }
            removeMapRequest();
            addFragment(videoTutorialFragment, HomeFragmentTags.TUTORIAL_VIDEO.toString());
            break;
		// These two cases start an action without replacing the content. Tags such as MAP, SEARCH
		// and JOB_DETAIL reach the default case and do nothing here.
		case EXTRACT_DB:
			doDBExtraction();
			break;
		case LOGOUT:
            doLogout();
			break;
		default:
			break;
		}
	}
    
    /**
     * extractDB runs on a new background thread so the UI thread is not blocked, and the progress
     * dialog is dismissed when it returns.
     */
    private void doDBExtraction(){
        final ProgressDialog dialog = Utils.getProgress(HomeActivity.this);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                DBContextManager.getContext().extractDB();
                dialog.dismiss();
            }
        }).start();
    }
    
    /**
     * Lets other screens rerun the drawer selection logic; for example, DASHBOARD re-checks the
     * check-in state and tab count each time.
     */
    public void requestResetFragment(HomeFragmentTags fragmentTag){
        setupFragment(fragmentTag);
    }

    protected void doLogout() {
        // Nothing happens unless the user confirms. On confirmation the map is removed before the
        // logout request is sent.
        AlertDialogs.actionAlert(this, getString(R.string.logout), getString(R.string.logout_msg), new AlertDialogs.ActionListeners() {

            @Override
            public void onPositiveClick(DialogInterface arg0, int arg1) {
                removeMapRequest();
                MainActivity.sendLogoutRequest(HomeActivity.this, null);
            }

            @Override
            public void onNegativeClick(DialogInterface arg0, int arg1) {
            }
        });
    }

    private void addFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, false, false);
    }

    private void addFragment(Fragment fragment, String tag, boolean isAdding){
        addFragment(fragment, tag, isAdding, false);
    }

    /**
     * Does nothing once the activity is finishing. isAdding places the fragment on top in
     * content_frame instead of replacing what is there, and backStackStatus lets Back undo the
     * transaction. commitAllowingStateLoss lets callbacks that arrive after state is saved still
     * commit; a restored activity discards its fragments anyway. Exceptions are logged and not
     * thrown.
     */
    private void addFragment(Fragment fragment, String tag, boolean isAdding, boolean backStackStatus) {
        try {
            if (!isFinishing()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (isAdding) {
                    fragmentTransaction.add(R.id.content_frame, fragment, tag);
                } else {
                    fragmentTransaction.replace(R.id.content_frame, fragment, tag);
                }
                if (backStackStatus){
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " at addFragment(...) of HomeActivity");
        }
    }

    public void openSlider(){
        mDrawerLayout.openDrawer(mDrawerList);
    }

    public void closeSlider(){
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The map fragment and its state listener are created only once per map; each call refreshes
     * the jobs, listener and requesting object. An added map is simply shown again, and a new one
     * is added on top of the content without a back-stack entry.
     */
    public void openMapRequest(final Object requestingObj, final ArrayList<AJobResponse> jobs, final JobMapFragment.JobMapFragmentListener listener){
        Log.d("Map Fragment ==>> " + mapFragment);
        if (mapFragment == null){
            mapFragment = new JobMapFragment();
            mapFragment.setStateListener(new JobMapFragment.JobMapFragmentStateListener() {
                
                @Override
                public void showingMap() {
                    // The search and job-detail fragments are hidden while the map is shown and
                    // shown again when it hides, so the three do not overlap.
                    hideSearchFragment();
                    hideJobDetailFragment();
                }
                
                @Override
                public void hidingMap() {
                    showSearchFragment();
                    showJobDetailFragment();
                }                
            });
        }
        Log.d("Is Added ==>> " + mapFragment.isAdded());
        mapFragment.setJobs(jobs);
        mapFragment.setListener(listener);
        mapFragment.setRequestObject(requestingObj);
        if (mapFragment.isAdded()){
            mapFragment.show();
        }else{
            addFragment(mapFragment, HomeFragmentTags.MAP.toString(), true);
        }
    }

    /**
     * Only hides the fragment and keeps mapFragment, so the next openMapRequest reaches the show()
     * branch instead of adding it again.
     */
    public void closeMapRequest(){
        if (mapFragment != null && !mapFragment.isHidden()){
            mapFragment.hide();
        }
    }
    
    /**
     * A map fragment that exists but is not added yet is kept; only an added one is torn down and
     * cleared.
     */
    public void removeMapRequest(){
        if (mapFragment != null && mapFragment.isAdded()){
        	mapFragment.removeMap();
        	mapFragment = null;
        }
    }
    
    /**
     * Runs on the UI thread, and only updates a visible map; a hidden map ignores the update and
     * gets fresh jobs from openMapRequest when it is shown again.
     */
    public void updateMapRequest(final Object requestingObj, final ArrayList<AJobResponse> jobs){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapFragment != null && mapFragment.isVisible()){
                    Log.i("<<<<<<Updating the map according to jobs>>>>>>");
                    mapFragment.requestMapUpdate(requestingObj, jobs);
                }
            }
        });        
    }

    public void updateMapUIRequest(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapFragment != null && mapFragment.isVisible()){
                    Log.i("<<<<<<Updating the map according to jobs>>>>>>");
                    mapFragment.updateUIComponents(true);
                }
            }
        });
    }

    /**
     * A new search fragment is added on top on each call and put on the back stack, so Back
     * removes it. The SEARCH tag is what the map's hide and show helpers look for.
     */
    public void openSearchRequest(SearchDialogFragment.SDFContentProvider contentListener){
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.contentListener = contentListener;
        addFragment(fragment, HomeFragmentTags.SEARCH.toString(), true, true);
    }
    
    private void hideSearchFragment(){
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(HomeFragmentTags.SEARCH.toString());
        if (fragment != null && fragment.isAdded()){
            manager.beginTransaction().hide(fragment).commit();
        }
    }
    
    private void showSearchFragment(){
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(HomeFragmentTags.SEARCH.toString());
        if (fragment != null && fragment.isAdded()){
            manager.beginTransaction().show(fragment).commit();
        }        
    }

    public void closeSearchRequest(){

    }

    public void openJobDetailRequestInMainThread(final AJobResponse job){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openJobDetailRequest(job);
            }
        });

    }

    /**
     * Reuses the fragment tagged JOB_DETAIL when there is one, and refreshes it only when the job
     * id differs, so job must not be null. Otherwise a new fragment is created, and whichever
     * fragment is not yet added is placed on top without a back-stack entry.
     */
    public void openJobDetailRequest(AJobResponse job){
        JobDetailFragment fragment = (JobDetailFragment)getSupportFragmentManager().findFragmentByTag(HomeFragmentTags.JOB_DETAIL.toString());
        if (fragment != null){
            if (fragment.job == null || !fragment.job.id.equals(job.id)){
                fragment.job = job;
                fragment.refreshUI();
            }
        }else{
            fragment = new JobDetailFragment(job);
        }
        if (!fragment.isAdded()){
            addFragment(fragment, HomeFragmentTags.JOB_DETAIL.toString(), true, false);
        }
    }

    private void hideJobDetailFragment(){
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(HomeFragmentTags.JOB_DETAIL.toString());
        if (fragment != null && fragment.isAdded()){
            manager.beginTransaction().hide(fragment).commit();
        }
    }

    private void showJobDetailFragment(){
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(HomeFragmentTags.JOB_DETAIL.toString());
        if (fragment != null && fragment.isAdded()){
            manager.beginTransaction().show(fragment).commit();
        }
    }

    public void openActivityFragmentRequestInMainThread(final FragmentX fragment, final boolean isAdding, final boolean backStackStatus){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openActivityFragment(fragment, isAdding, backStackStatus);
            }
        });
    }

    /**
     * Added with a null tag, so these fragments cannot be found by tag later.
     */
    public void openActivityFragment(FragmentX fragment, boolean isAdding, boolean backStackStatus) {
        addFragment(fragment, null, isAdding, backStackStatus);
    }

    public void enableDisableReconnect(final boolean enabled){
        btReconnect.setVisibility(View.GONE);
    }
	
	/**
	 * A selected address goes to establishBtScannerConnection, which ignores null or empty
	 * addresses. On success, onDeviceConnected stores the device for later auto-connects.
	 */
	public void openBluetoothScanner(){
        BluetoothSelectorDialog selector = new BluetoothSelectorDialog(HomeActivity.this, new BluetoothSelectorDialog.BluetoothSelectorDialogListener() {
			
			@Override
			public void onDeviceSelceted(String deviceAddress) {
                establishBtScannerConnection(deviceAddress);
			}
		});
		selector.show();
	}

    private void establishBtScannerConnection(String deviceAddress){
        if (deviceAddress != null && !deviceAddress.isEmpty()){
            BTServiceManager.getInstance(HomeActivity.this).connect(deviceAddress);
        }
    }
    
    /**
     * Acts only when no device is in use. A stored scanner that is still paired is auto-connected,
     * and a stored address that is no longer paired is reset. The code assumes storedBtScannerInfo
     * returns a device object.
     */
    private void tryExistBTScannerConnection(){
        BTServiceManager manager = BTServiceManager.getInstance(HomeActivity.this);
        BTDeviceInfo device = KeychainManager.storedBtScannerInfo(HomeActivity.this);
        if (manager.getOperatingDevice() == null){
            if (manager.pairedDevicesContains(device.getDeviceAddress())){
                establishBtScannerAutoConnection(device);
            }else{
                KeychainManager.resetBtScannerAddress(HomeActivity.this);
            }
        }else{
            Log.d("Already Working on a bluetooth connection");
        }
    }

    /**
     * An empty stored address is skipped. If auto-connect is already running, only its target
     * device is replaced rather than a second auto-connect being started.
     */
    private void establishBtScannerAutoConnection(BTDeviceInfo device){
        if (!device.getDeviceAddress().isEmpty()){
            if (BTServiceManager.getInstance(HomeActivity.this).isAutoConnecting()){
                BTServiceManager.getInstance(HomeActivity.this).setLastKnownDevice(device);
            }else{
                BTServiceManager.getInstance(HomeActivity.this).enableAutoConnect(device);
            }
        }
    }

    /**
     * The badge methods all work on the fragment tagged DASHBOARD. While the empty dashboard or
     * check-in screen is shown, this returns an empty map, removePendingBadge returns null, and
     * updates are dropped.
     */
    public HashMap<Integer, Bundle> getPendingBadges(){
        DashboardFragment fragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(HomeFragmentTags.DASHBOARD.toString());
        return fragment == null ? new HashMap<Integer, Bundle>() : fragment.getPendingBadges();
    }

    public void setPendingBadges(HashMap<Integer, Bundle> pendingBadges){
        DashboardFragment fragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(HomeFragmentTags.DASHBOARD.toString());
        if (fragment != null){
            fragment.setPendingBadges(pendingBadges);
        }
    }

    public Bundle removePendingBadge(int badgeId){
        DashboardFragment fragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(HomeFragmentTags.DASHBOARD.toString());
        return fragment == null ? null : fragment.removePendingBadge(badgeId);
    }

    /**
     * Synchronized on this activity, so concurrent badge updates reach the dashboard fragment one
     * at a time.
     */
    public synchronized void updateBadge(int badgeId, int count){
        DashboardFragment fragment = (DashboardFragment)getSupportFragmentManager().findFragmentByTag(HomeFragmentTags.DASHBOARD.toString());
        if (fragment != null){
            fragment.updateBadge(badgeId, count);
        }
    }

    @Override
    public void onDataReceived(byte[] data, final String message) {
        // Scanner text is sent only when JobContextManager exists. The event carries the manager's
        // current scanner action, and its showDetail callback opens the job detail fragment.
        if (JobContextManager.isStaticInstanceExist()){
            BtScannerJobsEvent event = new BtScannerJobsEvent(HomeActivity.this, message, BTServiceManager.getInstance(HomeActivity.this).getBTScannerAction(), new BtScannerJobsEvent.BtScannerJobsEventListener() {

                @Override
                public void showDetail(AJobResponse job) {
                    openJobDetailRequest(job);
                }

            });
            JobContextManager.context().requestEvent(event);
        }
    }

    @Override
    public void onDeviceConnecting(String name, String address) {
        updateBluetoothConnectionStatus(name, getString(R.string.connecting));
        enableDisableReconnect(false);
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        BTDeviceInfo deviceInfo = new BTDeviceInfo(name, address);
        // Storing the device here is what lets tryExistBTScannerConnection auto-reconnect to it on
        // later resumes and when Bluetooth is turned back on.
        KeychainManager.storeBtScannerInfo(HomeActivity.this, deviceInfo);
        updateBluetoothConnectionStatus(name, getString(R.string.connected));
    }

    @Override
    public void onDeviceDisconnected(String deviceName, String reason) {
        enableDisableReconnect(true);
        // The status line shows the reason under the device name.
        updateBluetoothConnectionStatus(deviceName, reason);
    }

    @Override
    public void onDeviceConnectionFailed(String deviceName, String reason) {
        enableDisableReconnect(true);
        updateBluetoothConnectionStatus(deviceName, reason);
    }

    @Override
    public void onBluetoothTurnedOff(String message) {
        enableDisableReconnect(false);
        updateBluetoothConnectionStatus(null, message);
    }

    @Override
    public void onBluetoothTurnedOn() {
        updateBluetoothConnectionStatus(null, getString(R.string.not_connected));
        // Turning Bluetooth back on triggers a quiet auto start, which reconnects the stored
        // scanner if it is still paired.
        startBluetoothService(BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT);
    }

    /**
     * SignalR connection-state and ping callbacks need no action on this screen.
     */
    @Override
    public void connected() {
    }

    @Override
    public void connecting() {
    }

    @Override
    public void disconnected() {
    }

    @Override
    public void reconnecting() {
    }

    @Override
    public void ping(JsonPrimitive ticks) {
    }

    @Override
    public void listJob(JsonPrimitive jobId) {
        Log.i("dev_signalr", "Listed Job ===>>> " + jobId.getAsString());
        // Job pushes become add, remove or update events keyed by the id string; when no
        // JobContextManager instance exists yet, the push is dropped.
        if (JobContextManager.isStaticInstanceExist()){
            JobContextManager.context().requestEvent(new SignalRJobsEvent(HomeActivity.this, jobId.getAsString(), SignalRJobsEvent.SignalRJobsEventType.add));
        }
    }

    @Override
    public void removeJob(JsonPrimitive jobId) {
        Log.i("dev_signalr", "Removed Job ===>>> " + jobId.getAsString());
        if (JobContextManager.isStaticInstanceExist()){
            JobContextManager.context().requestEvent(new SignalRJobsEvent(HomeActivity.this, jobId.getAsString(), SignalRJobsEvent.SignalRJobsEventType.remove));
        }
    }

    @Override
    public void updateJob(JsonPrimitive jobId) {
        Log.i("dev_signalr", "Updated Job ===>>> " + jobId.getAsString());
        if (JobContextManager.isStaticInstanceExist()){
            JobContextManager.context().requestEvent(new SignalRJobsEvent(HomeActivity.this, jobId.getAsString(), SignalRJobsEvent.SignalRJobsEventType.update));
        }
    }

}
