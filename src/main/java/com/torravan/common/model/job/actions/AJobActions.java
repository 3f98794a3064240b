/*
 * Holds the actions available for a job, built from the keyAction array of a JSON object. The
 * constructor creates one action per array entry through AJobAction.createActionWithData, drops
 * entries that come back null, and sorts the rest by Order. defaultInitialization supplies an
 * empty list for the empty case.
 */
package com.torravan.common.model.job.actions;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AJobActions extends JsonObj {
    public ArrayList<AJobAction> keyAction;

    public AJobActions(JSONObject map) {
        super(map);
        if (!isEmpty) {
            keyAction = new ArrayList<>();
            prepareActionsForKeys(AJSONObject.optJSONArray(map, "keyAction"));
            sortActions();
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        keyAction = new ArrayList<>();
    }

    /**
     * Matches by Key string, not by object identity, so a separately parsed action with the same
     * key counts as contained.
     */
    public boolean contains(AJobAction action) {
        boolean status = false;

        for (int i=0;i<keyAction.size();i++) {
            if (keyAction.get(i).actionString.equals(action.actionString)) {
                status = true;
                break;
            }
        }
        return status;
    }

    private void prepareActionsForKeys(JSONArray keys) {
        for (int i = 0; i < keys.length(); i++) {
            AJobAction jobAction = AJobAction.createActionWithData(keys.optJSONObject(i));
            if(jobAction != null){
                keyAction.add(jobAction);
            }
        }
    }

    /**
     * Collections.sort is stable, so actions with equal Order keep their array order; for example,
     * Orders 2, 0, 0 end up as 0, 0, 2, with the two zeros in source order.
     */
    private void sortActions() {
        Collections.sort(keyAction, new Comparator<AJobAction>() {
            @Override
            public int compare(AJobAction action1, AJobAction action2) {
                return action1.Order.compareTo(action2.Order);
            }
        });
    }
}
