/*
 * Keeps a process-wide handle to itself and, through a lifecycle tracker registered in onCreate,
 * follows every activity from creation to destruction. A count of started activities moving from 0
 * to 1 marks a return to the foreground, and from 1 to 0 marks a move to the background. Each move
 * is passed to the live listener activities through dispatch. The externalAppReq flag can suppress
 * one round trip. createLoader serves the stored session and package details to callers that need
 * a context loader.
 */
package com.torravan.common.manager;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torravan.common.context.IContextLoaderFactory;
import com.torravan.common.crypto.ApplicationLifecycleCallbackListener;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * The process-wide Application. It tracks when the app goes to the background and comes back, and
 * tells the live activities (onForeground / onBackground, and onRestartRequest on a return from the
 * background), except around an external app opened on purpose (setExternalAppReq).
 */
public class ApplicationManager extends Application implements IContextLoaderFactory {

    private static final String LOG_FILE = "RUCourier.log";
    /**
     * Event codes for dispatch; any value other than FOREGROUND or BACKGROUND is handled as
     * RESTART.
     */
    private static final int FOREGROUND = 0, BACKGROUND = 1, RESTART = 2;

    /**
     * Assigned in onCreate, so getInstacne returns null until the Application has been created.
     */
    private static ApplicationManager instance;

    /**
     * Activities between onActivityCreated and onActivityDestroyed, whether started or not.
     */
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * Started-but-not-stopped activities; only the transitions 0 to 1 and 1 to 0 matter.
     */
    private int startedActivities;
    private boolean inForeground;
    /**
     * Set on a background move and consumed by the next foreground move, which then also
     * dispatches RESTART.
     */
    private boolean sentToBackground;
    /**
     * Cleared at the end of the next foreground move, so it exempts exactly one leave-and-return.
     */
    private boolean externalAppReq;

    public static ApplicationManager getInstacne() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Creates the connectivity singleton early with this context, which also registers its
        // broadcast receiver.
        NetConnectivityManager.getInstance(this);
        registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /**
     * Marks that an external app (e.g. the camera) is being opened, so leaving for it and coming
     * back are not treated as background and restart events.
     */
    public void setExternalAppReq(boolean externalAppReq) {
        this.externalAppReq = externalAppReq;
    }

    public static void releaseMemory() {
        Runtime runtime = Runtime.getRuntime();
        // gc() is only a request to the VM; the figures logged afterwards are divided by 1024 to
        // give KB.
        runtime.gc();
        Log.d("Memory released, free " + runtime.freeMemory() / 1024 + " KB of " + runtime.totalMemory() / 1024 + " KB");
    }

    public String getLogFile() {
        return new File(getFilesDir(), LOG_FILE).getAbsolutePath();
    }

    /**
     * Reads the stored session from KeychainManager.
     */
    @Override
    public IContextLoader createLoader() {
        return new IContextLoader() {
            @Override
            public AUserDetail userDetail() {
                // Each call reads the keychain again; nothing is cached in the loader.
                return KeychainManager.storedUserDetail(ApplicationManager.this);
            }

            @Override
            public AccessToken accessToken() {
                return KeychainManager.storedAccessToken(ApplicationManager.this);
            }

            @Override
            public String deviceAccessToken() {
                return KeychainManager.storedPushAccessToken(ApplicationManager.this).getRegId();
            }

            @Override
            public String appName() {
                return getApplicationInfo().loadLabel(getPackageManager()).toString();
            }

            @Override
            public String serverVersionNumber() {
                try {
                    // versionName of this app's own package; the NameNotFoundException branch
                    // returns "".
                    return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(e.getMessage() + " at serverVersionNumber() of ApplicationManager");
                    return "";
                }
            }
        };
    }

    private void dispatch(int event) {
        // Iterates over a copy, so activities created or destroyed by a listener during its
        // callback do not disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity instanceof ApplicationLifecycleCallbackListener && !activity.isFinishing()) {
                ApplicationLifecycleCallbackListener listener = (ApplicationLifecycleCallbackListener) activity;
                if (event == FOREGROUND) {
                    listener.onForeground(this);
                } else if (event == BACKGROUND) {
                    listener.onBackground(this);
                } else {
                    listener.onRestartRequest(this);
                }
            }
        }
    }

    private class LifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment tests the count before this start, so only the first start fires. The
            // inForeground check also skips it, for example when a rotated activity restarts after
            // a stop that left inForeground true.
            if (startedActivities++ == 0 && !inForeground) {
                inForeground = true;
                // Reads and clears the flag in one step, so RESTART is requested once per return
                // from the background.
                boolean returning = sentToBackground;
                sentToBackground = false;
                Log.d("Application in foreground, returning : " + returning + " external app : " + externalAppReq);
                if (!externalAppReq) {
                    dispatch(FOREGROUND);
                    // FOREGROUND always reaches the listeners before RESTART.
                    if (returning) {
                        dispatch(RESTART);
                    }
                }
                externalAppReq = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement fires when the last started activity stops. A stop caused by a
            // configuration change, such as a rotation, is not a background move; inForeground
            // then stays true, so the restart that follows dispatches nothing.
            if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
                inForeground = false;
                sentToBackground = true;
                if (!externalAppReq) {
                    dispatch(BACKGROUND);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops destroyed activities so dispatch never reaches them and the list does not keep
            // them alive.
            activities.remove(activity);
        }
    }
}
