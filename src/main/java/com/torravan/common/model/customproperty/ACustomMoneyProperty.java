/*
 * Wraps an AMoney amount as a custom property. The nested "money" object of the JSON map becomes
 * an AMoney, setMoney replaces it and notifies the listener, and toJson writes it back under the
 * same key. Both completion and the display string come from that amount.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.AMoney;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ACustomMoneyProperty extends ACustomProperty {
    private AMoney money;

    public ACustomMoneyProperty(JSONObject map, ACustomPropertyChangeListener listener) {
        super(map, listener);
        initialize(map);
    }

    public ACustomMoneyProperty(JSONObject map) {
        super(map);
        initialize(map);
    }

    private void initialize(JSONObject map) {
        if (!isEmpty) {
            // The AMoney is built from whatever optJSONObject returns for "money", including when
            // that key is absent.
            money = new AMoney(AJSONObject.optJSONObject(map, "money"));
        }
    }

    public AMoney getMoney() {
        return money;
    }

    public void setMoney(AMoney money) {
        this.money = money;
        notifyPropertyUpdated();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // A null amount leaves the key out, because putOpt skips null values.
            json.putOpt("money", (money == null) ? null : money.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At toJson() of ACustomMoneyProperty.");
        }
        return json;
    }

    @Override
    public void iCustomPropertyVisit(iCustomPropertyVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public View iCustomPropertyUIVisit(iCustomPropertyUIVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isCompleted() {
        // An amount of zero or less, e.g. 0.0, leaves the property incomplete.
        return (money != null) && (money.getValue() > 0);
    }

    @Override
    public String getCompatibleValue() {
        // Falls back to the text "0.0" when no amount is set. Otherwise it uses the amount's own
        // formatted text.
        return (money == null) ? "0.0" : money.priceWithDenotation();
    }
}
