/*
 * Groups several sub-actions, built from the "subActions" array of one JSON map, into a single
 * action. The constructor builds each entry through ATaskAction.createAction, keeps only non-null
 * results and sorts them by sequence. getActionJson adds the base fields, then splits the
 * sub-actions by type into seven arrays, each written under its own key.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATaskMultiAction extends ATaskAction {

    /**
     * Stays null for an empty action; otherwise holds the kept sub-actions in ascending sequence
     * order.
     */
    public ArrayList<ATaskAction> subActions;

    public ATaskMultiAction(JSONObject map) {
        super(map);
        if (!this.isEmpty) {
            this.subActions = new ArrayList<>();
            JSONArray subActionArr = AJSONObject.optJSONArray(map, "subActions");
            if (subActionArr != null) {
                int i = 0;
                while (i < subActionArr.length()) {
                    ATaskAction action = ATaskAction.createAction(subActionArr.optJSONObject(i));
                    // Entries for which createAction returns null are dropped, so the list can be
                    // shorter than the JSON array.
                    if (action != null) {
                        this.subActions.add(action);
                    }
                    i++;
                }
                // Sorting runs only when the array was present; without it the list stays empty.
                sortActions();
            }
        }
    }

    public JSONObject getActionJson() {
        JSONObject jsonObject = super.getActionJson();
        try {
            JSONArray confirmArr = new JSONArray();
            JSONArray inputArr = new JSONArray();
            JSONArray selInputArr = new JSONArray();
            JSONArray photoArr = new JSONArray();
            JSONArray photoSignArr = new JSONArray();
            JSONArray custPropArr = new JSONArray();
            JSONArray custSatArr = new JSONArray();

            // Each sub-action is serialised by its own getActionJson into the array for its type;
            // a type with no case below is left out of the output.
            for (ATaskAction action : this.subActions) {
                switch (action.type) {
                    case CONFIRM_ACTION: {
                        confirmArr.put(action.getActionJson());
                        break;
                    }
                    case PHOTO_ACTION: {
                        photoArr.put(action.getActionJson());
                        break;
                    }
                    case PHOTO_SIGN_ACTION: {
                        photoSignArr.put(action.getActionJson());
                        break;
                    }
                    case INPUT_ACTION: {
                        inputArr.put(action.getActionJson());
                        break;
                    }
                    case SELECT_INPUT_ACTION: {
                        selInputArr.put(action.getActionJson());
                        break;
                    }
                    case CUSTOM_PROP_ACTION: {
                        custPropArr.put(action.getActionJson());
                        break;
                    }
                    case CUST_SAT_ACTION: {
                        custSatArr.put(action.getActionJson());
                        break;
                    }
                }
            }
            // All seven keys are written even when their array is empty, because putOpt skips only
            // null values.
            jsonObject.putOpt("confirmationActions", confirmArr);
            jsonObject.putOpt("userInputActions", inputArr);
            jsonObject.putOpt("selectAndInputActions", selInputArr);
            jsonObject.putOpt("customPropertyActions", custPropArr);
            jsonObject.putOpt("customerSatisfactionActions", custSatArr);
            jsonObject.putOpt("photoActions", photoArr);
            jsonObject.putOpt("photoSignActions", photoSignArr);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " At getActionJson() of ATaskMultiAction");
        }
        return jsonObject;
    }

    /**
     * Orders by ascending sequence; Collections.sort is stable, so for sequences 3, 1, 3 the
     * result is 1, 3, 3, with the two 3s in their array order.
     */
    private void sortActions() {
        Collections.sort(this.subActions, new Comparator<ATaskAction>() {
            public int compare(ATaskAction lhs, ATaskAction rhs) {
                if (lhs.sequence < rhs.sequence) {
                    return -1;
                }
                if (lhs.sequence == rhs.sequence) {
                    return 0;
                }
                return 1;
            }
        });
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
