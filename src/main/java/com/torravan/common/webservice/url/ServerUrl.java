package com.torravan.common.webservice.url;

import android.content.Context;
import android.content.res.Resources;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.preferences.Preferences;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.ApiServiceBase.ServerUrlAction;
import com.torravan.common.webservice.preferences.ApiServicePreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServerUrl {

    /**
     * Editing buffer filled and updated by the preferences dialog; none of the getUrl methods read
     * it.
     */
    public String requestedUrl = "";

    public String getUrl(Context ctx) {
        return getBaseUrl(ctx);
    }

    public String getUrl(Context ctx, JSONObject params) {
        return addQueryToUrl(getBaseUrl(ctx), params);
    }

    /**
     * The int is a string resource id resolved by getResource; a missing id becomes "", so the URL
     * stops at /api/v1.
     */
    public String getUrl(Context ctx, int api) {
        return getCompleteApiUrl(ctx, api, ServerUrlAction.None, null);
    }

    public String getUrl(Context ctx, int api, JSONObject params) {
        return getCompleteApiUrl(ctx, api, ServerUrlAction.None, params);
    }

    public String getUrl(Context ctx, String api, JSONObject params) {
        return getCompleteApiUrl(ctx, api, ServerUrlAction.None, params);
    }

    public String getHostName(Context ctx) {
        return getHostName(ctx, true);
    }

    /**
     * With returnDefault false an unset key comes back as "", while true swaps that for
     * getDefaultHostName.
     */
    public String getHostName(Context ctx, boolean returnDefault) {
        String serverUrl = new Preferences(ctx).get(getHostNameConfigKey());
        if (serverUrl.length() == 0 && returnDefault) {
            serverUrl = getDefaultHostName();
        }

        return serverUrl;
    }

    public abstract String getIdentityName();
    public abstract String getDefaultHostName();
    public abstract String getHostNameConfigKey();

    public static String addQueryToUrl(String url, JSONObject params) {
        if (params != null && params.length() > 0) {
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (params.opt(key) instanceof JSONArray) {
                    JSONArray array = params.optJSONArray(key);
                    for (int i=0; i < array.length(); i++) {
                        url = encodeQuery(url, key, array.optString(i));
                    }
                } else {
                    url = encodeQuery(url, key, AJSONObject.optString(params, key));
                }
            }
        }
        return url;
    }

    /**
     * Only the value is encoded; the key is used as given. The separator is "?" for the first pair
     * and "&" once the URL contains "?". If encoding fails, the error is logged and the pair is
     * dropped.
     */
    private static String encodeQuery(String url, String key, String value) {
        try {
            final String encodedQuery = key + "=" + URLEncoder.encode(value, "UTF-8");
            url += (url.contains("?") ? "&" : "?") + encodedQuery;
        } catch (UnsupportedEncodingException e) {
            Log.e("ash_api", e.getMessage() + " At encodeQuery(...) of ServerUrl");
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Exact string match, with no trimming or case folding, so "Host" differs from "host".
     */
    public boolean isRequestedDefaultHost() {
        return requestedUrl.equals(getDefaultHostName());
    }

    /**
     * Because getHostName(ctx) falls back to the default, an unset host also counts as the default
     * here.
     */
    public boolean isDefaultHost(Context ctx) {
        return getHostName(ctx).equals(getDefaultHostName());
    }

    private String getCompleteApiUrl(Context ctx, int api, ServerUrlAction action, JSONObject params) {
        return getCompleteApiUrl(ctx, getResource(ctx, api), action, params);
    }

    private String getCompleteApiUrl(Context ctx, String api, ServerUrlAction action, JSONObject params) {
        String url =  getBaseUrl(ctx) + getApiUrl(ctx, api);

        if (action != ServerUrlAction.None) {
            url += "/" + action.toString();
        }

        return addQueryToUrl(url, params);
    }

    private String getBaseUrl(Context ctx) {
        return ApiServicePreferences.getProtocol(ctx) + "://" + getHostName(ctx);
    }

    private String getApiUrl(Context ctx, String api) {
        StringBuilder apiUrl = new StringBuilder("/api/" + getAPIVersion());
        // A null or blank api yields just /api/v1 with no trailing slash; a non-blank api is
        // appended untrimmed.
        if (api != null && !api.trim().isEmpty()) {
            apiUrl.append("/" + api);
        }
        return apiUrl.toString();
    }

    /**
     * A missing resource is logged and returns "", which getApiUrl then treats as no api segment.
     */
    private String getResource(Context ctx, int api) {
        String apiStr = "";
        try {
            apiStr = ctx.getResources().getString(api);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " At getApiUrlResource(...) of ServerlUrl");
        }
        return apiStr;
    }

    private String getAPIVersion() {
        return "v1";
    }
}
