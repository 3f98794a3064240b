package com.torravan.courier;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.torravan.common.context.StaticContext;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;

import java.util.Locale;

/**
 * The courier app's Application. It applies the logged-in user's locale to the app's resources,
 * at start-up and whenever the user's locale changes.
 */
public class RUCourierAppManager extends ApplicationManager {

    public static RUCourierAppManager getInstacne() {
        return (RUCourierAppManager) ApplicationManager.getInstacne();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AUserDetail user = StaticContext.getLoggedInUserDetail();
        if (user != null && user.locale != null) {
            requestNewLocale(user.locale.getLocale());
        }
    }

    /**
     * Screens created afterwards use the new locale; a locale without a language is ignored.
     */
    public void requestNewLocale(Locale locale) {
        if (locale == null || locale.getLanguage().isEmpty()) {
            return;
        }
        Log.i("Applying app locale ==>> " + locale);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
