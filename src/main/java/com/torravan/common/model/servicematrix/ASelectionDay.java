/*
 * Day of availability holding its date and time range and its selection windows, each parsed by
 * ASelectionWindow. getAllWindowsPickupTimes flattens the pickup times of all windows into one
 * list.
 */
package com.torravan.common.model.servicematrix;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ADateTimeRange;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ASelectionDay extends JsonObj {

    public ADateTimeRange range;
    public ArrayList<ASelectionWindow> window;

    public ASelectionDay(JSONObject jsonObject) {
        super(jsonObject);
        if (isEmpty) {
            return;
        }

        // The range is read from this same object, not from a nested key.
        range = new ADateTimeRange(jsonObject);
        JSONArray windowsArr = AJSONObject.optJSONArray(jsonObject, "selectionWindows");
        ArrayList<ASelectionWindow> aSelectionWindows = new ArrayList<>();
        if (windowsArr != null) {
            for (int i = 0; i < windowsArr.length(); i++) {
                aSelectionWindows.add(new ASelectionWindow(windowsArr.optJSONObject(i)));
            }
        }
        window = aSelectionWindows;
    }

    public ArrayList<Date> getAllWindowsPickupTimes() {
        ArrayList<Date> combinedPickupTimes = new ArrayList<>();

        // window is set only by a non-empty parse. For example, windows with two and three pickup
        // times yield five dates, in window order.
        for (ASelectionWindow aSelectionWindow : window) {
            combinedPickupTimes.addAll(aSelectionWindow.pickupTimes);
        }
        return combinedPickupTimes;
    }
}
