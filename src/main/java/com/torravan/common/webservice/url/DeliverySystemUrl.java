/*
 * Supplies the delivery system's host settings to ServerUrl: a display label from a string
 * resource, the default host, and the preferences key under which a user-set host is stored.
 * getInstance lazily creates one shared instance.
 */
package com.torravan.common.webservice.url;

import com.torravan.common.R;
import com.torravan.common.manager.ApplicationManager;

public class DeliverySystemUrl extends ServerUrl {

    private static DeliverySystemUrl instance;

    public static DeliverySystemUrl getInstance() {
        if (instance == null) {
            instance = new DeliverySystemUrl();
        }
        return instance;
    }

    @Override public String getIdentityName() {
        return ApplicationManager.getInstacne().getString(R.string.delivery_system_host_name);
    }

    @Override public String getDefaultHostName() {
        return "api.company.example";
    }

    @Override public String getHostNameConfigKey() {
        return "api_url";
    }

}
