/*
 * Serves as the courier's home screen, wiring a navigation drawer, a SignalR connection and a
 * Bluetooth barcode scanner into one activity. Hub callbacks parse pushed JSON into bundles and
 * tasks and hand them to TaskContextManager. Scanner reads become BTScannerTSEvent objects whose
 * callbacks come back here to open either the task-detail sheet or the confirm-package dialog, and
 * opening one closes the other. The fields drawerHeader, currFragment, mapFragment,
 * taskInfoFragment and confirmPackageDialog are shared by these paths. onCreate must build the
 * action bar and drawer header and create the Bluetooth manager before the resume and callback
 * paths use them.
 */
package com.torravan.courier.tasksys.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonPrimitive;
import com.torravan.common.bluetoothspp.BTDeviceInfo;
import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.common.bluetoothspp.ui.BluetoothSelectorDialog;
import com.torravan.common.context.StaticContext;
import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.lazyloader.FileCache;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.manager.AppCompatActivityManager;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.signalR.HubListeners;
import com.torravan.common.signalR.RUHub;
import com.torravan.common.signalR.SignalRManager;
import com.torravan.common.signalR.TSBundleHub;
import com.torravan.common.signalR.TSTaskHub;
import com.torravan.common.utility.AudioPlayer;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.buckets.BucketsFragment;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.event.BTScannerTSEvent;
import com.torravan.courier.tasksys.map.TSMapFragment;
import com.torravan.courier.tasksys.search.global.TSGlobalSearchFragment;
import com.torravan.courier.tasksys.tasks.actions.dialog.TaskConfirmPackageDialog;
import com.torravan.courier.tasksys.tasks.info.TSTaskInfoFragment;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener with BTServiceManager, SignalRManager and both
 * task hubs, so all of their callbacks arrive on this object.
 */
public class TSHomeActivity extends AppCompatActivityManager implements BTServiceManager.BTConnectivityListener, BTServiceManager.BTServiceConnectionListener, SignalRManager.SignalRManagerListener, HubListeners.BundleHubListeners, HubListeners.TaskHubListeners {


