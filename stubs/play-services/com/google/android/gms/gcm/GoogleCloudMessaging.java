// Stand-in for Google Cloud Messaging (play-services-gcm): a registration id derived from the sender id and this install, and message types of received intents.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_INSTALL_ID = "install_id";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging(context);
        return instance;
    }

    /**
     * The same sender gets the same id for as long as the app stays installed.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds)
            senders.append(senders.length() == 0 ? "" : ",").append(senderId);
        return senders + ":" + installId();
    }

    /**
     * The intent's "message_type" extra, MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    private synchronized String installId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }
}
