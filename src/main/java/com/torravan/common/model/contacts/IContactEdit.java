/*
 * Extends the contact interface with editing: replacing places, reading and saving the
 * address-book id, adding a property, and serializing to JSON.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.place.APlaceDetail;

import java.util.ArrayList;

import org.json.JSONObject;

public interface IContactEdit extends IContact {

    @Override
    ArrayList<APlaceDetail> places();

    void setPlaces(ArrayList<APlaceDetail> places);

    String addressBookContactID();
	
	void saveAddressbookId(String contactId);
	
	AContactProperty addProperty(AContactProperty property);

    JSONObject toJson();

}
