/*
 * Holds an address read from a JSON object, plus its geographic position, and builds two display
 * strings from it. The constructor fills the fields only when the base class marks the JSON as
 * non-empty, and uses defaults for missing keys. The multi-line and single-line forms join street,
 * unit, country and postal code in the same order. They differ only in the separator before the
 * country, and each string is built on first request and then cached.
 */
package com.torravan.common.model.tasksys.location;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.JsonObj;

import org.json.JSONObject;

/**
 * Address of a location, read from JSON, with cached formatted forms.
 */
public class ALocation extends JsonObj {
    public String street;
    public String unit;
    public String city;
    public String country;
    public String postalCode;
    public String company;
    public AGeoPosition geoPosition;
    /**
     * Caches the results of the two builders; null means the string has not been built yet.
     */
    private String fullAddress;
    private String fullSLAddress;
    
    public ALocation(JSONObject jsonObject) {
        super(jsonObject);

        // For empty JSON every field here stays null.
        if (!isEmpty) {
            street = AJSONObject.optString(jsonObject, "street", "");
            unit = AJSONObject.optString(jsonObject, "unit", "");
            city = AJSONObject.optString(jsonObject, "city", "");
            country = AJSONObject.optString(jsonObject, "country", "");
            postalCode = AJSONObject.optString(jsonObject, "postalCode", "");
            // Unlike the other fields, a missing company defaults to "N/A" rather than an empty
            // string.
            company = AJSONObject.optString(jsonObject, "company", "N/A");
            
            geoPosition =  new AGeoPosition(AJSONObject.optJSONObject(jsonObject, "geoCoordinate"));
        }

    }
    
    /**
     * The string is built once; changes to the public fields made after the first call are not
     * reflected in it.
     */
    public String getFormattedAddress(){
        if(fullAddress == null){
            fullAddress = buildFormattedAddress();
        }
        return fullAddress;
    }
    public String getFormattedSLAddress(){
        if(fullSLAddress == null){
            fullSLAddress = buildSLFormattedAddress();
        }
        return fullSLAddress;
    }

    /**
     * City and company are not used. For example, street "12 Main St", unit "4B", country "Canada"
     * and postal code "K1A" give "12 Main St 4B\nCanada K1A".
     */
    private String buildFormattedAddress() {
    	
        StringBuilder builder = new StringBuilder("");

        if (!street.trim().isEmpty()) {
            builder.append(street);
        }

        if (!unit.trim().isEmpty()) {
            // The unit gets a leading space only when a street was already written, so a unit
            // alone has no leading blank.
            builder.append(builder.length() > 0 ? (" " + unit) : unit);
        }

        if (!country.trim().isEmpty()) {
            builder.append("\n" + country);
        }

        if (!postalCode.trim().isEmpty()) {
            builder.append(" " + postalCode);
        }

        return builder.toString();
    }
 
    /**
     * Same assembly as the multi-line form, but the country follows ", " instead of a line break,
     * giving "12 Main St 4B, Canada K1A" for the example above.
     */
    private String buildSLFormattedAddress() {
    	
        StringBuilder builder = new StringBuilder("");

        if (!street.trim().isEmpty()) {
            builder.append(street);
        }

        if (!unit.trim().isEmpty()) {
            builder.append(builder.length() > 0 ? (" " + unit) : unit);
        }

        if (!country.trim().isEmpty()) {
            builder.append(", " + country);
        }

        if (!postalCode.trim().isEmpty()) {
            builder.append(" " + postalCode);
        }

        return builder.toString();
    }
}
