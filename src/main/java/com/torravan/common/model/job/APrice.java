/*
 * Models a price breakdown of base, total and subtotal amounts plus lists of price components and
 * discounts. The object is either parsed from a JSON map or set to empty defaults through
 * defaultInitialization, and toJson writes all five keys back, turning the two lists into JSON
 * arrays.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APrice extends JsonObj {
    public AMoney basePrice;
    public AMoney totalPrice;
    public AMoney subTotal;

    public ArrayList<APriceComponent> priceComponents;
    public ArrayList<ADiscount> discounts;

    public APrice(JSONObject map) {
        super(map);
        if (!isEmpty) {
            basePrice = new AMoney(AJSONObject.optJSONObject(map, "basePrice"));
            totalPrice = new AMoney(AJSONObject.optJSONObject(map, "totalPrice"));
            subTotal = new AMoney(AJSONObject.optJSONObject(map, "subTotal"));

            // Each array element becomes one APriceComponent, in array order; optJSONObject(i)
            // yields null for an element that is not an object, and that null is passed on to the
            // constructor.
            JSONArray maps = AJSONObject.optJSONArray(map, "priceComponents");
            priceComponents = new ArrayList<APriceComponent>();
            for (int i = 0; i < maps.length(); i++) {
                priceComponents.add(new APriceComponent(maps.optJSONObject(i)));
            }

            // The same local variable is reused for the discounts array, which is parsed the same
            // way into ADiscount entries.
            maps = AJSONObject.optJSONArray(map, "discounts");

            discounts = new ArrayList<ADiscount>();
            for (int i = 0; i < maps.length(); i++) {
                discounts.add(new ADiscount(maps.optJSONObject(i)));
            }
        }
    }

    /**
     * Assigns no fields here, so the fields stay null unless defaultInitialization runs.
     */
    public APrice() {
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        basePrice = new AMoney();
        totalPrice = new AMoney();
        subTotal = new AMoney();
        priceComponents = new ArrayList<APriceComponent>();
        discounts = new ArrayList<ADiscount>();
    }

    /**
     * Returns an empty string whatever amounts are held.
     */
    public String description() {
        return "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("basePrice", basePrice.toJson());
            json.putOpt("totalPrice", totalPrice.toJson());
            json.putOpt("subTotal", subTotal.toJson());
            json.putOpt("priceComponents", toJsonArray(priceComponents));
            json.putOpt("discounts", toJsonArray(discounts));

        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at APrice toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
