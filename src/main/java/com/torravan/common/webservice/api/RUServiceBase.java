package com.torravan.common.webservice.api;

import android.content.Context;
import android.location.Location;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase;
import com.torravan.common.webservice.url.ServerUrl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of the app's own API calls: builds the URL from a ServerUrl and an *_api resource, and
 * carries the access token header. The response hooks keep the defaults of ApiServiceBase.
 */
public abstract class RUServiceBase extends ApiServiceBase {

    public static final String ACCESS_TOKEN_HEADER = "ACCESS-TOKEN";

    /** A fix older than this is not used as the user's location. */
    private static final long LOCATION_MAX_AGE = 5 * 60 * 1000;

    public RUServiceBase(Context context, ServerUrl serverUrl, int api, JSONObject query, JSONObject params, HashMap<String, String> headers, ServerReuqestMethod method) {
        super(context, serverUrl.getUrl(context, api, query), params, headers, method);
    }

    public RUServiceBase(Context context, String url, JSONObject params, HashMap<String, String> headers, ServerReuqestMethod method) {
        super(context, url, params, headers, method);
    }

    /**
     * The ACCESS-TOKEN header of the logged-in user; empty when no token is stored.
     */
    public static HashMap<String, String> getAccessTokenHeader(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        try {
            AccessToken token = StaticContext.getAccessToken(context);
            if (token != null && token.getToken() != null && token.getToken().length() > 0) {
                headers.put(ACCESS_TOKEN_HEADER, token.getToken());
            }
        } catch (Exception e) {
            Log.d("ash_api", "No access token: " + e.getMessage());
        }
        return headers;
    }

    /**
     * True for a non-null fix that is not 0,0 and not older than LOCATION_MAX_AGE.
     */
    public static boolean isValidLocation(Location location) {
        if (location == null) {
            return false;
        }
        if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
            return false;
        }
        return Math.abs(System.currentTimeMillis() - location.getTime()) <= LOCATION_MAX_AGE;
    }
}
