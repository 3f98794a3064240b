/*
 * Action made of five typed lists of custom properties read from JSON, with each property built
 * with this action as its change listener. The action is completed only when every property in
 * every list reports completed. This status is recomputed whenever a property signals a change,
 * and getActionJson sends all five lists back along with the id.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.tasksys.customproperty.ATSCustomIDProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomMoneyProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomNumericProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomOptionProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomTextProperty;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATaskCustomPropertyAction extends ATaskAction implements ATSCustomProperty.ATSCustomPropertyChangeListener {

    public ArrayList<ATSCustomProperty> idCustomProperties, moneyCustomProperties, optionsCustomProperties, textCustomProperties, numericCustomProperties;

    public ATaskCustomPropertyAction(JSONObject data) {
        super(data);
        if (!isEmpty) {

            JSONArray array = AJSONObject.optJSONArray(data, "idCustomProperties");
            idCustomProperties = new ArrayList<>();
            // Because the null check sits in the loop condition, a missing array leaves an empty
            // list rather than null.
            for (int i = 0; array != null && i < array.length(); ++i)
                idCustomProperties.add(new ATSCustomIDProperty(array.optJSONObject(i),this));


            array = AJSONObject.optJSONArray(data, "moneyCustomProperties");
            moneyCustomProperties = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); ++i)
                moneyCustomProperties.add(new ATSCustomMoneyProperty(array.optJSONObject(i),this));


            array = AJSONObject.optJSONArray(data, "numericCustomProperties");
            numericCustomProperties = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); ++i)
                numericCustomProperties.add(new ATSCustomNumericProperty(array.optJSONObject(i), this));

            array = AJSONObject.optJSONArray(data, "optionsCustomProperties");
            optionsCustomProperties = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); ++i)
                optionsCustomProperties.add(new ATSCustomOptionProperty(array.optJSONObject(i), this));

            array = AJSONObject.optJSONArray(data, "textCustomProperties");
            textCustomProperties = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); ++i)
                textCustomProperties.add(new ATSCustomTextProperty(array.optJSONObject(i), this));
            // Must run after all five lists exist, because setCompletedStatus walks each of them.
            setCompletedStatus();
        }
    }

    /**
     * Starts from true and checks the lists in order, skipping the rest once a list leaves
     * isCompleted false. Empty lists keep it true, so an action with no properties at all is
     * completed.
     */
    private void setCompletedStatus() {
        isCompleted = true;
        validate(idCustomProperties);
        if (isCompleted) validate(moneyCustomProperties);
        if (isCompleted) validate(optionsCustomProperties);
        if (isCompleted) validate(textCustomProperties);
        if (isCompleted) validate(numericCustomProperties);
    }

    /**
     * isCompleted ends up as the result of the last property checked, since the loop stops at the
     * first incomplete one. For example, states [true, false, true] stop at the second entry with
     * false, and an empty list leaves the earlier value in place.
     */
    private void validate(ArrayList<ATSCustomProperty> customProperties) {
        for (ATSCustomProperty property : customProperties) {
            isCompleted = property.isCompleted();
            if (!isCompleted) break;
        }
    }

    @Override
    public JSONObject getActionJson() {
        JSONObject data = super.getActionJson();
        try {
            data.putOpt("idCustomProperties", toJsonArray(idCustomProperties));
            data.putOpt("moneyCustomProperties", toJsonArray(moneyCustomProperties));
            data.putOpt("numericCustomProperties", toJsonArray(numericCustomProperties));
            data.putOpt("optionsCustomProperties", toJsonArray(optionsCustomProperties));
            data.putOpt("textCustomProperties", toJsonArray(textCustomProperties));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At getActionJson() of ATaskCustomPropertyAction");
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

    @Override
    public void onTSCustomProerptyChanged(ATSCustomProperty property) {
        setCompletedStatus();
    }
}
