// Stand-in for Google Play services Status: the outcome of an API call.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + (message == null ? "" : ", message=" + message) + "}";
    }
}
