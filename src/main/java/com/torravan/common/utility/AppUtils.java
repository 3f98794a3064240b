/*
 * Opens the phone dialer with a given number filled in, and shows an alert instead when no app can
 * handle the dial intent.
 */
package com.torravan.common.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {
    public static void tryMakeCall(Context ctx, String contactNum) {
        try {
            // ACTION_DIAL only fills in the number; the user still places the call.
            contactNum = "tel:" + contactNum.trim();
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
                    .parse(contactNum));
            ctx.startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Utils.alert(ctx, "Calling is not available.");
        }
    }
}
