/*
 * Declares the read side of a contact: properties looked up by key, by type or all together, plus
 * name, number, places, identity and a visitor hook. ACONTACT_ADDRESSBOOK_ID_PROPERTY is the
 * property key under which AddressbookContact stores its address-book id.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.place.APlaceDetail;

import java.util.ArrayList;

public interface IContact {
	
	public static final String ACONTACT_ADDRESSBOOK_ID_PROPERTY = "ADDRESS_BOOK_CONTACT_ID";
	
	boolean isPersisted();
	
	AContactProperty getPropertyWithKey(String key);

    ArrayList<AContactProperty> getPropertyOfType(AContactProperty.AContactPropertyType type);

    String contactId();
	
	public void visit(IContactVisitor visitor);
	
	public boolean isSameContact(IContact otherContact);
	
	public String description();

    ArrayList<AContactProperty> properties();

    public String getContactFullName();

    ArrayList<APlaceDetail> places();

    public String getContactNumber();

    AContactProperty getPropertyWithType(AContactProperty.AContactPropertyType type);
}
