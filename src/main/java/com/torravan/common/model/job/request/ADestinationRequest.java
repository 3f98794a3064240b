/*
 * Request for one drop-off of a job: pricing, comments, schedule id, drop-off spot and packages.
 * The no-arg constructor creates an empty package list, location and spot ready to fill, while the
 * JSON constructor reads only the three string fields. toJson sends the spot under the key dropOff
 * and the packages as an array; dropOffLocation is not written.
 */
package com.torravan.common.model.job.request;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.packagetemplates.APackageRequest;
import com.torravan.common.model.job.place.APlaceDetail;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ADestinationRequest extends JsonObj
{
 public String pricingId ;
 public String comments ;
 public AJobSpotDetail dropOffSpot ;
 public ArrayList<APackageRequest> packages ;
 public APlaceDetail dropOffLocation ;
 public String dropOffScheduleId ;

    public ADestinationRequest()
    {
        super();
        this.packages = new ArrayList<>();
        this.dropOffLocation=new APlaceDetail();
        this.dropOffSpot =  new AJobSpotDetail();
    }

    public ADestinationRequest(JSONObject papsObj)
    {
        super(papsObj);
        if (!this.isEmpty)
        {
           this.pricingId = AJSONObject.optString(papsObj,"pricingId") ;
           this.comments = AJSONObject.optString(papsObj,"comments") ;
           this.dropOffScheduleId = AJSONObject.optString(papsObj,"dropOffScheduleId");
        }
    }

@Override
public JSONObject toJson()
{
    JSONObject json = super.toJson();
    try
    {
        // Unset comments and pricingId are left out; putOpt skips a null value either way.
        if (this.comments != null)
            json.putOpt("comments",this.comments);

            json.putOpt("dropOffScheduleId",this.dropOffScheduleId);
            // A null dropOffSpot is left out of the map.
            json.putOpt("dropOff",this.dropOffSpot != null ? this.dropOffSpot.toJson() : null);
        if (this.pricingId != null)
            json.putOpt("pricingId",this.pricingId);

        json.putOpt("packages",toJsonArray(this.packages));
    } catch (Exception e)
    {
        Log.e("Exception  in toJson() Method in ADestinationRequest");
        e.printStackTrace();
    }
    return json ;
}

}
