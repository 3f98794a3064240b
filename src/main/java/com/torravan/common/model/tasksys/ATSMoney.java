/*
 * Represents an amount with a currency symbol and a numeric currency code, read from or written to
 * JSON, and formats it for display with two decimals.
 */
package com.torravan.common.model.tasksys;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSMoney extends JsonObj{

    public double value;
    public String symbol;
    public int currency;

    public ATSMoney(double value, String symbol) {
        this.value = value;
        this.symbol = symbol;

        // Marks the object non-empty so that priceWithDenotation formats it; currency stays 0.
        isEmpty = false;
    }

    public ATSMoney() {
    }

    public ATSMoney(JSONObject data) {
        super(data);

        if(!isEmpty) {
            value = AJSONObject.optDouble(data, "value");
            symbol = AJSONObject.optString(data, "symbol");
            currency = AJSONObject.optInt(data, "currency");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("value", value);
            jsonObject.putOpt("symbol", symbol);
            jsonObject.putOpt("currency", currency);
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ATSMoney toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns an empty string for an empty instance; otherwise it puts the symbol first. For
     * example, symbol "$" with value 5 gives "$5.00", and 0.5 gives "$0.50" because the "#0"
     * pattern keeps the leading zero.
     */
    public String priceWithDenotation() {

        if(isEmpty) return "";

        DecimalFormat df = new DecimalFormat("#0.00");

        return symbol + df.format(value);
    }
}
