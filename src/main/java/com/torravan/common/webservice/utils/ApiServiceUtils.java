package com.torravan.common.webservice.utils;

import android.content.Context;

import com.torravan.common.model.JResponseError;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.ApiServiceBase;

/**
 * Starts a service on its own background thread. All service callbacks arrive on that thread.
 */
public class ApiServiceUtils {

    public interface ApiServiceUtilsListener {
        void processingRequest();

        void failure(JResponseError e);
    }

    /**
     * Without a network connection the listener gets failure(net connection error), no request is
     * made and false is returned. Otherwise processingRequest() is called, the request starts and
     * true is returned.
     */
    public static boolean callService(Context context, final ApiServiceBase service, ApiServiceUtilsListener listener) {
        if (!Utils.isNetworkConnected(context, false)) {
            if (listener != null) {
                listener.failure(JResponseError.getNetConnectionError(context));
            }
            return false;
        }

        if (listener != null) {
            listener.processingRequest();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                service.execute();
            }
        }, "api-service").start();
        return true;
    }
}
