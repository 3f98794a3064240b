/*
 * Custom property carrying an ATSMoney amount under the "money" key. Setting it notifies the
 * change listener, serialization nests the amount's own JSON, and completion requires a positive
 * amount.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.tasksys.ATSMoney;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSCustomMoneyProperty extends ATSCustomProperty {

    private ATSMoney money;

    public ATSCustomMoneyProperty(JSONObject map, ATSCustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ATSCustomMoneyProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    /**
     * A map flagged empty leaves money null, which toJson, isCompleted and getCompatibleValue each
     * handle.
     */
    private void initialize(JSONObject map) {
        if (!isEmpty) {
            this.money = new ATSMoney(AJSONObject.optJSONObject(map, "money"));
        }
    }

    public ATSMoney getMoney() {
        return money;
    }

    public void setMoney(ATSMoney money) {
        this.money = money;
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // A null amount is passed as null, so putOpt leaves the key out.
            jsonObject.putOpt("money", money == null ? null : money.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ATSCustomMoneyProperty.");
        }
        return jsonObject;
    }

    @Override
    public void iTSCustomPropertyVisit(iTSCustomPropertyVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public View iTSCustomPropertyUIVisit(iTSCustomPropertyUIVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isCompleted() {
        // An amount of 0 or below counts as not entered.
        return money != null && money.value > 0;
    }

    @Override
    public String getCompatibleValue() {
        // Falls back to "0.0" with no amount; otherwise the amount formats itself.
        return money == null ? "0.0" : money.priceWithDenotation();
    }
}
