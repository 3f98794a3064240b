/*
 * Represents an amount with its currency, built directly, left empty or parsed from JSON, and
 * formats it for display with the currency's denotation.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AMoney extends JsonObj {

    public double value;
    public ACurrency currency;

    public AMoney(double value, ACurrency currency) {
        this.value = value;
        this.currency = currency;
        this.isEmpty = false;
    }

    /**
     * Leaves value at 0.0 and currency null.
     */
    public AMoney() {
    }

    public AMoney(JSONObject json) {
        super(json);

        if (!this.isEmpty) {
            value = AJSONObject.optDouble(json, "value");
            currency = new ACurrency(AJSONObject.optJSONObject(json, "currency"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.putOpt("value", value);
            // The null check is needed because currency.toJson() would otherwise be called on
            // null.
            if (currency != null) {
                o.putOpt("currency", currency.toJson());
            }
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AMoney toJson Module!!");
            e.printStackTrace();
        }
        return o;
    }

    public String priceWithDenotation() {
        // Empty instances format as an empty string. Otherwise two decimals follow the denotation,
        // so 5 becomes 5.00 and 3.1 becomes 3.10 after the prefix; currency must be non-null.
        return isEmpty ? "" : currency.denotation() + new DecimalFormat("#0.00").format(value);
    }

    public double getValue() {
        return value;
    }

    public ACurrency getCurrency() {
        return currency;
    }
}
