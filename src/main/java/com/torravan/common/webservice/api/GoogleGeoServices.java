/*
 * Looks up a country's bounding box with the geocoding service. The method builds a query URL from
 * the country code and API key, then runs a GET through an anonymous ApiServiceBase subclass. That
 * subclass extracts the box from the JSON reply. getBounds walks the reply defensively and returns
 * null at the first missing piece; getLatLng turns each corner into a LatLng.
 */
package com.torravan.common.webservice.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.torravan.common.R;
import com.torravan.common.model.JResponseError;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.url.GeoServicesUrl;
import com.torravan.common.webservice.url.ServerUrl;
import com.torravan.common.webservice.utils.ApiServiceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocoding lookups on the GeoServicesUrl host. No app token is sent. Failures are only logged:
 * the listener hears of found bounds only.
 */
public class GoogleGeoServices {

    public interface GeoServicesCountryCodeListener {
        void onLocationFound(LatLngBounds bounds);
    }

    private Context context;
    private String apiKey;

    public GoogleGeoServices(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    /**
     * Bounds of the country (ISO code) from the first geocoding result's viewport, or its bounds.
     */
    public boolean getCountryCodeBounds(String countryCode, final GeoServicesCountryCodeListener listener) {
        JSONObject query = new JSONObject();
        try {
            // For example "DE" becomes country:DE. A null countryCode is concatenated as the text
            // country:null.
            query.putOpt("components", "country:" + countryCode);
            query.putOpt("key", apiKey);
        } catch (JSONException e) {
            Log.e("ash_api", e.getMessage() + " At getCountryCodeBounds(...) of GoogleGeoServices");
        }
        // The query object is appended to the geocode endpoint path by ServerUrl.addQueryToUrl.
        String url = ServerUrl.addQueryToUrl(GeoServicesUrl.getInstance().getUrl(context) + "/" + context.getString(R.string.geocode_api), query);

        // Built on ApiServiceBase directly, with an empty header map. As a GET it writes no body,
        // so the null params are never used.
        ApiServiceBase service = new ApiServiceBase(context, url, null, new HashMap<String, String>(), ApiServiceBase.ServerReuqestMethod.GET) {

            @Override
            protected boolean onResponseReceived(String response, JSONObject json) throws JResponseError {
                LatLngBounds bounds = getBounds(json);
                if (bounds != null && listener != null) {
                    listener.onLocationFound(bounds);
                }
                // Returning false when no box was found makes the base class log the reply as
                // unhandled; the listener is not told.
                return bounds != null;
            }
        };

        return ApiServiceUtils.callService(context, service, null);
    }

    private static LatLngBounds getBounds(JSONObject json) {
        // Each step tolerates a missing piece: a null json, no results array or an empty one
        // leaves first null, and the method returns null.
        JSONArray results = json != null ? json.optJSONArray("results") : null;
        JSONObject first = results != null ? results.optJSONObject(0) : null;
        JSONObject geometry = first != null ? first.optJSONObject("geometry") : null;
        if (geometry == null) {
            return null;
        }
        // viewport is preferred; bounds is used only when viewport is absent.
        JSONObject box = geometry.optJSONObject("viewport");
        if (box == null) {
            box = geometry.optJSONObject("bounds");
        }
        LatLng northeast = getLatLng(box != null ? box.optJSONObject("northeast") : null);
        LatLng southwest = getLatLng(box != null ? box.optJSONObject("southwest") : null);
        if (northeast == null || southwest == null) {
            return null;
        }
        // Including both corners in the builder yields the box they span, e.g. southwest (49.9,
        // -8.2) and northeast (55.1, 2.0).
        return new LatLngBounds.Builder().include(southwest).include(northeast).build();
    }

    private static LatLng getLatLng(JSONObject point) {
        // has only checks that the keys exist; a non-numeric lat or lng becomes NaN through
        // optDouble.
        if (point == null || !point.has("lat") || !point.has("lng")) {
            return null;
        }
        return new LatLng(point.optDouble("lat"), point.optDouble("lng"));
    }
}
