package com.torravan.common.context;

import android.content.Context;

import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.utility.Log;

import java.util.Date;
import java.util.Locale;

/**
 * In-memory session: the logged-in user and the access token, loaded on first use through the
 * application's IContextLoaderFactory (which reads KeychainManager).
 */
public class StaticContext {

    /**
     * Told what changed when a new user detail is set. A true return means the change was handled
     * and the later callbacks are skipped; onNothingChanged is the normal way on.
     */
    public interface AUserDetailChangeListener {
        public boolean onTimestampUpdated(Date newTimestamp);
        public boolean onLocaleUpdated(AUserLocale locale);
        public void onNothingChanged();
    }

    private static AUserDetail userDetail;
    private static AccessToken accessToken;

    public static synchronized AUserDetail getLoggedInUserDetail() {
        if (userDetail == null) {
            IContextLoaderFactory.IContextLoader loader = loader();
            if (loader != null) {
                userDetail = loader.userDetail();
            }
        }
        return userDetail;
    }

    /**
     * Stores the user (in memory and in KeychainManager), then tells the listener whether
     * updatedAt changed, the user's locale differs from the app's, or nothing changed.
     */
    public static void setLoggedInUserDetail(AUserDetail newUserDetail, AUserDetailChangeListener listener) {
        AUserDetail oldUserDetail;
        synchronized (StaticContext.class) {
            oldUserDetail = getLoggedInUserDetail();
            userDetail = newUserDetail;
        }
        ApplicationManager app = ApplicationManager.getInstacne();
        if (app != null && newUserDetail != null) {
            KeychainManager.storeUserDetail(app, newUserDetail);
        }

        if (listener == null || newUserDetail == null) {
            return;
        }
        if (oldUserDetail != null && isTimestampChanged(oldUserDetail.updatedAt, newUserDetail.updatedAt)
                && listener.onTimestampUpdated(newUserDetail.updatedAt)) {
            return;
        }
        if (isLocaleChanged(newUserDetail.locale) && listener.onLocaleUpdated(newUserDetail.locale)) {
            return;
        }
        listener.onNothingChanged();
    }

    public static String getUserId() {
        AUserDetail user = getLoggedInUserDetail();
        return user == null ? null : user.userId;
    }

    public static boolean hasUserLoggedIn(Context context) {
        try {
            return !getAccessToken(context).getToken().isEmpty();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * @throws IllegalStateException when no token is stored, i.e. nobody is logged in.
     */
    public static synchronized AccessToken getAccessToken(Context context) {
        if (accessToken == null) {
            IContextLoaderFactory.IContextLoader loader = loader();
            accessToken = loader != null ? loader.accessToken() : KeychainManager.storedAccessToken(context);
        }
        if (accessToken == null) {
            throw new IllegalStateException("No access token stored");
        }
        return accessToken;
    }

    /**
     * Forgets the in-memory session (KeychainManager is reset by the caller).
     */
    public static synchronized void reset() {
        Log.d("StaticContext reset");
        userDetail = null;
        accessToken = null;
    }

    private static IContextLoaderFactory.IContextLoader loader() {
        ApplicationManager app = ApplicationManager.getInstacne();
        return app == null ? null : app.createLoader();
    }

    private static boolean isTimestampChanged(Date oldTime, Date newTime) {
        return oldTime == null ? newTime != null : !oldTime.equals(newTime);
    }

    /**
     * A user locale without a language changes nothing; a country is compared only when given.
     */
    private static boolean isLocaleChanged(AUserLocale userLocale) {
        ApplicationManager app = ApplicationManager.getInstacne();
        if (userLocale == null || app == null) {
            return false;
        }
        Locale locale = userLocale.getLocale();
        Locale current = app.getResources().getConfiguration().locale;
        if (locale.getLanguage().isEmpty()) {
            return false;
        }
        return !locale.getLanguage().equals(current.getLanguage())
                || (!locale.getCountry().isEmpty() && !locale.getCountry().equals(current.getCountry()));
    }
}
