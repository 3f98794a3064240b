package com.torravan.common.webservice.url;

/**
 * Host settings for the geocoding API. One shared instance is created on the first getInstance
 * call. Its paths do not use the /api/v1 prefix, so callers build them on getUrl(ctx).
 */
public class GeoServicesUrl extends ServerUrl {

    private static GeoServicesUrl instance;

    public static GeoServicesUrl getInstance() {
        if (instance == null) {
            instance = new GeoServicesUrl();
        }
        return instance;
    }

    @Override public String getIdentityName() {
        return "Geo Services";
    }

    @Override public String getDefaultHostName() {
        return "maps.googleapis.com";
    }

    @Override public String getHostNameConfigKey() {
        return "geo_api_url";
    }
}