    /**
     * Inflated once in setupHeader; the Bluetooth status and thumbnail updates look up views
     * inside it, so they need setupHeader to have run first.
     */
    private View drawerHeader;
    private DrawerLayout drawerLayout;
    private NavigationView drawerList;
    private ImageLoader imageLoader;
    /**
     * Set only after camera permission is granted; onActivityResult forwards every result to the
     * most recent value.
     */
    private AccountVerificationActivity.AccountVerificationActivityListener fragmentListener;
    private Toolbar toolBar;
    /**
     * The fragment last resolved by openFragment; back presses and global-search picks are routed
     * to it.
     */
    private Fragment currFragment;
    /**
     * isRestrartRequest tells onDestroy that the restart path has already torn down SignalR and
     * Bluetooth; isResumed is true only between onResume and onPause and gates the status tones.
     */
    private boolean isRestrartRequest, isResumed;
    /**
     * Each of these three fields holds at most one live instance; the open methods reuse it while
     * it is showing instead of stacking a new one.
     */
    private TSMapFragment mapFragment;
    private TSTaskInfoFragment taskInfoFragment;
    private TaskConfirmPackageDialog confirmPackageDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_activity_home);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        toolBar = findViewById(R.id.toolbar);
        // The custom toolbar layout is inflated without a parent and added as a child view, and
        // the title is blanked so the default title does not show beside it.
        toolBar.addView(LayoutInflater.from(this).inflate(R.layout.ts_view_toolbar_custom, null));
        toolBar.setTitle("");

        // Cached task media is wiped on every creation of this activity.
        clearTaskActionPMedia();

        // Must come before setupSlider, which calls getSupportActionBar() and would get null
        // otherwise.
        setSupportActionBar(toolBar);
        setupSignalR();
        setupSlider();
        // Creates the BTServiceManager instance that onResume and every later getInstance call
        // rely on.
        setupBluetoothService();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empties the bundle and skips super, so no view or fragment state is written; a recreated
        // activity rebuilds everything in onCreate.
        outState.clear();
    }


    private void clearTaskActionPMedia() {
        // Wraps the relative folder "Media/Tasks/" and empties it.
        FileCache fileCache = new FileCache("Media/Tasks/" ,this, false);
        fileCache.clear();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The auto request never launches the system enable prompt; it only starts the service and
        // retries the stored scanner when Bluetooth is already on.
        startBluetoothService(BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT);
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The restart callback already reset SignalR and stopped Bluetooth, so the stops are
        // skipped when that flag is set.
        if (!isRestrartRequest) {
            SignalRManager.getInstance().stop();
            BTServiceManager.getInstance(this).stopService();
        }
    }


    @Override
    public void onRestartRequest(Application app) {
        super.onRestartRequest(app);

        MainActivity.restrartRequest(this, new MainActivity.MainActivityRestartListener() {
            @Override
            public void restrartRequested() {
                // Set before the teardown so a following onDestroy does not repeat it.
                isRestrartRequest = true;
                SignalRManager.reset();
                BTServiceManager.getInstance(TSHomeActivity.this).stopService();
            }


            @Override
            public void cancelledRestrart() {

            }


            @Override
            public void requestFailed(Exception e) {
                // Only logs; the flag stays false, so onDestroy still stops both services.
                Log.e(e.getMessage() + " At onRestartRequest(...) of HomeActivity");
            }
        });
    }


    private void setupHeader() {
        drawerHeader = getLayoutInflater().inflate(R.layout.ts_view_drawer_header, null);
        ImageButton btReconnect = drawerHeader.findViewById(R.id.reconnect);
        TextView btStatus = drawerHeader.findViewById(R.id.bluetooth_status);
        LinearLayout btOption = drawerHeader.findViewById(R.id.bt_option);
        ImageButton logout = drawerHeader.findViewById(R.id.logout);

        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();

        // With no logged-in user the name and email keep their layout defaults.
        if (userDetail != null) {
            TextView userName = drawerHeader.findViewById(R.id.user_name);
            TextView userEmail = drawerHeader.findViewById(R.id.user_email);
            userName.setText(userDetail.getCompleteName());
            userEmail.setText(userDetail.email);
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
                drawerLayout.closeDrawers();
            }
        });

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which shows the same "off" text as a
        // disabled adapter.
        if (adapter != null && adapter.isEnabled()) {
            btStatus.setText(getString(R.string.not_connected));
        } else {
            btStatus.setText(getString(R.string.bluetooth_off));
        }
        btReconnect.setVisibility(View.GONE);
        btOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                // REQUEST_ENABLE_BT is the user-initiated path: it may show the system enable
                // prompt or a "not available" toast, and ends in the device picker.
                startBluetoothService(BluetoothState.RequestState.REQUEST_ENABLE_BT);
            }
        });
        drawerList.addHeaderView(drawerHeader);
        updateSliderThumbRequest();
    }


    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance; only when it declines does the drawer close
        // or the activity fall back to the default back behaviour.
        if (!tryHandlingBackOnTSFragmentX()) {
            if (drawerList.isShown()) {
                drawerLayout.closeDrawers();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Returns false when currFragment is null or not a TSFragmentX, so the caller handles the
     * press itself.
     */
    private boolean tryHandlingBackOnTSFragmentX() {
        boolean status = false;
        if (currFragment instanceof TSFragmentX) {
            status = ((TSFragmentX) currFragment).onBackButtonPressed(true);
        }

        return status;
    }


    /*	SignalR Starts Here	*/

    //Initializing signal r here
    private void setupSignalR() {
        // Builds "userId=<id>&networkId=<id>"; if the user detail or its home network is null the
        // exception is caught and the query keeps only what was appended before it, e.g.
        // "userId=7" or an empty string, and the connect below still runs.
        StringBuilder queryString = new StringBuilder();
        try {
            queryString.append("userId=" + StaticContext.getLoggedInUserDetail().getID());
            queryString.append("&networkId=" + StaticContext.getLoggedInUserDetail().homeNetwork.networkId);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At setupSignalR() of TSHomeActivity");
        }
        // Passes this activity as the connection listener along with both hub classes.
        SignalRManager.getInstance().connectWithHub(this, TaskSystemUrl.getInstance(), queryString.toString(), this, TSBundleHub.class, TSTaskHub.class);

        // Hubs are looked up by name after connecting; a missing hub is skipped rather than
        // registered.
        RUHub hub = SignalRManager.getInstance().getHub("taskBundleHub");
        if (hub != null) {
            hub.registerForHubListener(this);
        }
        hub = SignalRManager.getInstance().getHub("taskHub");
        if (hub != null) {
            hub.registerForHubListener(this);
        }

    }


    /*	Slider Stuff Starts Here	*/

    private void setupSlider() {
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.translucent_black));
        }

        // The menu icon replaces the up arrow; its tap arrives as android.R.id.home in
        // onOptionsItemSelected, which opens the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupHeader();

        drawerList.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                onDrawerItemSelected(menuItem);
                return true;
            }
        });
        // Calling the handler directly opens the first item's fragment at start-up, because the
        // selection listener is not triggered by code.
        onDrawerItemSelected(drawerList.getMenu().getItem(0));
    }


    /**
     * Closes the confirm dialog first so only one of the two overlays shows. An open sheet for the
     * same task id is left as is, an open sheet for another task is reloaded in place, and
     * otherwise a new sheet is created and shown.
     */
    public void openTaskDetail(ABundle bundle, ATSTask task) {
        closeConfirmPackageDialog();

        if (taskInfoFragment != null && ! taskInfoFragment.dismissed()) {
            if (taskInfoFragment.getTask() != null && taskInfoFragment.getTask().id.equals(task.id)) {
                Log.d("Existing and same");
            } else {
                taskInfoFragment.setupPickupDropOff(bundle, task);
                taskInfoFragment.refreshUI();
                Log.d("Existing but not same");
            }
        } else {
            taskInfoFragment = new TSTaskInfoFragment();
            taskInfoFragment.setupPickupDropOff(bundle, task);
            taskInfoFragment.show(getSupportFragmentManager(), null);
        }

    }


    /**
     * Returns true whenever a reference existed, even if that sheet was already dismissed;
     * clearing the field makes the next open build a new sheet.
     */
    private boolean closeTaskDetail() {
        boolean status = false;

        if (taskInfoFragment != null) {
            taskInfoFragment.selfDismiss();
            taskInfoFragment = null;
            status = true;
        }

        return status;
    }


    /**
     * Closes the task sheet first. A dialog still showing receives the new selection; otherwise a
     * fresh dialog is configured before show() is called.
     */
    private void openConfirmPackageDialog(ATSCombinedTask combinedTask, ATSTask task, ATaskAction action) {
        closeTaskDetail();

        if (confirmPackageDialog != null && ! confirmPackageDialog.dismissed()) {
            confirmPackageDialog.requestedTaskSelection(combinedTask, task, action);
        } else {
            confirmPackageDialog = new TaskConfirmPackageDialog();
            confirmPackageDialog.setCombinedTask(combinedTask);
            confirmPackageDialog.setRecentSelectedTask(task);
            confirmPackageDialog.setTaskAction(action);
            confirmPackageDialog.setActionFor(1);
            confirmPackageDialog.show(getSupportFragmentManager(), null);
        }

    }


    /**
     * With no confirm dialog showing, any task may be selected. With one showing, only tasks of
     * its combined task qualify: a dialog over tasks A and B gives true for a scan of B and false
     * for C.
     */
    private boolean findParcelSelectionPossible(ATSTask task) {
        boolean status = false;

        if (confirmPackageDialog != null && ! confirmPackageDialog.dismissed()) {
            for (ATSTask aTask : confirmPackageDialog.getCombinedTask().getTasks()) {
                if (aTask.id.equals(task.id)) {
                    status = true;
                    break;
                }
            }
        } else {
            status = true;
        }

        return status;
    }


    /**
     * Same contract as closeTaskDetail: true when a reference was held, and the field is cleared
     * afterwards.
     */
    private boolean closeConfirmPackageDialog() {
        boolean status = false;

        if (confirmPackageDialog != null) {
            confirmPackageDialog.selfDismiss();
            confirmPackageDialog = null;
            status = true;
        }

        return status;
    }


    /*	Bluetooth Stuff starts Here	*/
    private void setupBluetoothService() {
        // createInstance is called only here; every other method uses getInstance and depends on
        // this having run in onCreate.
        BTServiceManager manager = BTServiceManager.createInstance(this);
        manager.registerBluetoothConnectivityListener(this, false);
        manager.registerBluetoothConnectionListener(this);
    }


    @SuppressWarnings("all")
    private boolean validateBluetoothService(BluetoothState.RequestState requestState) {
        boolean status = BTServiceManager.getInstance(this).isBluetoothAvailable();
        if (status) {
            status = BTServiceManager.getInstance(this).isBluetoothEnabled();
            if (!status && requestState != BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, requestState.ordinal());
            }
        } else {
            if (requestState == BluetoothState.RequestState.REQUEST_ENABLE_BT) {
                Utils.showToast(getApplicationContext(), getString(R.string.bluetooth_not_available), Toast.LENGTH_SHORT);
            }
        }
        return status;
    }


    /**
     * The service is set up and started only when not already available, so repeated resumes do
     * not restart it. Example: resuming with Bluetooth off makes validation fail and nothing else
     * happens; onBluetoothTurnedOn later re-enters with the auto request.
     */
    private void startBluetoothService(BluetoothState.RequestState requestState) {
        Log.i("tasksys_bt", "Start Bluetooth Service Called having !!" + requestState.toString());
        if (validateBluetoothService(requestState)) {

            if (!BTServiceManager.getInstance(this).isServiceAvailable()) {
                BTServiceManager.getInstance(this).setupService();
                BTServiceManager.getInstance(this).startService(BluetoothState.BluetoothDeviceType.OTHER);
            }
            if (requestState == BluetoothState.RequestState.REQUEST_ENABLE_BT) {
                openBluetoothScanner();
            } else {
                tryExistBTScannerConnection();
            }
        }
    }


    public void enableDisableReconnect(boolean enabled) {
    }


    public void updateBluetoothConnectionStatus(final String deviceName, final String status) {
        // -1 means no tone is played.
        updateBluetoothConnectionStatus(deviceName, status, -1);
    }


    /**
     * The text change is posted to the status view so it runs on the UI thread whatever thread the
     * callback came from. ("Scanner 1", "Connected") shows "Scanner 1" and "Connected" on two
     * lines, while a null or empty name shows the status alone.
     */
    public void updateBluetoothConnectionStatus(final String deviceName, final String status, final int toneRes) {

        final TextView btStatus = drawerHeader.findViewById(R.id.bluetooth_status);
        btStatus.post(new Runnable() {
            @Override
            public void run() {
                btStatus.setText((deviceName != null && !deviceName.isEmpty() ? deviceName + "\n" : "") + status);
            }
        });

        // Play a tone only while the activity is in the foreground
        if (toneRes != -1 && isResumed) {
            AudioPlayer.singleStreamPlay(this, toneRes);
        }
    }


    public void openBluetoothScanner() {

        // The picker's chosen address goes straight to a manual connect.
        new BluetoothSelectorDialog(this, new BluetoothSelectorDialog.BluetoothSelectorDialogListener() {
            @Override
            public void onDeviceSelceted(String deviceAddress) {
                establishBtScannerConnection(deviceAddress);
            }

        }).show();
    }


    @SuppressWarnings("all")
    private void establishBtScannerConnection(String deviceAddress) {
        // A null or empty address is ignored, so cancelling the picker does nothing.
        if (deviceAddress != null && !deviceAddress.isEmpty()) {
            BTServiceManager.getInstance(this).connect(deviceAddress);
        }
    }


    /**
     * Only acts when no device is in use. A stored scanner that is still paired is auto-connected;
     * one that is no longer paired has its stored address reset so it is not retried on later
     * resumes.
     */
    private void tryExistBTScannerConnection() {
        BTServiceManager manager = BTServiceManager.getInstance(this);
        BTDeviceInfo device = KeychainManager.storedBtScannerInfo(this);

        if (manager.getOperatingDevice() == null) {
            if (manager.pairedDevicesContains(device.getDeviceAddress())) {
                establishBtScannerAutoConnection(device);
            } else {
                KeychainManager.resetBtScannerAddress(this);
            }
        } else {
            Log.d("Already Working on a bluetooth connection");
        }
    }


    @SuppressWarnings("all")
    private void establishBtScannerAutoConnection(BTDeviceInfo device) {
        if (!device.getDeviceAddress().isEmpty()) {
            if (BTServiceManager.getInstance(this).isAutoConnecting()) {
                BTServiceManager.getInstance(this).setLastKnownDevice(device);
            } else {
                BTServiceManager.getInstance(this).enableAutoConnect(device);
            }
        }
    }


    /*	BlueTooth Callbacks	*/


    @Override
    public void onDataReceived(byte[] data, String message) {
        // Scans are dropped while no TaskContextManager instance exists. Only the decoded message
        // is wrapped in an event, and the event's callbacks route back to the detail and
        // parcel-selection methods here.
        if (TaskContextManager.isStaticInstanceExist()) {
            BTScannerTSEvent event = new BTScannerTSEvent(this, message, new BTScannerTSEvent.BTScannerTSEventListener() {
                @Override
                public void showDetail(ABundle bundle, ATSTask task) {
                    openTaskDetail(bundle, task);
                }


                @Override
                public boolean isCurrentParcelSelPossible(ATSTask task) {
                    return findParcelSelectionPossible(task);
                }


                @Override
                public void showParcelSelection(ATSCombinedTask combinedTask, ATSTask task, ATaskAction action) {
                    openConfirmPackageDialog(combinedTask, task, action);
                }
            });
            TaskContextManager.getInstance().requestEvent(event);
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
        // Storing the device is what lets tryExistBTScannerConnection reconnect to it on the next
        // resume.
        KeychainManager.storeBtScannerInfo(this, deviceInfo);
        updateBluetoothConnectionStatus(name, getString(R.string.connected), R.raw.scanner_connected);
    }


    @Override
    public void onDeviceDisconnected(String deviceName, String reason) {
        enableDisableReconnect(true);
        // A disconnect plays a tone, while a failed connection below updates the text silently.
        updateBluetoothConnectionStatus(deviceName, reason, R.raw.scanner_disconnected);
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
        // Re-enters the auto path so a stored scanner reconnects once Bluetooth is back on.
        startBluetoothService(BluetoothState.RequestState.REQUEST_AUTO_ENABLE_BT);
    }


    public void requestShowDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }


    /**
     * Code 150 is used both for the permission request and for the camera intent. On grant the
     * listener is saved for onActivityResult; on denial it is told RESULT_CANCELED directly. If no
     * camera app resolves, no callback is made. Without photoFile, EXTRA_OUTPUT is not set, so the
     * camera returns its own result data instead of writing to a file.
     */
    public void requestTakePicture(final File photoFile, final AccountVerificationActivity.AccountVerificationActivityListener listener) {
        new PermissionRequestor(new PermissionRequestor.PermissionRequestorListener() {
            @Override
            public void onPermissionGranted() {
                fragmentListener = listener;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(takePictureIntent, 150);
                    ApplicationManager.getInstacne().setExternalAppReq(true);
                }
            }


            @Override
            public void onPermissionDenied() {
                if (listener != null) {
                    listener.onActivityResult(150, RESULT_CANCELED, null);
                }
            }
        }, getString(R.string.camera_permission_info), 150, Manifest.permission.CAMERA).request(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Every result is forwarded, whatever its request code; with no saved listener it is
        // dropped.
        if (fragmentListener != null) {
            fragmentListener.onActivityResult(requestCode, resultCode, result);
        }
    }


    protected void doLogout() {
        // Logout is sent only on the positive button; the negative button just closes the dialog.
        AlertDialogs.actionAlert(this, getString(R.string.logout), getString(R.string.logout_msg), new AlertDialogs.ActionListeners() {

            @Override
            public void onPositiveClick(DialogInterface arg0, int arg1) {
                MainActivity.sendLogoutRequest(TSHomeActivity.this, null);
            }


            @Override
            public void onNegativeClick(DialogInterface arg0, int arg1) {

            }

        });
    }


    @SuppressWarnings("all")
    public void onDrawerItemSelected(MenuItem menuItem) {

        Class fragmentClass = null;
        String error = null;

        switch (menuItem.getGroupId()) {

            case R.id.list_content: {
                switch (menuItem.getItemId()) {

                    case R.id.ts_missions: {
                        fragmentClass = BucketsFragment.class;
                        break;
                    }

                    default:
                        break;
                }

                try {

                    if (fragmentClass == null) {
                        error = getString(R.string.feature_failure_msg); // default message to display.
                    } else {

                        openFragment(fragmentClass);

                        menuItem.setChecked(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At OnDrawerItemSelected(...) of TSHomeActivity.");
                    error = e.getMessage();
                }

                break;
            }

            default:
                break;
        }

        if (error != null) {
            Utils.alert(TSHomeActivity.this, error);
        }

        drawerLayout.closeDrawers();

    }


    /**
     * Requires drawerHeader; with no logged-in user the thumbnail keeps its current image.
     */
    public void updateSliderThumbRequest() {
        final ImageView userThumb = drawerHeader.findViewById(R.id.user_thumbnail);
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();

        if (userDetail != null) {
            downloadThumbnail(userDetail.profileThumbnail, userThumb);
        }
    }


    /**
     * The dimensions are pixel floats truncated to int. Each call replaces the loader, and the
     * cached copy is cleared first so the image is fetched again, with driver_default shown until
     * it arrives.
     */
    private void downloadThumbnail(String imgUrl, ImageView img) {
        int width = (int) getResources().getDimension(R.dimen.slider_user_img_thumb_width);
        int height = (int) getResources().getDimension(R.dimen.slider_user_img_thumb_height);

        imageLoader = new ImageLoader(this, width, height, ImageLoader.TransformationType.Circle);
        imageLoader.clearFromCache(imgUrl);
        imageLoader.loadImage(imgUrl, R.drawable.driver_default, img);
    }


    /**
     * Fragments are tagged with their class name, so re-selecting an item reuses the existing one
     * without a transaction. A new one is built by reflection, which throws if the class has no
     * accessible no-argument constructor, and then replaces the contents of main_frame.
     */
    private void openFragment(Class fragmentClass) throws IllegalAccessException, InstantiationException {
        FragmentManager fragmentManager = getSupportFragmentManager();
        currFragment = fragmentManager.findFragmentByTag(fragmentClass.getName());

        if (currFragment == null) {
            currFragment = (Fragment) fragmentClass.newInstance();
            fragmentManager.beginTransaction().replace(R.id.main_frame, currFragment, fragmentClass.getName()).commit();
        }
    }


    public void requestAddFragment(Fragment frag) {
        requestAddFragment(frag, null);
    }


    /**
     * Adds into content_frame without removing what is there, unlike the on-top variant, which
     * adds into main_frame.
     */
    public void requestAddFragment(Fragment frag, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, frag, tag).commit();
    }


    public void requestAddOnTopFragment(Fragment frag) {
        requestAddOnTopFragment(frag, null);
    }


    public void requestAddOnTopFragment(Fragment frag, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, frag, tag).commit();
    }


    private void requestRemoveFromTop(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }


    @SuppressWarnings("all")
    private void openActivity(Class<? extends Activity> activity) {
        startActivity(new Intent(this, activity));
    }


    public void requestGlobalSearch() {
        TSGlobalSearchFragment globalSearchFragment = new TSGlobalSearchFragment();
        // A picked result is forwarded only when the current fragment is BucketsFragment;
        // otherwise it is ignored.
        globalSearchFragment.setListener(new TSGlobalSearchFragment.TSGlobalSearchFragmentListener() {
            @Override
            public void onItemSelected(ATSSearchedTask searchedTask) {
                if (currFragment instanceof BucketsFragment) {
                    ((BucketsFragment)currFragment).requestSearchedTask(searchedTask);
                }
            }
        });
        globalSearchFragment.show(getSupportFragmentManager(), null);
    }


    /**
     * Any added map is removed first. The new instance is stored but not attached; the caller
     * attaches it, and getMapFragment returns it afterwards.
     */
    public TSMapFragment requestMapFragment() {
        removeMapRequest();
        mapFragment = new TSMapFragment();
        return mapFragment;
    }


    public TSMapFragment getMapFragment() {
        return mapFragment;
    }


    public boolean isMapVisible() {
        return mapFragment != null && mapFragment.isVisible();
    }


    /**
     * Reuses or creates the map, sets its bundles and listener before it is shown, then shows it
     * if already added or adds it into content_frame.
     */
    public void openMapRequest(ArrayList<ABundle> bundles, TSMapFragment.TSMapFragmentListener listener) {
        Log.d("Map Fragment ==>> " + mapFragment);
        if (mapFragment == null) {
            mapFragment = new TSMapFragment();
        }
        Log.d("Is Added ==>> " + mapFragment.isAdded());
        mapFragment.setBundles(bundles);
        mapFragment.setListener(listener);
        if (mapFragment.isAdded()) {
            mapFragment.show();
        } else {
            requestAddFragment(mapFragment);
        }
    }


    public void closeMapRequest() {
        // Only hides the map; the instance stays, so openMapRequest can show it again with new
        // bundles.
        if (mapFragment != null && !mapFragment.isHidden()) {
            mapFragment.hide();
        }
    }


    public void removeMapRequest() {
        // A map that was never added is left in the field; only an added map is torn down and
        // cleared.
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.removeMap();
            mapFragment = null;
        }
    }

    public void updateMapUIRequest() {
        // Runs on the UI thread so hub and scanner callbacks can call it, and refreshes only a
        // visible map.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mapFragment!=null && mapFragment.isVisible()){
                    Log.i("<<<<<<Updating the map according to jobs>>>>>>");
                    mapFragment.updateUIComponents(true);
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;

        switch (id) {
            case android.R.id.home:
                requestShowDrawer();
                handled = true;
                break;
            default:
                // Anything other than the home icon goes to the default handler, which decides the
                // return value.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

//<editor-fold desc="SignalR Callbacks">

    @Override
    public void connected() {

    }


    @Override
    public void connecting() {

    }


    @Override
    public void reconnecting() {

    }


    @Override
    public void disconnected() {

    }

//</editor-fold>

//<editor-fold desc="BundleHub Callbacks">

    @Override
    public void newTaskBundle(JsonPrimitive bundle) {
        // The payload is a JSON object carried as a string inside the primitive. New and updated
        // bundles share addUpdateBundles, malformed JSON is logged and dropped, and pushes are
        // discarded while no TaskContextManager instance exists.
        try {
            if (TaskContextManager.isStaticInstanceExist()) {
                ABundle aBundle = new ABundle(new JSONObject(bundle.getAsString()));
                TaskContextManager.getInstance().addUpdateBundles(aBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At newTaskBundle(...) of TSHomeActivity");
        }
    }


    @Override
    public void updateTaskBundle(JsonPrimitive bundle) {
        // Same path as newTaskBundle, so an update for an unknown bundle is merged the same way as
        // a new one.
        try {
            if (TaskContextManager.isStaticInstanceExist()) {
                ABundle aBundle = new ABundle(new JSONObject(bundle.getAsString()));
                TaskContextManager.getInstance().addUpdateBundles(aBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateTaskBundle(...) of TSHomeActivity");
        }
    }


    @Override
    public void removeTaskBundle(JsonPrimitive bundleId) {
        if (TaskContextManager.isStaticInstanceExist()) {
            // The primitive carries the bundle id as a string.
            TaskContextManager.getInstance().deleteBundles(bundleId.getAsString());
        }
    }

//</editor-fold>

//<editor-fold desc="TasksHub Callbacks">

    @Override
    public void newTask(JsonPrimitive task) {
        // Tasks follow the same parse-and-merge path as bundles, through addUpdateTasks.
        try {
            if (TaskContextManager.isStaticInstanceExist()) {
                ATSTask aTask = new ATSTask(new JSONObject(task.getAsString()));
                TaskContextManager.getInstance().addUpdateTasks(aTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At newTask(...) of TSHomeActivity");
        }
    }


    @Override
    public void updateTask(JsonPrimitive task) {
        // Identical to newTask; new and updated tasks are not told apart here.
        try {
            if (TaskContextManager.isStaticInstanceExist()) {
                ATSTask aTask = new ATSTask(new JSONObject(task.getAsString()));
                TaskContextManager.getInstance().addUpdateTasks(aTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateTask(...) of TSHomeActivity");
        }
    }


    @Override
    public void removeTask(JsonPrimitive taskId) {
        if (TaskContextManager.isStaticInstanceExist()) {
            // The primitive carries the task id as a string, and the delete is skipped while no
            // task context exists.
            TaskContextManager.getInstance().deleteTasks(taskId.getAsString());
        }
    }

//</editor-fold>


}
