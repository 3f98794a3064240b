/*
 * Extends a place with a second address line, a country code, a free-form property map and a
 * cached formatted address. The constructors fill the fields and then build formattedAddress from
 * address, address2 and postalCode, so it reflects the fields at construction time; description
 * rebuilds it only when it is null. Equality, a content hash and a place-reference hash kept
 * inside additionalProperties let callers match places with or without a stored id.
 */
package com.torravan.common.model.job.place;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class APlaceDetail extends APlace
{
    public String address2;
    public String countryCode;
    public JSONObject additionalProperties;
    public boolean addressBookPlace;
    public String formattedAddress ;

    public APlaceDetail() {
        super();
    }

    /**
     * additionalProperties is shared by reference with the source, so setPlaceRefHashedString on
     * either place changes both; formattedAddress is rebuilt rather than copied.
     */
    public APlaceDetail(APlaceDetail place) {
        super(place);

        this.address2 = place.address2;

        this.countryCode = place.countryCode;

        this.additionalProperties = place.additionalProperties;

        this.addressBookPlace = place.addressBookPlace;

        this.formattedAddress = this.formatedAddress();
    }

    public APlaceDetail(JSONObject papsJSONObject) {
        super(papsJSONObject);

        // addressBookPlace is not read from JSON, and toJson writes neither it nor
        // formattedAddress.
        if (!this.isEmpty)
        {
            this.address2 = AJSONObject.optString(papsJSONObject,"address2", "");
            this.countryCode = AJSONObject.optString(papsJSONObject,"countryCode", "");
            this.additionalProperties = AJSONObject.optJSONObject(papsJSONObject,"additionalProperties" );
            this.formattedAddress = this.formatedAddress();
        }

    }

    @Override
    public void defaultInitialization()
    {
        super.defaultInitialization();
        this.formattedAddress = new String();
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject map = super.toJson();

        try {
            map.putOpt("address2", this.address2);
            map.putOpt("additionalProperties", this.additionalProperties);
            map.putOpt("countryCode", this.countryCode);
        } catch (JSONException e) {
            Log.d("ash_json",e.getMessage()+" at APlaceDetail toJson Module!!");
            e.printStackTrace();
        }

        return map;
    }

    @Override
    public void iJobPlaceVisit(iJobPlaceVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * True only when address, address2 and postalCode each hold non-blank text and geoPosition
     * exists and reports itself valid; countryCode is not checked.
     */
    public boolean isValid()
    {
        boolean ret = false;
        if (this.address != null)
        {
            if (this.address.trim().length() != 0 && this.address2 != null && this.address2.trim().length() != 0)
            {
                if (this.postalCode != null && this.postalCode.trim().length() != 0)
                {
                    if (this.geoPosition != null)
                    {
                        ret = this.geoPosition.isValid();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Joins the non-null parts in order: address, then address2 after a comma, then postalCode
     * after a spaced dash, adding a separator only when text already comes before. For 1 Main St,
     * Apt 2 and 12345 it gives 1 Main St,Apt 2 - 12345; with a null address it gives Apt 2 -
     * 12345. Empty strings still count as present, so address A with an empty address2 yields A
     * followed by a comma.
     */
    private String formatedAddress()
    {
        String formatedAddresss = "";
        if (this.address != null)
        {
            formatedAddresss = this.address;
        }

        if (this.address2 != null)
        {
            formatedAddresss = formatedAddresss + (formatedAddresss.length() > 0 ? "," :  "") + this.address2;
        }

        if (this.postalCode != null)
        {
            formatedAddresss = formatedAddresss + (formatedAddresss.length() > 0 ? " - " :  "") + this.postalCode;
        }

        return formatedAddresss;
    }

    public boolean isPersisted()
    {
        return (this.id != null && this.id.trim().length() > 0);
    }

    /**
     * When equals reports a difference, two places match by id if both ids are non-blank;
     * otherwise address, address2 and postalCode must each be equal.
     */
    public boolean isEqualToPlace(APlaceDetail place)
    {
        boolean result = true ;
        if (!this.equals(place))
        {
            if (this.id != null && this.id.trim().length() > 0 && place.id != null && place.id.trim().length() > 0)
            {
                result = place.id.equals(this.id);
            }
            else
            {
                result = this.address.equals(place.address)&&this.address2.equals(place.address2)&&this.postalCode.equals(place.postalCode);
            }
        }
        return result;
    }

    public boolean isEqual(Object object){
        boolean result = false ;
        if (object != null)
        {
            if (this == object)
            {
                result = true ;
            }
            else
            {
                // isInstance accepts an object of this place's runtime class or a subclass of it;
                // any other object leaves the result false.
                if(this.getClass().isInstance(object))
                {
                    result = this.isEqualToPlace((APlaceDetail) object);
                }
            }

        }
        return result;
    }

    public String description()
    {
        // Only a null value is rebuilt; any non-null value is returned as is, even after the
        // address fields change.
        if(this.formattedAddress == null)
        {
            this.formattedAddress = this.formatedAddress() ;
        }

        return this.formattedAddress;
    }

    public String hashedString()
    {
        // String concatenation turns a null field into the text null, so a missing address2 still
        // gives a fixed key before hashing.
        String keyString = this.address+this.address2+this.postalCode;
        return Utils.MD5(keyString);
    }

    public String placeRefHashedString()
    {
        String hashString = null ;

        if (this.additionalProperties != null)
        {
            // Returns null when there is no property map; otherwise returns the PLACE_REF_HASH
            // entry as AJSONObject.optString reads it.
            hashString = AJSONObject.optString(this.additionalProperties,"PLACE_REF_HASH") ;
        }

        return hashString ;
    }

    public void setPlaceRefHashedString(String hashedString)
    {
        // A null hash is ignored, and the property map is created on first use.
        if (hashedString != null)
        {
            try
            {
                if (this.additionalProperties == null)
                {
                    this.additionalProperties = new JSONObject();
                }
                this.additionalProperties.putOpt("PLACE_REF_HASH",hashedString);
            } catch (JSONException e)
            {
                Log.d("ash_json",e.getMessage()+" at APlace setPlaceRefHashedString Module!!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFormattedAddress() {
        return this.formattedAddress;
    }

    @Override
    public String getAddress2() {
        return this.address2;
    }

    @Override
    public String getCountryCode() {
        return this.countryCode;
    }
}
