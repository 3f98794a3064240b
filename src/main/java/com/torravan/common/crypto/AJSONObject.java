package com.torravan.common.crypto;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe static readers over org.json. A null object, a missing key and a JSON null all give
 * the fallback.
 */
public class AJSONObject {

    private static boolean isMissing(JSONObject object, String key) {
        return object == null || key == null || object.isNull(key);
    }

    /**
     * Gives null when the value is missing or JSON null; other values come back in their string
     * form.
     */
    public static String optString(JSONObject object, String key) {
        return optString(object, key, null);
    }

    public static String optString(JSONObject object, String key, String fallback) {
        if (isMissing(object, key)) {
            return fallback;
        }
        return object.optString(key, fallback);
    }

    public static int optInt(JSONObject object, String key) {
        return optInt(object, key, 0);
    }

    public static int optInt(JSONObject object, String key, int fallback) {
        if (isMissing(object, key)) {
            return fallback;
        }
        return object.optInt(key, fallback);
    }

    /**
     * Gives 0 rather than NaN for a missing value, because putOpt rejects NaN.
     */
    public static double optDouble(JSONObject object, String key) {
        return optDouble(object, key, 0);
    }

    public static double optDouble(JSONObject object, String key, double fallback) {
        if (isMissing(object, key)) {
            return fallback;
        }
        return object.optDouble(key, fallback);
    }

    public static long optLong(JSONObject object, String key, long fallback) {
        if (isMissing(object, key)) {
            return fallback;
        }
        return object.optLong(key, fallback);
    }

    public static JSONObject optJSONObject(JSONObject object, String key) {
        if (isMissing(object, key)) {
            return null;
        }
        return object.optJSONObject(key);
    }

    public static JSONArray optJSONArray(JSONObject object, String key) {
        if (isMissing(object, key)) {
            return null;
        }
        return object.optJSONArray(key);
    }
}
