/*
 * Filters assignable resources by a search text, keeping a resource when any chosen search field
 * contains the text, ignoring case. searchResources stores the text, then passes this object as
 * the predicate to CollectionUtils.select. That call runs evaluate once per resource, and evaluate
 * reads the stored text.
 */
package com.torravan.common.model.user.assign.search;

import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class AResourceSearch implements Predicate<IAssignResourceInfo>{

    /**
     * Written by searchResources and read by evaluate; the synchronized method stops two searches
     * on one instance from swapping the text mid-filter.
     */
    private String searchTxt;
    private EnumSet<AResourceSearchBy> searchFields;

    public AResourceSearch(){
        searchFields = AResourceSearchBy.getAllOptions();
    }

    public AResourceSearch(EnumSet<AResourceSearchBy> searchFields){
        this.searchFields = searchFields;
    }


    public synchronized ArrayList<IAssignResourceInfo> searchResources(ArrayList<IAssignResourceInfo> resources, String searchTxt){

        ArrayList<IAssignResourceInfo> selectedList = new ArrayList<>();
        try {

            this.searchTxt = searchTxt;
            // Blank or whitespace-only text returns an empty list, not every resource.
            if (!searchTxt.trim().isEmpty()) {
                selectedList = CollectionUtils.select(resources, this, selectedList);
            }
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " At searchResources(...) of AJobSearch");
        }
        return selectedList;
    }

    @Override
    public boolean evaluate(IAssignResourceInfo resource){

        boolean status = false;
        // Stops at the first matching field; an empty field set matches nothing.
        for(AResourceSearchBy searchField : searchFields){

            status = searchField.validateResource(resource, searchTxt);
            if(status)
                break;
        }
        return status;
    }
}
