/*
 * Gates entry into the courier app and then hosts whichever home screen the user ends up in.
 * Startup runs as one chain: welcome dialog, access token check or login, user profile fetch,
 * location check, permissions, account verification, Google Play Services check with push
 * registration, and finally the task system or the delivery home screen. Child screens report back
 * through an int extra that onActivityResult turns into the next step. The isInitializing flag
 * stops chains from overlapping, and isAlive stops background callbacks from touching a destroyed
 * screen. Other activities reach the static instance for restart checks and logout.
 */
package com.torravan.courier;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torravan.common.constants.Constants;
import com.torravan.common.context.ApplicationBehaviorProtocol;
import com.torravan.common.context.ApplicationLifecycleProtocol;
import com.torravan.common.context.StaticContext;
import com.torravan.common.database.DBQueryExecutor;
import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.location.LocationValidator;
import com.torravan.common.manager.ActivityManager;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.auth.PushAccessToken;
import com.torravan.common.model.notifications.APostNotificationResponse;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.GooglePlayServices;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.PushService;
import com.torravan.common.webservice.api.UserServices;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.events.RefreshJobsEvent;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.login.LoginActivity;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.verification.AccountVerificationActivity;
import com.torravan.courier.welcome.WelcomeDialog;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends ActivityManager implements ApplicationLifecycleProtocol, ApplicationBehaviorProtocol{
    /**
     * Set in onCreate and refreshed in onResume. sendLogoutRequest and the push re-registration in
     * validateRestartRequest reach the activity only through this field. When it is null, logout
     * does nothing.
     */
    private static MainActivity instance;

    /**
     * Request codes let onActivityResult tell which child screen returned.
     * PERMISSION_VERIFY_REQUEST goes to PermissionRequestor rather than to startActivityForResult
     * here.
     */
    private static final int LOGIN_REQUEST = 101;
    private static final int JOB_VIEW_REQUEST = 102;
    private static final int ACCOUNT_VERIFY_REQUEST = 107;
    private static final int PERMISSION_VERIFY_REQUEST = 109;
    private static final int TASK_VIEW_REQUEST = 112;

    /**
     * The options layout holds the retry and logout buttons shown when idle. The progress layout
     * replaces it while the startup chain runs, and the two always swap visibility together.
     */
    private RelativeLayout options;
    private RelativeLayout progress;
    private ProgressBar progressBar;
    private TextView progressTxt;
    private Button retry;
    private ImageButton logout;

    /**
     * True while a startup chain is running, so initializeOperation ignores repeat calls from
     * retry taps or network reconnects. It is cleared by dismissProgress and by a failed token
     * check. It is also cleared explicitly before restarting after a child screen returns, because
     * that chain never dismissed its progress.
     */
    private boolean isInitializing;

    // Push notification
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Created lazily, in registerForPush or inside the background registration task if still null.
     */
    private GoogleCloudMessaging gcm;

    /**
     * True from onCreate until onDestroy. Background network callbacks check it before showing
     * alerts or continuing the chain.
     */
    private boolean isAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crash reporting is set up before any other startup work, so failures during setup are
        // captured.
        Fabric.with(this, new Crashlytics());

        Log.i(CurrentLocation.TAG, "Current Location ==>> " + CurrentLocation.getLocation());
        setContentView(R.layout.activity_main);

        retry = (Button)findViewById(R.id.retry);
        logout = (ImageButton)findViewById(R.id.logout);

        options = (RelativeLayout)findViewById(R.id.components);
        progress = (RelativeLayout)findViewById(R.id.progress_layout);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressTxt = (TextView)findViewById(R.id.progress_status);

        Log.d("Main Activity onCreate()=====>>>> " + savedInstanceState);
        // Only a fresh launch starts the chain here. A recreated activity with saved state relies
        // on retry, reconnects or child results to continue.
        if(savedInstanceState == null){
            initializeOperation();
        }

        // Assigned after initializeOperation, so during the synchronous start of the first chain
        // getInstance still returns null or an earlier instance.
        instance = this;
        isAlive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are reattached on each start. A retry tap during a running chain is dropped by
        // the isInitializing guard.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeOperation();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logoutAlert();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main Activity onResume()=====>>>>" + isInitializing);
        // Points the static instance back at this activity each time it resumes.
        instance = this;

    }

    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);

        if(!isRegistrationCall) {
            initializeOperation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Main Activity onPause()=====>>>>");
    }

    /**
     * Swaps only when the options layout is visible. doPostLoginProcess and requestJobsView can
     * both call this in one chain, and the second call leaves the running progress untouched. The
     * bar stays indeterminate until the counted updateProgress switches it.
     */
    private void showProgress(){
        Log.i("Show Progress Called ===>>> ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                    try {
                        if(options.getVisibility() == RelativeLayout.VISIBLE) {
                            progress.setVisibility(RelativeLayout.VISIBLE);
                            progressBar.setIndeterminate(true);

                            options.setVisibility(RelativeLayout.INVISIBLE);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(e.getMessage() + " At showProgress() of MainActivity.class");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Log.e(e.getMessage() + " At showProgress() of MainActivity.class");
                    }

            }
        });

    }

    /**
     * Switches the bar to determinate and shows a count. For example, progressVal 3, maxVal 10 and
     * message "Loading jobs" display "Loading jobs(3/10)". The opening call from
     * openDeliverySystemInBackground passes 0 and 0, giving "(0/0)" until the database reports
     * real numbers. Safe to call from worker threads because the work is posted to the UI thread.
     */
    private void updateProgress(final int progressVal, final int maxVal, final String message){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (progressBar.isIndeterminate()) {
                        progressBar.setIndeterminate(false);
                    }

                    progressBar.setMax(maxVal);
                    progressBar.setProgress(progressVal);

                    if (message != null) {
                        progressTxt.setText(message + "(" +progressVal+ "/" +maxVal +")");
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At showProgress() of MainActivity.class");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At showProgress() of MainActivity.class");
                }

            }
        });
    }

    /**
     * Text-only variant that appends "..." and leaves the bar's determinate or indeterminate mode
     * unchanged.
     */
    private void updateProgress(final String message){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message != null) {
                        progressTxt.setText(message + "...");
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At updateProgress(...) of MainActivity.class");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At updateProgress(...) of MainActivity.class");
                }




            }
        });
    }

    /**
     * Every point where the chain stops and waits for the user ends here. The flag is cleared
     * right away on the calling thread, before the visibility swap is posted, so a retry can start
     * a new chain at once.
     */
    private void dismissProgress(){
        Log.i("Dismiss Progress Called ===>>> ");

        isInitializing = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progress.setVisibility(RelativeLayout.INVISIBLE);
                    options.setVisibility(RelativeLayout.VISIBLE);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At dismissProgress() of MainActivity.class");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(e.getMessage() + " At dismissProgress() of MainActivity.class");
                }
            }
        });


    }

    /**
     * Public entry for other activities to check whether the logged-in user changed on the server
     * since it was cached.
     */
    public static void restrartRequest(Activity activity, MainActivityRestartListener listener){
        validateRestartRequest(activity, listener);
    }

    private static void validateRestartRequest(final Activity activity, final MainActivityRestartListener listener){

        final AUserDetail oldUser = StaticContext.getLoggedInUserDetail();
        // Without a logged-in user or a stored updatedAt there is nothing to compare, so the
        // listener is told the restart was cancelled, synchronously on the caller's thread.
        if(!StaticContext.hasUserLoggedIn(activity) || oldUser == null || oldUser.updatedAt == null){
            if(listener != null){
                listener.cancelledRestrart();
            }
            return;
        }

        // The profile request runs on a new thread. Listener callbacks therefore arrive off the UI
        // thread, and any UI work is posted by restartAlert.
        new Thread(new Runnable() {
            @Override
            public void run() {

                UserServices userServ = new UserServices(false);

                boolean status = userServ.getLoggedInUserDetails(activity, new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {
                        final AUserDetail newUser = (AUserDetail)model;
                        // Storing the fresh user goes through the change listener. A timestamp
                        // change shows the reload alert, a locale change applies the new locale,
                        // and otherwise only push registration may be retried.
                        StaticContext.setLoggedInUserDetail(newUser, new StaticContext.AUserDetailChangeListener() {
                            @Override
                            public boolean onTimestampUpdated(Date updatedTime) {

                                restartAlert(activity, R.string.reload_alert_msg);

                                if(listener != null){
                                    listener.restrartRequested();
                                }

                                return true;
                            }

                            @Override
                            public boolean onLocaleUpdated(AUserLocale locale) {

                                resetLocale(activity, locale);

                                if(listener != null){
                                    listener.restrartRequested();
                                }

                                return true;
                            }

                            @Override
                            public void onNothingChanged() {

                                // Push is re-registered only when the server copy says it is not
                                // registered, the caller is the delivery HomeActivity, and a
                                // MainActivity exists to do it. This uses the listener-less Play
                                // Services check, so nothing is shown on failure.
                                if(!newUser.pushRegistered && activity instanceof HomeActivity && MainActivity.getInstance() != null){
                                    MainActivity.getInstance().registerForPushInMainThread();
                                }

                                if(listener != null){
                                    listener.cancelledRestrart();
                                }
                            }
                        });
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        // A forced logout goes through the MainActivity instance, and the restart
                        // listener is not called in this case.
                        MainActivity.sendLogoutRequest(activity, error);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if(listener != null){
                            listener.requestFailed(error);
                        }
                    }
                });

                // A false return is treated as no connection and reported as a no_internet error,
                // in addition to any callback the service may have made.
                if(!status && listener != null){
                    listener.requestFailed(new JResponseError(activity.getString(R.string.no_internet)));
                }


            }
        }).start();


    }

    /**
     * Skips a finishing activity and builds the dialog on its UI thread, since callers run on
     * worker threads. The dialog cannot be cancelled, so the only way out is its reload button.
     */
    private static void restartAlert(final Activity activity, final int messageRes){

        if(activity.isFinishing()){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(messageRes))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.reload), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent i = new Intent(activity, MainActivity.class);
                                // CLEAR_TOP removes the activities above an existing MainActivity
                                // in the task, so startup runs again from the top.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Log.i("Restarting the app!!!");
                                activity.startActivity(i);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Entry point of the startup chain. The welcome dialog appears only until WelcomeDialog
     * reports it was broadcast. After that, validation starts directly.
     */
    public void initializeOperation() {

        if(!isInitializing){
            isInitializing = true;

        }else {
            return;
        }

        if(WelcomeDialog.isBroadcasted(this)) {
            validateAccessToken();
        } else {
            // Overriding dismiss makes token validation follow whichever way the welcome dialog is
            // closed.
            WelcomeDialog dialog = new WelcomeDialog(MainActivity.this){
                @Override
                public void dismiss() {
                    super.dismiss();
                    validateAccessToken();
                }
            };

            dialog.show();
        }
    }

    /**
     * Only whether getAccessToken throws matters, since its return value is ignored. Any
     * exception, including one from doPostLoginProcess inside the same try, sends the user to the
     * login screen.
     */
    public void validateAccessToken(){

        try {
                StaticContext.getAccessToken(this);
                doPostLoginProcess();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(e.getMessage() + " At initializeOperation() of MainActivity.");
                // The flag is cleared because no progress was shown and dismissProgress will not
                // run. This lets the login result start work again.
                isInitializing = false;
                displayLoginActivity(null);
            }
    }

    /**
     * The force_msg extra is added only for a forced logout message. The login screen's outcome
     * returns under LOGIN_REQUEST.
     */
    private void displayLoginActivity(String forceLogoutMsg){
        Intent i = new Intent(this, LoginActivity.class);
        if(forceLogoutMsg != null){
            i.putExtra("force_msg", forceLogoutMsg);
        }
        startActivityForResult(i, LOGIN_REQUEST);
    }

    /**
     * Runs location, permissions and then account verification, each reporting progress text.
     * Every branch that stops (configuring, failure, permission denied, unverified account) ends
     * in dismissProgress, so the retry button comes back.
     */
    private void doPostProfileValidation(){

        updateProgress(getString(R.string.validating_loc_info));
        doLocationVerification(new LocationValidator.LocationValidatorListener() {
            @Override
            public void onSuccedded() {

                CurrentLocation.quickLocationUpdate(MainActivity.this);

                updateProgress(getString(R.string.validating_permission_info));
                doPermissionVerification(new PermissionRequestor.PermissionRequestorListener() {
                    @Override
                    public void onPermissionGranted() {

                        updateProgress(getString(R.string.verifying_user_profile));
                        // False means the verification screen was just opened. Progress is
                        // dismissed and the chain resumes from the ACCOUNT_VERIFY_REQUEST result.
                        boolean status = doAccountVerification();

                        if(status){
                            requestJobsView();
                        }else{
                            dismissProgress();
                        }

                    }

                    @Override
                    public void onPermissionDenied() {
                        dismissProgress();
                    }
                });

            }

            @Override
            public void onConfiguring() {
                dismissProgress();
            }

            @Override
            public void onFailed() {
                dismissProgress();
            }
        });


    }

    private void doLocationVerification(LocationValidator.LocationValidatorListener listener){
        LocationValidator validator = new LocationValidator(this, LocationValidator.LocationValidationType.OnOff);
        validator.validate(listener);
    }

    private void doPermissionVerification(PermissionRequestor.PermissionRequestorListener listener){

        // Fine location and external storage write are requested together under one rationale
        // string. The listener decides whether the chain continues.
        PermissionRequestor requestor = new PermissionRequestor(listener, getString(R.string.loc_media_permission_info), PERMISSION_VERIFY_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestor.request(this);
    }

    // Returns true if already verified, otherwise opens the verification screen and returns false
    private boolean doAccountVerification(){
        boolean verified = false;
        if(AccountVerificationActivity.isAcccountVerified(null)){
            verified = true;
        }else{
            Intent i = new Intent(this, AccountVerificationActivity.class);
            startActivityForResult(i, ACCOUNT_VERIFY_REQUEST);
        }

        return verified;
    }

    /**
     * Shows progress again because this is also reached from the verification result, when
     * progress was hidden. Play Services success or a forced continue opens the home view,
     * recovery stops and waits for the user, and failure closes this activity.
     */
    private void requestJobsView(){
        Log.d("Display Jobs View ====>>>> ");

        showProgress();

        updateProgress(getString(R.string.validating_google_play_services));
        registerForPushInMainThread(new GooglePlayServices.GooglePlayServicesListeners() {
            @Override
            public void onSuccess() {
                openHomeView();
            }

            @Override
            public void onRecovering() {
                dismissProgress();
            }

            @Override
            public void onForceContinue() {
                openHomeView();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }

    /**
     * Relies on a cached user, which fetchUserProfile guarantees before this point. The home
     * network's taskSysIntegrationEnable flag picks the task system over the delivery screens.
     */
    private void openHomeView(){

        AUserDetail user = StaticContext.getLoggedInUserDetail();

        if(user.homeNetwork.taskSysIntegrationEnable){
            openTaskSystem();
        } else {
            openDeliverySystemInBackground();
        }

    }

    /**
     * Cached jobs are loaded from the database on a worker thread with progress mirrored on
     * screen. The home screen is then asked to refresh, flagged asynchronous, only when at least
     * one job was loaded. For example, 0 cached jobs passes false.
     */
    private void openDeliverySystemInBackground(){

        final String msg = getString(R.string.loading_jobs);
        updateProgress(0, 0, msg);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JobContextManager.context().tryLoadJobsFromDB(new DBQueryExecutor.DBQueryExecutorListener() {
                    @Override
                    public void onProgressUpdate(int progress, int max) {
                        updateProgress(progress, max, msg);
                    }

                    @Override
                    public void onLoadingCompleted(ArrayList<?> jobs) {
                        openDeliverySystem(jobs.size() > 0);
                    }
                });
            }
        }).start();
    }

    private void openTaskSystem(){
        Intent i = new Intent(this, TSHomeActivity.class);
        startActivityForResult(i, TASK_VIEW_REQUEST);
    }

    private void openDeliverySystem(boolean refreshReq){
        Intent i = new Intent(this, HomeActivity.class);
        // The extra's key is the name of the async refresh event type, and its value says whether
        // a refresh is wanted.
        i.putExtra(RefreshJobsEvent.RefreshJobsEventType.async.toString(), refreshReq);
        startActivityForResult(i, JOB_VIEW_REQUEST);
    }

    private void displayForceUpdateView(){
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult on MainActivity class created");

        int actResult = Constants.RESULT_NONE;
        if(data != null){
            actResult = data.getIntExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), Constants.RESULT_NONE);
        }

        switch (requestCode){
            case TASK_VIEW_REQUEST:
                Log.d("MainActivity OnActivityResult =>> TASK_VIEW_REQUEST > " + actResult);
                switch (actResult){
                    case Constants.RESULT_NONE:
                    case Constants.RESULT_RESTART:
                        // The chain that opened the task screen never called dismissProgress, so
                        // the flag is still true. Without clearing it, initializeOperation would
                        // return immediately.
                        isInitializing = false;
                        initializeOperation();
                        break;

                    case Constants.RESULT_LOGIN:
                        // data is non-null here because the RESULT_LOGIN value came from it. The
                        // local session is cleared and the login screen opens with the message it
                        // carried.
                        localLogout(data.getStringExtra(Constants.ResultKeys.LOGIN_ERROR_MSG.toString()));
                        break;

                    case Constants.RESULT_UPDATE:
                        displayForceUpdateView();
                        break;
                    case Constants.RESULT_QUIT:
                        finish();
                }
                break;
            case ACCOUNT_VERIFY_REQUEST:
                switch (actResult){
                    case Constants.RESULT_RESTART:
                    case Constants.RESULT_NONE:
                        // A verification screen that returns NONE or RESTART reruns from the
                        // profile fetch, skipping the welcome dialog and token check. RESULT_OK
                        // skips straight to the Play Services step.
                        doPostLoginProcess();
                        break;

                    case Constants.RESULT_LOGIN:
                        localLogout(data.getStringExtra(Constants.ResultKeys.LOGIN_ERROR_MSG.toString()));
                        break;

                    case Constants.RESULT_OK:
                        requestJobsView();
                        break;
                    case Constants.RESULT_QUIT:
                        finish();
                    default:
                        break;
                }
                break;

            case JOB_VIEW_REQUEST:

                Log.d("MainActivity OnActivityResult =>> JOB_VIEW_REQUEST > " + actResult);
                switch (actResult){

                    case Constants.RESULT_NONE:
                    case Constants.RESULT_RESTART:
                        isInitializing = false;
                        initializeOperation();
                        break;

                    case Constants.RESULT_LOGIN:
                        localLogout(data.getStringExtra(Constants.ResultKeys.LOGIN_ERROR_MSG.toString()));
                        break;

                    case Constants.RESULT_UPDATE:
                        displayForceUpdateView();
                        break;

                    case Constants.RESULT_QUIT:
                        finish();
                        break;
                }
                break;

            case LOGIN_REQUEST:

                switch (actResult){
                    // Login succeeded, so the chain continues from the profile fetch without going
                    // back through initializeOperation.
                    case Constants.RESULT_NONE:
                        doPostLoginProcess();
                        break;

                    case Constants.RESULT_QUIT:
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Shared continuation after a valid token or a login. It shows progress and then loads or
     * reuses the user profile.
     */
    private void doPostLoginProcess(){
        showProgress();
        fetchUserProfile();
    }




    //=========================================================================Logout Implementation==========================================================================================

    public static void sendLogoutRequest(Activity activity, Exception error){
        // Convenience overload for callers that need no logout callbacks.
        sendLogoutRequest(activity, error, null);
    }

    /**
     * Does nothing when no MainActivity instance exists, and in that case the listener is never
     * called. Otherwise logout runs on the given activity's UI thread.
     */
    public static void sendLogoutRequest(Activity activity, Exception error, MainActivityLogoutListener listener){
        MainActivity instance = MainActivity.getInstance();
        if(instance != null){
            instance.logoutOperationInMainThread(activity, error, listener);
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Asks the app manager for the new locale, then shows the reload alert so the app restarts
     * under it.
     */
    public static void resetLocale(Activity activity, AUserLocale newLocale){

        RUCourierAppManager.getInstacne().requestNewLocale(newLocale.getLocale());

        restartAlert(activity, R.string.change_locale_alert_msg);
    }


    //=========================================================================Push Notification Implementation==========================================================================================

    private void registerForPushInMainThread(){
        registerForPushInMainThread(null);
    }

    /**
     * With a listener, the Play Services check reports events and registers push only on success.
     * Without one, a plain boolean check registers silently or does nothing. Either way it runs on
     * the UI thread, because the check may show dialogs.
     */
    private void registerForPushInMainThread(final GooglePlayServices.GooglePlayServicesListeners listener){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(listener != null){

                    GooglePlayServices.checkPlayServicesWithEvent(MainActivity.this, new GooglePlayServices.GooglePlayServicesListeners() {
                        @Override
                        public void onSuccess() {
                            registerForPush();
                            // Registration starts before the listener opens the home view, so it
                            // can still be running in the background after navigation.
                            listener.onSuccess();
                        }

                        @Override
                        public void onRecovering() {
                            listener.onRecovering();
                        }

                        @Override
                        public void onForceContinue() {
                            listener.onForceContinue();
                        }

                        @Override
                        public void onFailure() {
                            listener.onFailure();
                        }
                    });

                }else {

                    if (GooglePlayServices.checkPlayServices(MainActivity.this)) {
                        registerForPush();
                    }
                }


            }
        });
    }

    /**
     * A stored registration id is reused only when it is non-empty and was stored under the
     * current app version code. For example, a stored version 5 with the app now at 6 forces a new
     * registration.
     */
    private void registerForPush(){
        gcm = GoogleCloudMessaging.getInstance(this);
        PushAccessToken token = KeychainManager.storedPushAccessToken(MainActivity.this);

        int currentAppVerCode = Utils.getAppVersion(MainActivity.this);

        if (token.getRegId().isEmpty() || token.getVersionCode() != currentAppVerCode) {
            registerInBackground(MainActivity.this);
        } else {
            sendRegistrationIdOnServer(token.getRegId());
        }
    }

    private void registerInBackground(final Context context){

        // register is a blocking network call, so it runs in an AsyncTask. The id is sent to the
        // server before it is stored. An IOException leaves the stored token unchanged, so the
        // next call tries again.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    String regId = gcm.register(SENDER_ID);
                    sendRegistrationIdOnServer(regId);
                    PushAccessToken token = new PushAccessToken(regId, Utils.getAppVersion(context));
                    KeychainManager.storePushAccessToken(context, token);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.e("Error :" + ex.getMessage());
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the id to the server on its own thread. On success it marks the cached user as
     * pushRegistered, which keeps later restart checks from re-registering while that cached
     * detail is in use.
     */
    private void sendRegistrationIdOnServer(final String regId){
        Log.d("Device Registered on GCM ");

        new Thread(new Runnable() {
            @Override
            public void run() {
                PushService service = new PushService(false);
                service.registerOnServerForPush(MainActivity.this, regId, new PushService.PushServiceListeners() {
                    @Override
                    public void onSuccess(APostNotificationResponse response) {
                        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
                        if(userDetail != null){
                            userDetail.pushRegistered = true;
                        }
                        Log.i("Succeeded to Register push notification for the server, User "+ response.firstName);
                    }

                    @Override
                    public void onForceLogout(Exception error) {

                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e("Failed to Register push notification for the server. Error Messgage %@" + error.getMessage());
                    }
                });
            }
        }).start();
    }

    /**
     * A cached user skips the network fetch and goes straight to the device checks.
     */
    private void fetchUserProfile(){

       if(StaticContext.getLoggedInUserDetail() == null) {
           fetchUserProfileInBackground();
       } else{
           doPostProfileValidation();
       }
    }

    private void fetchUserProfileInBackground(){

        updateProgress(getString(R.string.fetching_user_profile));

        new Thread(new Runnable() {
            @Override
            public void run() {

                UserServices userServ = new UserServices(false);

                boolean status = userServ.getLoggedInUserDetails(MainActivity.this, new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {

                        // Skips everything if the activity was destroyed while the request was in
                        // flight.
                        if (MainActivity.this.isAlive) {
                            AUserDetail user = (AUserDetail) model;

                            StaticContext.setLoggedInUserDetail(user, new StaticContext.AUserDetailChangeListener() {
                                @Override
                                public boolean onTimestampUpdated(Date updatedTime) {
                                    return false;
                                }

                                @Override
                                public boolean onLocaleUpdated(AUserLocale locale) {
                                    resetLocale(MainActivity.this, locale);
                                    return true;
                                }

                                @Override
                                public void onNothingChanged() {
                                    MainActivity.this.doPostProfileValidation();
                                }
                            });
                        }
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        // Cleared first so a later start is not blocked, since no dismissProgress
                        // follows on this path.
                        MainActivity.this.isInitializing = false;
                        Log.e(error.getMessage() + " At doPostLoginProcess() of MainActivity Class");

                        if(MainActivity.this.isAlive) {
                            logoutOperationInMainThread(MainActivity.this, error, null);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At doPostLoginProcess() of MainActivity Class");
                        Log.i("Alive Status ===>>> " + MainActivity.this.isAlive);
                        profileFailureHandler(error);
                    }
                });

                // A false return is treated as no connection and handled like any other profile
                // failure.
                if(!status){
                    profileFailureHandler(new JResponseError(getString(R.string.no_internet)));
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread. Both the alert and dismissProgress post their UI work, and
     * both are skipped once the activity is destroyed.
     */
    private void profileFailureHandler(final Exception error){
        if(isAlive) {

            if (error != null) {
                Utils.showAlertOnMainThread(this, error.getMessage());
            }

            dismissProgress();

        }
    }

    //-----------------------------------------------------------------------Logout Implementation-----------------------------------------------------------

    @Override
    public void forceAppUpdate() {
        // Delegates to the same handler used for the RESULT_UPDATE outcome from child screens.
        displayForceUpdateView();
    }

    @Override
    public void appLifeccycleLogOut(JResponseError error) {

    }

    /**
     * Confirming logs out from this activity with no triggering error, so a failed server call
     * shows an alert instead of forcing a logout. Cancelling does nothing.
     */
    private void logoutAlert(){
        AlertDialogs.actionAlert(this, getString(R.string.logout), getString(R.string.logout_msg), new AlertDialogs.ActionListeners() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                logoutOperation(MainActivity.this, null, null);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Posts to the target activity's UI thread because logoutOperation creates a progress dialog
     * on that activity.
     */
    private void logoutOperationInMainThread(final Activity activity, final Exception mainError, final MainActivityLogoutListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutOperation(activity, mainError, listener);
            }
        });
    }

    /**
     * The server checkout runs on a worker thread while a progress dialog is shown. Success or a
     * forced logout always ends the session. A failure ends it only when a triggering error was
     * passed in; otherwise the user sees an alert and stays logged in. onLogout fires only after a
     * successful checkout.
     */
    private void logoutOperation(final Activity activity, final Exception mainError, final MainActivityLogoutListener listener){

        final ProgressDialog progress;
        progress = Utils.getProgress(activity, getString(R.string.logout));

        new Thread(new Runnable() {
            @Override
            public void run() {

                UserServices userServ = new UserServices(false);
                boolean callStatus = userServ.requestCheckOut(activity, new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {

                        if(listener != null){
                            listener.onLogout();
                        }

                        progress.dismiss();
                        logout(activity, mainError);
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At logoutOperation() of MainActivity Class");
                        progress.dismiss();
                        logout(activity, error);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At logoutOperation() of MainActivity Class");
                        progress.dismiss();
                        logoutRequestFailureOperation(activity, mainError, R.string.default_response_error_msg, listener);
                    }
                });

                if(!callStatus){
                    progress.dismiss();
                    logoutRequestFailureOperation(activity, mainError, R.string.no_internet, listener);
                }
            }
        }).start();


    }

    /**
     * With no original error, the failure is shown and reported to the listener. With one, the
     * logout proceeds anyway, because the session was already rejected.
     */
    private void logoutRequestFailureOperation(Activity activity, Exception error, int failureMsgRes, MainActivityLogoutListener listener){
        if(error == null) {
            Utils.showAlertOnMainThread(activity, getString(failureMsgRes));

            if(listener != null){
                listener.onFailed();
            }
        } else {
            logout(activity, error);
        }
    }

    /**
     * On MainActivity the session is cleared in place. On any other activity it finishes with
     * RESULT_LOGIN, and MainActivity's onActivityResult then runs localLogout. For example, a
     * forced logout on HomeActivity goes through JOB_VIEW_REQUEST to localLogout.
     */
    private void logout(Activity activity, Exception error){

        if(activity instanceof MainActivity) {
            localLogout(error == null ? null : error.getMessage());
        } else {
            doLogout(activity, error);
        }
    }

    private void doLogout(Activity activity, Exception error){
        Intent data = new Intent();
        data.putExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), Constants.RESULT_LOGIN);
        if(error != null) {
            data.putExtra(Constants.ResultKeys.LOGIN_ERROR_MSG.toString(), error.getMessage());
        }

        // resultCode is always RESULT_OK because onActivityResult decides only from the extra.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Clears the stored token, user details and every static context before opening login, so the
     * login screen starts with no session left behind.
     */
    private void localLogout(final String errorMsg){

        KeychainManager.resetAccessToken(this);
        KeychainManager.resetUserDetails(this);
        StaticContext.reset();
        JobContextManager.reset();
        TaskContextManager.reset();

        displayLoginActivity(errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Main Activity Destroy ===>>>> ");
        // From here on, pending background callbacks skip their UI and chain work.
        isAlive = false;
    }

    /**
     * onLogout runs only after a successful server checkout. onFailed runs only when checkout
     * fails and no triggering error was passed in.
     */
    public static interface MainActivityLogoutListener{

        public void onLogout();
        public void onFailed();
    }

    /**
     * restrartRequested follows a reload or locale alert. cancelledRestrart means there was
     * nothing to compare or nothing changed. requestFailed carries service errors or a
     * no-connection error.
     */
    public static interface MainActivityRestartListener{

        public void restrartRequested();
        public void cancelledRestrart();
        public void requestFailed(Exception error);
    }
}
