/*
 * Holds a currency as three strings, symbol, name and culture, built directly, empty or from JSON.
 * denotation passes the value in symbol to java.util.Currency to obtain a display sign.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class ACurrency extends JsonObj {
    /** Strings */
    public String symbol;
    public String name;
    public String culture;

    public ACurrency(String currencySymbol, String currencyName, String currencyCulture) {
        this.symbol = currencySymbol;
        this.name = currencyName;
        this.culture = currencyCulture;

        // Marking the object non-empty makes denotation look up the code instead of returning "".
        this.isEmpty = false;
    }

    public ACurrency(){
        super();
    }

    public ACurrency(JSONObject jsonObject) {
        super(jsonObject);
        if (!isEmpty) {
            this.name = AJSONObject.optString(jsonObject, "name");
            this.symbol = AJSONObject.optString(jsonObject, "symbol");
            this.culture = AJSONObject.optString(jsonObject, "culture");
        }

    }

    @Override
    public JSONObject toJson() {
        JSONObject selfObject = super.toJson();
        try {
            // Null fields are skipped, so the output has no key for them.
            if (this.name != null) {
                selfObject.putOpt("name", this.name);
            }
            if (this.symbol != null) {
                selfObject.putOpt("symbol", this.symbol);
            }
            if (this.culture != null) {
                selfObject.putOpt("culture", this.culture);
            }
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at ACurrency toJson Module!!");
            e.printStackTrace();
        }
        return selfObject;
    }

    /**
     * Currency.getInstance expects an ISO 4217 code, such as "EUR", and throws
     * IllegalArgumentException for an unknown one. The returned sign depends on the default
     * locale, and an empty object returns "" without any lookup.
     */
    public String denotation() {
        return (isEmpty) ?  "" : Currency.getInstance(symbol).getSymbol();
    }
}
