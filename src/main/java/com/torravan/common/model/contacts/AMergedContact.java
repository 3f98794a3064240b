package com.torravan.common.model.contacts;

import com.torravan.common.model.AContact;
import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.place.APlaceDetail;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pairs a server contact with an address-book contact behind the editable contact interface. The
 * name, properties, places, phone number and both id methods all read the server contact. The
 * address-book contact is consulted only by isSameContact(AContact).
 */
public class AMergedContact implements  IContactEdit {

    /**
     * Only read by isSameContact(AContact), and only when the server contact does not match.
     */
    AddressbookContact addressbookContact;
    AContact serverContact;

    public AMergedContact(AContact _serverContact , AddressbookContact  _addressbookContact) {
        serverContact = _serverContact;
        addressbookContact = _addressbookContact;
    }

    void initWithServerContact(){

    }

    public boolean isSameContact(AContact _contact){
        // Because || short-circuits, the address-book contact is checked only when the server
        // contact does not match. Both fields must be non-null for a full check.
        return (serverContact.isSameContact(_contact)  || addressbookContact.isSameContact(_contact));
    }

    @Override
    public boolean isSameContact(IContact _contact) {
        return false;
    }

    @Override
    public void visit(IContactVisitor visitor) {

    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public boolean isPersisted() {
        return false;
    }

    @Override
    public String contactId() {
        // Reads the server contact's contactId field directly, not through a method.
        return serverContact.contactId;
    }

    @Override
    public ArrayList<AContactProperty> getPropertyOfType(AContactProperty.AContactPropertyType type) {
        return null;
    }

    @Override
    public AContactProperty getPropertyWithKey(String key) {
        return null;
    }

    @Override
    public ArrayList<AContactProperty> properties() {
        return serverContact.properties();
    }

    @Override
    public String getContactFullName() {
        return serverContact.getContactFullName();
    }

    @Override
    public ArrayList<APlaceDetail> places() {
        return serverContact.places();
    }

    @Override
    public void setPlaces(ArrayList<APlaceDetail> places) {

    }

    @Override
    public String addressBookContactID() {
        // Returns the server contact's id, the same value that contactId() gives.
        return serverContact.contactId;
    }

    @Override
    public void saveAddressbookId(String contactId) {

    }

    @Override
    public AContactProperty addProperty(AContactProperty property) {
        return null;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public String getContactNumber() {

        String contactNumber = null;

        // The number is the value of the first PHONE-typed property on the server contact, or null
        // when there is none.
        AContactProperty contactProperty = getPropertyWithType(AContactProperty.AContactPropertyType.PHONE);
        if (contactProperty != null) {
            contactNumber = contactProperty.value;
        }
        return contactNumber;
    }

    @Override
    public AContactProperty getPropertyWithType(AContactProperty.AContactPropertyType type) {

        AContactProperty response = null;
        // Walks the server contact's properties in list order and returns the first one whose type
        // matches, so earlier entries take precedence. The result is null when nothing matches.
        for (AContactProperty property : serverContact.properties()) {
            if (property.hasSameType(type)) {
                return property;
            }
        }
        return response;
    }

}
