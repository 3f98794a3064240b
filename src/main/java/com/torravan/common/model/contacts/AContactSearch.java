/*
 * Filters a list of contacts by a text query. searchContacts stores the query in a field and
 * passes this object as the predicate to CollectionUtils.select. For each contact, evaluate tries
 * the configured search fields in turn and accepts the contact on the first match. Because the
 * query is shared instance state, searchContacts is synchronized.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class AContactSearch implements Predicate<IContact> {

    private String searchTxt;
    private EnumSet<AContactSearchBy> searchFields;

    public AContactSearch(){
        searchFields = AContactSearchBy.getAllOptions();
    }

    public AContactSearch(EnumSet<AContactSearchBy> _searchFields){
        searchFields = _searchFields;
    }

    public synchronized ArrayList<IContact> searchContacts(ArrayList<IContact> arraytoSearch , String searchTxt){

        ArrayList<IContact> selectedList = new ArrayList<>();
        try {
            this.searchTxt = searchTxt;

            // A blank or whitespace-only query returns the empty list rather than every contact. A
            // null query throws NullPointerException here, which the catch below does not handle.
            if(!searchTxt.trim().isEmpty())
                selectedList = CollectionUtils.select(arraytoSearch, this,selectedList );

        }catch (ConcurrentModificationException e){
            e.printStackTrace();
            Log.e(e.getMessage() +" At searchContacts(...) of searchContacts");
        }

        return selectedList;
    }

    @Override
    public boolean evaluate(IContact contact) {

        boolean status = false;

        // The search stops at the first field that matches. When no field matches, or the set is
        // empty, the result is false.
        for(AContactSearchBy searchField: searchFields ){
            status = searchField.validateContact(contact,searchTxt);

            if(status)
                break;
        }

        return status;
    }
}
