/*
 * Rating action in which the user picks one of ratingOptions. The action counts as completed once
 * an id from that list is chosen. getActionJson sends the chosen id, plus the followUpCall flag
 * under the key "callMe".
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.tasksys.ATSRatingOption;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATaskCSAction extends ATaskAction {
    public ArrayList<ATSRatingOption> ratingOptions;
    private String selectedRatingOptionId;
    public String callMeOptionLabel;
    public boolean enableCallMeOption;
    public boolean followUpCall;

    public ATaskCSAction(JSONObject data) {
        super(data);
        if (!isEmpty) {
            callMeOptionLabel = AJSONObject.optString(data, "callMeOptionLabel", "");
            enableCallMeOption = data.optBoolean("enableCallMeOption");
            JSONArray array = data.optJSONArray("ratingOptions");
            // A missing "ratingOptions" array leaves an empty list, not null.
            ArrayList<ATSRatingOption> options = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    options.add(new ATSRatingOption(array.optJSONObject(i)));
                }
            }
            ratingOptions = options;
            // The empty id marks that no option has been chosen yet.
            selectedRatingOptionId = new String();
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        enableCallMeOption = true;
        ratingOptions = new ArrayList<>();
        callMeOptionLabel = new String();
        selectedRatingOptionId = new String();
    }

    public String getSelectedRatingOptionId() {
        return selectedRatingOptionId;
    }

    /**
     * Accepts only ids present in ratingOptions; an unknown id leaves both the selection and
     * isCompleted unchanged. For example, with options "a" and "b", passing "c" does nothing. Once
     * isCompleted is set, this method never clears it.
     */
    public void setSelectedRatingOptionId(String ratingOptionId) {
        for (ATSRatingOption option : ratingOptions) {
            if (option.id.equals(ratingOptionId)) {
                selectedRatingOptionId = ratingOptionId;
                isCompleted = true;
                break;
            }
        }
    }

    @Override
    public JSONObject getActionJson() {
        JSONObject data = super.getActionJson();
        try {
            data.putOpt("selectedRatingOptionId", selectedRatingOptionId);
            // followUpCall is not read from JSON, so it keeps whatever value was assigned after
            // construction, false by default.
            data.putOpt("callMe", followUpCall);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At getActionJson() of ATaskCSAction");
        }
        return data;
    }

    @Override
    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    @Override
    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
