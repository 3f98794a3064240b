package com.torravan.common.model;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.constants.Constants;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Error reported by a service call. A server error body gives the fields "code", "type" and
 * "message"; getMessage() returns "message".
 */
public class JResponseError extends Exception {

    private static final String NET_CONNECTION_TYPE = "NetConnectionError";

    private HashMap<String, String> fields;

    public JResponseError(String message) {
        super(message);
        fields = new HashMap<>();
    }

    public JResponseError(HashMap<String, String> fields) {
        super(fields != null && fields.get("message") != null ? fields.get("message") : Constants.kApiError);
        this.fields = (fields != null) ? fields : new HashMap<String, String>();
    }

    /**
     * The "code" field as a number, e.g. 409001 for a state change. 0 when absent or not numeric.
     */
    public int getCode() {
        String code = fields.get("code");
        if (code == null) {
            return 0;
        }
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The error used when there is no network, with the no_internet text as its message.
     */
    public static JResponseError getNetConnectionError(Context context) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", NET_CONNECTION_TYPE);
        fields.put("message", context.getString(R.string.no_internet));
        return new JResponseError(fields);
    }

    /**
     * True for the error from getNetConnectionError and for plain connection failures.
     */
    public static boolean isNetConnectionError(Exception e) {
        if (e instanceof JResponseError) {
            return NET_CONNECTION_TYPE.equals(((JResponseError) e).fields.get("type"));
        }
        return e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException;
    }
}
