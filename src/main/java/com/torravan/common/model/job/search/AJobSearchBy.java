/*
 * Lists the job properties a text search can look at. Each constant overrides validateJob with a
 * case-insensitive substring test on one property of an AJobResponse. AJobSearch walks a set of
 * these constants and counts a job as a match when any of them returns true. Every override
 * catches any exception, logs it with the constant's name and reports false, so a job with missing
 * nested data just fails that one property without stopping the search. getAllOptions supplies the
 * full set used by default.
 */
package com.torravan.common.model.job.search;

import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.APhone;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

public enum AJobSearchBy {

    quickRef {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // StringUtils.containsIgnoreCase returns false when either argument is null, so a
                // job without a quick reference is simply no match. For example, "AB-1024" with
                // search text "b-10" returns true.
                status = StringUtils.containsIgnoreCase(job.quickReference, searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    serviceName{
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Same test on the service name. A null name gives false through
                // containsIgnoreCase rather than through the catch.
                status = StringUtils.containsIgnoreCase(job.serviceName, searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At serviceName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At serviceName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    trackingId {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Tracking id is compared as stored, so "trk7" finds "XTRK77" because case is
                // ignored and a substring is enough.
                status = StringUtils.containsIgnoreCase(job.trackingId, searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At trackingId Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At trackingId Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    courierName {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // job.courier is dereferenced directly. A job without a courier throws
                // NullPointerException, which the catch below turns into a logged false.
                status = StringUtils.containsIgnoreCase(job.courier.getName(), searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At courierName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At courierName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    driverName {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Uses the driver's complete name, so text spanning first and last name can match
                // only if getCompleteName joins them. A job with no driver ends in the catch.
                status = StringUtils.containsIgnoreCase(job.driver.getCompleteName(), searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At driverName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At driverName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    pickupContactName {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // A null pickup reaches the catch and gives false. A null contact name gives false
                // without an exception.
                status = StringUtils.containsIgnoreCase(job.pickup.getContactName(), searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupContactName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupContactName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    pickupCompanyName{
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Same pattern as pickupContactName, applied to the pickup company name.
                status = StringUtils.containsIgnoreCase(job.pickup.getCompanyName(), searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupCompanyName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupCompanyName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    pickupAddress {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Checking the place first lets a pickup without a place fail this field quietly
                // instead of logging. A null pickup itself still lands in the catch.
                if( job.pickup.getPlace() != null ) {
                    status = StringUtils.containsIgnoreCase(job.pickup.getPlace().getFormattedAddress(), searchTxt);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupAddress Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupAddress Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    pickupContact{
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Only the value string of the pickup's contact property is searched. A missing
                // property is skipped by the null check, not the catch.
                if( job.pickup.getContactProperty() != null) {
                    status = StringUtils.containsIgnoreCase(job.pickup.getContactProperty().value, searchTxt);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupContact Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At pickupContact Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    destinationContactName{
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Destination fields read only job.lastDropOff.dropOff. A null lastDropOff or
                // dropOff throws NullPointerException here and ends as a logged false.
                status = StringUtils.containsIgnoreCase(job.lastDropOff.dropOff.getContactName(), searchTxt);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At destinationContactName Enum of AJobSearchBy");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At destinationContactName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    destinationCompanyName {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Same path as destinationContactName, comparing the company name instead.
                status = StringUtils.containsIgnoreCase(job.lastDropOff.dropOff.getCompanyName(), searchTxt);
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationCompanyName Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationCompanyName Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    destinationAddress {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Held in a local so the null check and the address read use the same place
                // object, mirroring pickupAddress.
                APlace place = job.lastDropOff.dropOff.getPlace();
                if(place != null) {
                    status = StringUtils.containsIgnoreCase(place.getFormattedAddress(), searchTxt);
                }
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationAddress Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationAddress Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    destinationContact {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Mirrors pickupContact for the last drop-off. Only the property's value is
                // compared.
                AContactProperty contactProperty = job.lastDropOff.dropOff.getContactProperty();
                if(contactProperty != null) {
                    status = StringUtils.containsIgnoreCase(contactProperty.value, searchTxt);
                }
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationContact Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At destinationContact Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    orderByContact {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Only the international form of the order-by phone is compared, so the search
                // text must appear as a substring of that string. A job with no orderBy lands in
                // the catch.
                APhone phone = job.orderBy.getPhone();
                if(phone != null) {
                    status = StringUtils.containsIgnoreCase(phone.international, searchTxt);
                }
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At orderByContact Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At orderByContact Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    customProp{
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // Matching rules for custom properties live in job.customPropertyListMatches. This
                // constant only adds the catch-and-log wrapper.
                status = job.customPropertyListMatches(searchTxt);
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At customProp Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At customProp Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ,
    ParcelCustomProp {
        @Override
        protected boolean validateJob(AJobResponse job, CharSequence searchTxt) {
            boolean status = false;
            try {
                // A null package list throws NullPointerException and gives false. An empty list
                // skips the loop and returns the initial false.
                ArrayList<ApackageResponse> packages = job.lastDropOff.packages;
                for (int j = 0; j < packages.size(); j++) {
                    ApackageResponse parcel = packages.get(j);
                    // Returns as soon as one parcel matches, so later parcels are not checked. An
                    // exception from any parcel stops the scan and yields false.
                    if (parcel.customIDListMatches(searchTxt)) {
                        return true;
                    }
                }
            } catch (NullPointerException e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At ParcelCustomProp Enum of AJobSearchBy");
            } catch (Exception e ){
                e.printStackTrace();
                Log.e( e.getMessage()+" At ParcelCustomProp Enum of AJobSearchBy");
            }
            return status;
        }
    }
    ;

    /**
     * Returns true when this constant's property of the job contains searchTxt, ignoring case.
     * AJobSearch calls it from the same package, which protected access allows. Each override
     * handles its own exceptions, so the caller only ever sees true or false.
     */
    protected abstract boolean validateJob( AJobResponse job, CharSequence  searchTxt);

    /**
     * A set of all options as default selection for searching any job by any property
     */
    public static final EnumSet<AJobSearchBy> getAllOptions(){
        // EnumSet.allOf builds a new set on each call, iterating in declaration order. A caller
        // may therefore remove fields from it without affecting other callers.
        return EnumSet.allOf(AJobSearchBy.class);
    }
}
