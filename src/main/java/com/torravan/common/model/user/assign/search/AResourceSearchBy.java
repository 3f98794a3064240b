/*
 * Lists the resource properties a search can test, and each constant checks one property for the
 * search text with a case-insensitive contains. AResourceSearch walks a set of these constants and
 * calls validateResource on each until one returns true.
 */
package com.torravan.common.model.user.assign.search;

import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

public enum AResourceSearchBy{

    name{
        @Override
        protected boolean validateResource(IAssignResourceInfo resource, CharSequence searchTxt){

            // Any exception raised while reading the name is logged, and the resource counts as
            // not matching, so one bad resource does not abort the whole filter.
            boolean status = false;
            try {
                status = StringUtils.containsIgnoreCase(resource.getName(), searchTxt);
            }catch(NullPointerException e){

                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            }catch(Exception e){

                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            }
            return status;
        }
    }, contact{
        @Override
        protected boolean validateResource(IAssignResourceInfo resource, CharSequence searchTxt){
            boolean status = false;
            try {
                // Same rule against the contact number: searching "123" matches "+00123456", and a
                // null number matches nothing.
                status = StringUtils.containsIgnoreCase(resource.getContactNumber(), searchTxt);
            }catch(NullPointerException e){

                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            }catch(Exception e){

                e.printStackTrace();
                Log.e(e.getMessage() + " At quickRef Enum of AJobSearchBy");
            }
            return status;
        }
    };

    /**
     * Returns a new EnumSet with every constant; AResourceSearch uses it as the default set of
     * fields.
     */
    public static final EnumSet<AResourceSearchBy> getAllOptions(){
        return EnumSet.allOf(AResourceSearchBy.class);
    }

    protected abstract boolean validateResource(IAssignResourceInfo resource, CharSequence searchTxt);
}
