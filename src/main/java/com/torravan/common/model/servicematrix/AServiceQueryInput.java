/*
 * Query body for a service lookup, built in code from a pickup time, a booking time, pickup and
 * drop-off spots and the requested packages, then serialized by toJson. Unset optional parts are
 * left out, while debugMode is always written.
 */
package com.torravan.common.model.servicematrix;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.packagetemplates.APackageRequest;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class AServiceQueryInput extends JsonObj {
    public Date pickupDateTime;
    public String bookingDateTime;
    public AJobSpotDetail pickupSpot;
    public AJobSpotDetail dropOffSpot;
    public ArrayList<APackageRequest> packages;
    public boolean debug;

    public AServiceQueryInput() {
    }

    public AServiceQueryInput(Cursor cursor) {
        super(cursor);
    }

    @Override
    public JSONObject toJson() {
        int debugFlag = 1;
        // Starts from a fresh object, not the base class output, so only the keys below appear.
        JSONObject json = new JSONObject();
        try {
            if (pickupDateTime != null) {
                // Formatted with an explicit pattern that includes a zone offset; bookingDateTime
                // below is sent unchanged as the caller's string.
                json.putOpt("pickupDateTime", Utils.DateToString("yyyy-MM-dd'T'HH:mm:ssZ",
                        pickupDateTime));
            }

            if (bookingDateTime != null) {
                json.putOpt("bookingDateTime", bookingDateTime);
            }

            if (pickupSpot != null) {
                json.putOpt("pickup", pickupSpot.toJson());
            }
            if (dropOffSpot != null) {
                json.putOpt("dropOff", dropOffSpot.toJson());
            }

            if (packages != null) {
                json.putOpt("packages", toJsonArray(packages));
            }

            // For example, debug false sends 0 and debug true sends 1.
            debugFlag = debug ? 1 : 0;
            json.putOpt("debugMode", debugFlag);


        } catch (Exception e) {
            Log.z(e.getMessage() + " at AServiceQueryInput toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
