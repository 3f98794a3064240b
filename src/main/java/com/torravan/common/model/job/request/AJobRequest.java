/*
 * Holds a job being booked: pickup place and spot, pickup time, one or more destination requests,
 * the chosen service and payment method, completion tasks, custom properties and cash on delivery.
 * The no-arg constructor seeds one empty destination, so code that reads destinations.get(0) finds
 * an entry. toJson turns this state into the booking request body, while prepareQuery copies
 * pickup and drop-off data into a service query. Several helpers read only the first destination.
 */
package com.torravan.common.model.job.request;

import android.database.Cursor;

import com.torravan.common.model.ACashOnDelivery;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.model.job.ACompletionTasks;
import com.torravan.common.model.job.ADimension;
import com.torravan.common.model.job.AWeight;
import com.torravan.common.model.job.packagetemplates.APackageRequest;
import com.torravan.common.model.job.paymentmethod.APaymentMethod;
import com.torravan.common.model.job.place.APlaceDetail;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.model.servicematrix.AService;
import com.torravan.common.model.servicematrix.AServiceQueryInput;
import com.torravan.common.model.servicematrix.ATimeTable;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJobRequest extends JsonObj
{
    public APlaceDetail pickupLocation ;
    public AJobSpotDetail pickupSpot ;
    public ArrayList<ADestinationRequest> destinations ;
    public Date pickupTime ;
    public ATimeTable zPickupDeleverySchedule ;
     public AService selectedService;
    public APaymentMethod selectedPaymentMethod ;
    public ArrayList<ACompletionTasks> completionProcessOptions ;
    public ArrayList<ACustomProperty> customProperties ;
    public String pickupScheduleId ;
    public ACashOnDelivery cashOnDelivery ;
    public boolean jobCreadet;
    public ADestinationRequest lastDestinationRequest ;

    public AJobRequest()
    {
        super();
        this.destinations = new ArrayList<>();
        this.pickupLocation = new APlaceDetail();
        this.cashOnDelivery = new ACashOnDelivery();
        ADestinationRequest response = new ADestinationRequest() ;
        this.destinations.add(response);
        this.jobCreadet = false ;
    }


    /**
     * This constructor only hands the cursor to JsonObj and sets none of the fields seeded by the
     * no-arg constructor.
     */
    public AJobRequest(Cursor database)
    {
        super(database);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject response = super.toJson();

        try
        {
            // Only the service id, the payment method id and the ids of checked completion tasks
            // are sent, not the whole objects; the pickup spot goes under the key pickUp, and
            // pickupLocation is not written.
            if (null != selectedService)
                response.putOpt("serviceId",this.selectedService.serviceID);

            response.putOpt("pickupTime",ISO8601DateFormatter.fromDate(this.pickupTime));
            response.putOpt("pickupScheduleId",this.pickupScheduleId);
            response.putOpt("destinations",toJsonArray(this.destinations));
            response.putOpt("pickUp",this.pickupSpot.toJson());

        // cod is sent only when COD and enabled are both true and an amount exists; any other
        // combination leaves it out.
        if (this.cashOnDelivery != null)
        {
            if (this.cashOnDelivery.COD && this.cashOnDelivery.enabled)
            {
                if (this.cashOnDelivery.codMoney != null)
                    response.putOpt("cod",this.cashOnDelivery.codMoney.toJson());
            }
        }
        if (this.selectedPaymentMethod != null)
        response.putOpt("paymentMethodId",this.selectedPaymentMethod.paymentMethodId);
        if (this.customProperties != null)
            response.putOpt("customProperties",toJsonArray(this.customProperties));

        if (this.completionProcessOptions != null)
            response.putOpt("completionProcessTaskIds",getCompProcessIDList(this.completionProcessOptions));


        } catch (JSONException e)
        {
            Log.d("ash_json",e.getMessage()+" at AJobRequest toJson Module!!");
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Fills and returns the same query object. It needs a first destination; a package on it needs
     * a template weight, otherwise the exception skips every assignment below, and query comes back
     * unchanged.
     */
    public  AServiceQueryInput prepareQuery(AServiceQueryInput query , AJobRequest currentJob )
    {
        try {
            Log.z("AServiceQueryInput IN : == "+query) ;
            ADestinationRequest  destination = this.destinations.get(0);

            APackageRequest packageRequest= this.packageAtIndex(0,0) ;

            JSONObject weightMap = new JSONObject();
            weightMap.putOpt("value", this.getTotalWeight());
            weightMap.putOpt("units",packageRequest == null ? null : packageRequest.packageTemplate.weight.units);
            AWeight weight = new AWeight(weightMap) ;

        // packages come from the first destination of currentJob, not of this request, and only
        // when currentJob has at least one destination; otherwise query.packages stays as passed
        // in.
        if (currentJob != null && currentJob.destinations!=null && currentJob.destinations.size() > 0)
        {
            query.packages = currentJob.destinations.get(0).packages ;
        }

        // The booking time is the moment of this call, formatted by ISO8601DateFormatter. The
        // spots are assigned by reference, so later edits to this request's spots show in the
        // query.
        query.bookingDateTime = ISO8601DateFormatter.fromDate(Calendar.getInstance().getTime()) ;

        query.pickupDateTime = this.pickupTime ;
        query.pickupSpot = this.pickupSpot ;
        query.dropOffSpot = destination.dropOffSpot ;

        } catch (Exception e)
        {
            Log.z("Exception IN prepareQuery..!!! ");
            e.printStackTrace();
        }
        Log.z("AServiceQueryInput TAKING OUT : == "+query) ;
        return query ;
    }

    /**
     * Sums the weight of every package on the first destination only; packages of 1.5 and 2.0 give
     * 3.5. The destinations list must not be empty, since get(0) throws on an empty list.
     */
    public double getTotalWeight()
    {
        double totalWeight = 0 ;
        ADestinationRequest destination = this.destinations.get(0);
        if (destination != null)
        {
            for (int index = 0; index < destination.packages.size() ;index++)
            {
                totalWeight = totalWeight+destination.packages.get(index).weight ;
            }
        }

        return totalWeight ;
    }

    /**
     * Multiplies length, width and height; a 2 by 3 by 4 dimension gives 24.
     */
    double getVolume(ADimension dimension)
    {
        return dimension.length*dimension.width*dimension.height ;
    }

    /**
     * index selects the package and destinationIndex the destination, in that order; either one
     * past the end returns null instead of throwing.
     */
    public APackageRequest packageAtIndex(int index , int destinationIndex)
    {
        APackageRequest packageRequest =null ;

        if (destinationIndex < this.destinations .size())
        {
            ADestinationRequest selDestination = this.destinations.get(destinationIndex);
            if  (index < selDestination.packages.size())
            {
                packageRequest = selDestination.packages.get(index);
            }
        }

        return packageRequest ;
    }

    
    /**
     * Collects the id of each checked, non-null task in list order; unchecked tasks are skipped,
     * and an empty list gives an empty array.
     */
    JSONArray getCompProcessIDList(ArrayList<ACompletionTasks> completionTasks)
    {
        JSONArray ret = new JSONArray();
        for (ACompletionTasks task: completionTasks)
        {
            if (task != null && task.isChecked)
                ret.put(task.id);
        }
        return  ret ;
    }
    

     /**
      * Returns null when destinations is null or empty, since both exceptions are caught; it
      * neither reads nor sets the lastDestinationRequest field.
      */
     public ADestinationRequest getLastDestinationRequest()
     {
         ADestinationRequest destinationRequest = null ;

         try {
             destinationRequest = this.destinations.get(this.destinations.size()-1);
         } catch (NullPointerException e) {
             e.printStackTrace();
             Log.e(e.getMessage() + "At getLastDestination() of AJobResponse");
         }catch (IndexOutOfBoundsException e)
         {
             e.printStackTrace();
             Log.e(e.getMessage() + "At getLastDestination() of AJobResponse");
         }

         return  destinationRequest ;
     }

    /**
     * Gives -1 for an empty list, and a null list makes size throw.
     */
    public int getLastDestinationRequestIndex()
    {
        return this.destinations.size()-1;
    }

    /**
     * False after the no-arg constructor; nothing in this class sets jobCreadet to true.
     */
    public boolean isCreated()
    {
        return jobCreadet;
    }
}
