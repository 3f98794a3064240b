/*
 * A contact model, built from JSON or created blank, whose details live in a list of
 * AContactProperty entries looked up by key or by type. The blank constructor seeds one empty
 * property per known type, and getContactFullName and getContactNumber read those entries.
 * saveAddressbookId and addressBookContactID keep the address-book link in a keyed property.
 * toJson writes name, number, id, properties and places into a fresh JSON object.
 */
package com.torravan.common.model;

import android.database.Cursor;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AContactProperty.AContactPropertyType;
import com.torravan.common.model.contacts.AddressbookContact;
import com.torravan.common.model.contacts.IContact;
import com.torravan.common.model.contacts.IContactEdit;
import com.torravan.common.model.contacts.IContactVisitor;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.model.job.place.APlaceDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AContact extends JsonObj implements IContactEdit {
	public String name;
	public String contactId;
	public String number;
	/**
	 * Ordered list, and lookups return the first match, so an earlier entry shadows a later one
	 * with the same key or type.
	 */
	ArrayList<AContactProperty> properties;
	ArrayList<APlaceDetail> places;
	
	/**
	 * Seeds FIRST_NAME, LAST_NAME, COMPANY, PHONE and EMAIL in that order, each keyed by its type
	 * name and with no value, so typed lookups find a slot to fill.
	 */
	public AContact () {
		properties = new ArrayList<AContactProperty>();
		
		AContactProperty firstNameProperty = new AContactProperty();
		firstNameProperty.key = AContactProperty.AContactPropertyType.FIRST_NAME.toString();
		firstNameProperty.type = AContactProperty.AContactPropertyType.FIRST_NAME;
		properties.add(firstNameProperty);
		
		AContactProperty lastNameProperty = new AContactProperty();
		lastNameProperty.key = AContactProperty.AContactPropertyType.LAST_NAME.toString();
		lastNameProperty.type = AContactProperty.AContactPropertyType.LAST_NAME;
		properties.add(lastNameProperty);
		
		AContactProperty companyProperty = new AContactProperty();
		companyProperty.key = AContactProperty.AContactPropertyType.COMPANY.toString();
		companyProperty.type = AContactProperty.AContactPropertyType.COMPANY;
		properties.add(companyProperty);
		
		AContactProperty mobileProperty = new AContactProperty();
		mobileProperty.key = AContactProperty.AContactPropertyType.PHONE.toString();
		mobileProperty.type = AContactProperty.AContactPropertyType.PHONE;
		properties.add(mobileProperty);
		
		AContactProperty emailProperty = new AContactProperty();
		emailProperty.key = AContactProperty.AContactPropertyType.EMAIL.toString();
		emailProperty.type = AContactProperty.AContactPropertyType.EMAIL;
		properties.add(emailProperty);
	}
	
	public AContact (JSONObject map) {
		super(map);
		// Fields are read only when the base constructor did not mark the map empty. The
		// "contactNumber" key fills number.
		if(isEmpty == false){
			this.name = AJSONObject.optString(map, "name");
			this.number = AJSONObject.optString(map, "contactNumber");
			this.contactId = AJSONObject.optString(map, "contactId");
			JSONArray propertiesArr = AJSONObject.optJSONArray(map, "properties");
			this.properties = new ArrayList<AContactProperty>();
			for(int i = 0; i < propertiesArr.length(); i++) this.properties.add(new AContactProperty(propertiesArr.optJSONObject(i)));
			JSONArray placesArr = AJSONObject.optJSONArray(map, "places");
			this.places = new ArrayList<APlaceDetail>();
			for(int i = 0; i < placesArr.length(); i++) this.places.add(new APlaceDetail(placesArr.optJSONObject(i)));
		}
	}
	
	public AContact (Cursor c) {
		super(c);
	}
	@Override
	public JSONObject toJson() {
		// Starts from a new object rather than super.toJson, so nothing from the base class is
		// included. Any exception is caught, and whatever was written so far is returned.
		JSONObject json = new JSONObject();
		try {
			
			json.putOpt("name", this.name);
			json.putOpt("contactNumber", this.number);
			if(contactId != null) json.putOpt("contactId", this.contactId);
			// Properties and places are copied into lists of the element types handed to
			// toJsonArray.
			ArrayList<AContactProperty> propertiesJson = new ArrayList<AContactProperty>();
			for(AContactProperty contactProperty : this.properties){
				propertiesJson.add(contactProperty);
			}
			json.putOpt("properties", toJsonArray(propertiesJson));
			ArrayList<APlace> placesJson = new ArrayList<APlace>();
			for(APlace place : this.places){
				placesJson.add(place);
			}
			json.putOpt("places", toJsonArray(placesJson));
			
		} catch (Exception e) {
			e.printStackTrace();
		}    		
		return json;
	}
	
	@Override
	public String contactId() {
		return this.contactId;
	}
	
	/**
	 * Matches by the type's name string; for example "PHONE" selects every PHONE entry. Unlike the
	 * typed lookups, it returns all matches in list order.
	 */
	ArrayList<AContactProperty> getPropertyOfType(String type) {
		ArrayList<AContactProperty> filterProperties = new ArrayList<AContactProperty>();
		for(AContactProperty property : properties) {
			if(property.type.toString().equals(type)) filterProperties.add(property);
		}
		return filterProperties;
	}
	
	@Override
	public ArrayList<AContactProperty> properties() {
		return this.properties;
	}
	
	@Override
	public ArrayList<AContactProperty> getPropertyOfType(AContactPropertyType type) {
		return null;
	}
	
	public boolean isEqualToAddressBookContact(AddressbookContact addressbookContact) {
		// addressBookContactID returns an empty string rather than null when no id is stored, so
		// the comparison still runs. A null argument gives false.
		return addressbookContact != null ? this.addressBookContactID().equalsIgnoreCase(addressbookContact.addressbookContactID) : false;
	}
	
	@Override
	public AContactProperty getPropertyWithKey(String key) {
		for(AContactProperty property: this.properties){
			// Returns the first property whose key equals the given one exactly.
			if(property.hasSameKey(key)) return property;
		}
		return null;
	}
	
	@Override
	public String getContactFullName() {
		
		String firstName = null;
		String lastName = null;
		
		// First and last name come from the first FIRST_NAME and LAST_NAME properties. For example
		// "Ann" and "Lee" give "Ann Lee", only "Lee" gives "Lee" with no leading space, and
		// neither gives "Unknown".
		AContactProperty firstNameProperty = this.getPropertyWithType(AContactPropertyType.FIRST_NAME);
		if(firstNameProperty != null) firstName 	= firstNameProperty.value;
		
		AContactProperty lastNameProperty  = getPropertyWithType(AContactPropertyType.LAST_NAME);
		if(lastNameProperty  != null) lastName 		= lastNameProperty.value;
		
		String fullName = "";
		if( firstName 	!= null	) fullName += firstName;
		if( lastName	!= null ){
			if (!fullName.equals("")) fullName += " "; 
			fullName += lastName;
		}
		if( fullName.equals("")) fullName = "Unknown";
		return fullName;
	}
	
	@Override
	public String getContactNumber() {
		// Reads the PHONE property, not the number field filled from JSON. The result is null when
		// no PHONE property exists or its value is null.
		String contactNumber = null;
		AContactProperty phoneProperty = this.getPropertyWithType(AContactProperty.AContactPropertyType.PHONE);
		if(phoneProperty != null) contactNumber = phoneProperty.value;
		return contactNumber;
	}
	
	@Override
	public AContactProperty getPropertyWithType(AContactPropertyType type){
		for(AContactProperty property: this.properties){
			if(property.hasSameType(type)) return property;
		}
		return null;
	}
	
	public boolean isSameContact(AContact contact) {
		// Only contacts of exactly the same runtime class can match; after that, ids are compared
		// ignoring case.
		return contact.getClass().equals(this.getClass()) ? contact.contactId.equalsIgnoreCase(this.contactId) : false;
	}
	
	public boolean isSameContact(IContact contact) {
		return false;
	}
	
	@Override
	public void visit(IContactVisitor visitor) {
		
	}

	@Override
	public ArrayList<APlaceDetail> places() {
		return this.places;
	}

	@Override
	public void setPlaces(ArrayList<APlaceDetail> places) {
		
	}

	@Override
	public AContactProperty addProperty(AContactProperty property) {
		this.properties.add(property);
		return property;
	}

	@Override
	public void saveAddressbookId(String addressBookContactId) {
		// Null or empty ids leave the contact unchanged.
		if (addressBookContactId == null) return;
		if (addressBookContactId.equals("")) return;
		AContactProperty property = this.getPropertyWithKey(AContactProperty.ACONTACT_ADDRESSBOOK_ID_PROPERTY);
		// The property is created once with type UNKOWN and then reused, so repeated calls
		// overwrite the value instead of adding entries.
		if(property == null){
			property = new AContactProperty();
			property.key = AContactProperty.ACONTACT_ADDRESSBOOK_ID_PROPERTY;
			property.type = AContactProperty.AContactPropertyType.UNKOWN;
			this.properties.add(property);
		}
		property.value = addressBookContactId;
	}

	@Override
	public String addressBookContactID() {
		AContactProperty property = this.getPropertyWithKey(AContactProperty.ACONTACT_ADDRESSBOOK_ID_PROPERTY);
		if (property != null) return property.value;
		return "";
	}
	
	@Override
	public boolean isPersisted() {
		return false;
	}

	@Override
	public String description() {
		return null;
	}
	
}
