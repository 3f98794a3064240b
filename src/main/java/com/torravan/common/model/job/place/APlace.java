/*
 * Abstract base for a job place: it holds the shared location fields, reads them from JSON, writes
 * them back, and copies them between instances. createJobPlace reads the type key and lets
 * APlaceType build the matching subclass, whose constructor then runs the JSON constructor here;
 * the same type key is also kept in the type field. Subclasses take part in a visitor through
 * iJobPlaceVisit. The three iPlaceSharedResources methods here return empty strings unless a
 * subclass overrides them.
 */
package com.torravan.common.model.job.place;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class APlace extends JsonObj implements iPlaceSharedResources
{
    public String googlePlaceId ;
    public AGeoPosition geoPosition ;
    public String address ;
    public String label ;
    public String id ;
    public String type ;
    public String postalCode ;

    public APlace()
    {
        super();
    }

    /**
     * The copy constructor copies field references, so the copy shares the source's AGeoPosition
     * object, and a change to one place's position shows in the other.
     */
    public APlace(APlace place)
    {
        super();

        this.googlePlaceId = place.googlePlaceId ;

        this.geoPosition= place.geoPosition ;

        this.address = place.address ;

        this.label = place.label ;

        this.id = place.id ;

        this.type = place.type ;

        this.postalCode =  place.postalCode ;

    }

    public APlace(JSONObject map)
    {
        super(map);
        // Fields are read only when the base reports a non-empty map; otherwise they keep whatever
        // the base constructor left.
        if (!this.isEmpty)
        {
            this.googlePlaceId =  AJSONObject.optString(map,"googlePlaceId", "") ;
            this.geoPosition = new AGeoPosition(AJSONObject.optJSONObject(map,"geoPosition" )) ;
            this.address = AJSONObject.optString(map,"address", "") ;
            this.label = AJSONObject.optString(map,"label", "") ;
            this.id = AJSONObject.optString(map,"id", "") ;
            this.type = AJSONObject.optString(map,"type", "") ;
            this.postalCode = AJSONObject.optString(map,"postalCode", "") ;
            // A blank label, such as an absent key read as the empty default or a label of only
            // spaces, becomes Home, matching defaultInitialization.
            if (this.label.trim().length() == 0)
            {
                this.label = "Home" ;
            }
        }
    }

    @Override
    public void defaultInitialization()
    {
        super.defaultInitialization();
        this.geoPosition = new AGeoPosition() ;
        this.label = "Home" ;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject map = super.toJson();

        try {
            map.putOpt("googlePlaceId", this.googlePlaceId);
            map.putOpt("geoPosition", this.geoPosition.toJson());
            map.putOpt("address", this.address);
            map.putOpt("label", this.label);
            map.putOpt("postalCode", this.postalCode);
            map.putOpt("id", this.id);
            map.putOpt("type", this.type);
        } catch (JSONException e) {
            Log.d("ash_json",e.getMessage()+" at APlace toJson Module!!");
            e.printStackTrace();
        }

        return map;

    }

    public abstract void iJobPlaceVisit(iJobPlaceVisitor visitor);

    // -----------------------
    // Mark:- TYPE INSTANTIATOR
    // -----------------------
    public static APlace createJobPlace(JSONObject papsObject)
    {
        // DETAIL is the fallback. A missing type key reads as DETAIL, and an unknown or
        // differently cased name such as basic makes valueOf throw, which leaves DETAIL in place.
        // BASIC yields an APlaceBasic.
        APlaceType placeType = APlaceType.DETAIL ;
        try
        {
            placeType = APlaceType.valueOf(AJSONObject.optString(papsObject,"type", APlaceType.DETAIL.toString()));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            Log.e(e.getMessage()+" At createJobPlace(...) of APlace");
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            Log.e(e.getMessage()+" At createJobPlace(...) of APlace");
        }
        return placeType.getInstance(papsObject);
    }

    // MARK:- iPlaceSharedResources Default Implementation

    @Override
    public String getFormattedAddress()
    {
        return "";
    }

    @Override
    public String getAddress2()
    {
        return "";
    }

    @Override
    public String getCountryCode()
    {
        return "";
    }

}
