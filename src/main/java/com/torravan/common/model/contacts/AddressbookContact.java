/*
 * Builds a contact from the Android address book. The phone number, first name, last name and
 * address-book id are kept as a list of typed properties, and postal addresses as a list of
 * places. The Cursor constructor reads one phone row and then runs further ContentResolver queries
 * for the structured name, all phone numbers, emails and postal addresses. The string constructor
 * takes values already read and fills only the four core properties. Both paths resolve the name
 * by falling back from the explicit given and family names, to the comma-split alternative display
 * name, to the display name.
 */
package com.torravan.common.model.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.place.APlaceDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressbookContact implements IContact {

    /**
     * The address-book contact id, also stored as the ACONTACT_ADDRESSBOOK_ID_PROPERTY property.
     */
    public String addressbookContactID;

    /**
     * isPersisted returns this field. Nothing in this class sets it, so it keeps its default of
     * false unless other code in the package assigns it.
     */
    boolean persisted;
    ArrayList<AContactProperty> properties;
    ArrayList<APlaceDetail> places;

    /**
     * Seed names for the string constructor's path. The Cursor path leaves these as "" and keeps
     * its resolved names only in the properties.
     */
    String firstName = "";
    String lastName = "";

    /**
     * Set only by the string constructor, before initWithAddressBookContactOptimized reads them.
     */
    String phoneNumber;
    String displayNameAlternative;
    String displayName;

    /**
     * The cursor must already be positioned on a phone row. properties and places are created
     * first because initWithAddressBookContact appends to both.
     */
    public AddressbookContact(Cursor phoneBookList , ContentResolver cr){

        properties = new ArrayList<>();
        places = new ArrayList<>();

        initWithAddressBookContact(cr, phoneBookList);
    }

    /**
     * No queries run on this path, so places stays empty and no extra phones or emails are added.
     */
    public AddressbookContact(String addressBookContactID, String phoneNumber ,String abFirstName ,String  abLastName , String DISPLAY_NAME_ALTERNATIVE ,String DISPLAY_NAME) {
        firstName = abFirstName;
        lastName  = abLastName;
        addressbookContactID = addressBookContactID;
        this.phoneNumber = phoneNumber;
        displayNameAlternative = DISPLAY_NAME_ALTERNATIVE;
        displayName = DISPLAY_NAME;

        properties = new ArrayList<>();
        places = new ArrayList<>();

        initWithAddressBookContactOptimized();
    }

    /**
     * Reads the NUMBER, CONTACT_ID, DISPLAY_NAME_ALTERNATIVE, DISPLAY_NAME and HAS_PHONE_NUMBER
     * columns from the current row of contactRecord. It then queries the resolver four more times,
     * always filtered by the contact id read here.
     */
    void initWithAddressBookContact(ContentResolver cr  , Cursor contactRecord ){

        String abFirstName = "";
        String abLastName = "";


        // This row's number becomes the first PHONE-keyed property, so getContactNumber returns it
        // ahead of any number added later.
        String phoneNumber = contactRecord.getString(contactRecord.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER));

        //get contact id
        addressbookContactID = contactRecord.getString(contactRecord.getColumnIndex( ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

        Cursor nameCursor = null ;
        boolean containFirstLastName = false ;
        boolean nameAlternative = false;
        try {
            String firstNameData = null;
            String where = null;
            String[] projection = null;
            //get the contact's information for fist_name and last_name
            projection = new String[] {
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            };
            where =
                    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'"
                            + " AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
            Uri uri = null;
            uri = ContactsContract.Data.CONTENT_URI;
            // Asks the Data table for this contact's structured-name row. The MIME type is written
            // into the selection text, and the contact id is bound as an argument.
            nameCursor = cr.query(uri, projection,where, new String[]{ addressbookContactID },null);
            // Only the first structured-name row is read, and either its given or family name may
            // be null.
            if (nameCursor.moveToNext()){
                firstNameData = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String lastNameData = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                abFirstName = firstNameData;
                abLastName = lastNameData;
            }

            // The flag needs a given name, so a family name alone falls through to the alternative
            // display name. A null cursor already fails at moveToNext and lands in the catch,
            // which leaves the flag false as well.
            if (nameCursor == null) { containFirstLastName = false;}
            else if (nameCursor.getCount() > 0 && firstNameData != null) {
                containFirstLastName = true;
            } else containFirstLastName = false;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing in finally releases the name cursor even when reading it throws.
            if (nameCursor != null) {
                nameCursor.close();
            }
        }

        if (!containFirstLastName) {
            String displayNameAlt = contactRecord.getString(contactRecord.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
            if (displayNameAlt != null) {
                // The alternative display name is family-first. For example, "Doe, Jane" splits
                // into "Doe" and " Jane", which gives first name " Jane" (leading space kept) and
                // last name "Doe". "A,B,C" uses only C and A. A value with no comma becomes the
                // first name alone.
                List<String> nameList = Arrays.asList(displayNameAlt.split(","));
                // split drops trailing empty strings, so a value such as "," gives an empty list
                // and falls through to the display name.
                if(nameList.size() > 0 ) {
                    if(nameList.size() >=2 ){
                        abFirstName = nameList.get(nameList.size() - 1);
                        abLastName = nameList.get(0);
                    }else {
                        abFirstName = nameList.get(0);
                        abLastName = null;
                    }
                    nameAlternative = true;
                }
                else nameAlternative = false;
            }
            else nameAlternative = false;
        }

        // This is the last fallback: the whole DISPLAY_NAME becomes the first name, with no last
        // name.
        if (!nameAlternative && !containFirstLastName) {
            String firstLastName = contactRecord.getString(contactRecord.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            abFirstName = firstLastName;
            abLastName = null;
        }

        // A last name equal to the first name is dropped so getContactFullName does not print it
        // twice. For example, "Jane" and "Jane" give just "Jane".
        if (abFirstName != null && abLastName != null && abFirstName.equals(abLastName)) {
            abLastName = null;
        }

        // The four core properties are added in the fixed order phone, first name, last name, id.
        // getPropertyWithKey returns the first key match, so these win over any later entry with
        // the same key.
        AContactProperty number = new AContactProperty();
        number.key = AContactProperty.AContactPropertyType.PHONE.toString();
        number.type = AContactProperty.AContactPropertyType.PHONE;
        number.value = phoneNumber;
        properties.add(number);

        AContactProperty firstName = new AContactProperty();
        firstName.key = AContactProperty.AContactPropertyType.FIRST_NAME.toString();
        firstName.type = AContactProperty.AContactPropertyType.FIRST_NAME;
        firstName.value = abFirstName;
        properties.add(firstName);

        AContactProperty lastName = new AContactProperty();
        lastName.key = AContactProperty.AContactPropertyType.LAST_NAME.toString();
        lastName.type = AContactProperty.AContactPropertyType.LAST_NAME;
        lastName.value = abLastName;
        properties.add(lastName);

        //add phone book id property
        AContactProperty addressBookContactID = new AContactProperty();
        // Stored under the shared IContact key with type UNKOWN, so type lookups for PHONE or
        // EMAIL pass over it.
        addressBookContactID.key = ACONTACT_ADDRESSBOOK_ID_PROPERTY;
        addressBookContactID.type = AContactProperty.AContactPropertyType.UNKOWN;
        addressBookContactID.value = addressbookContactID;
        properties.add(addressBookContactID);

        //get all contacts phones
        // { above has added primary contact already }
        if (Integer.parseInt(contactRecord.getString(contactRecord.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
            // Every phone row of the contact is read here, the current one included. Each extra
            // number is keyed by its LABEL column, which may be null, and is typed PHONE, so
            // getPropertyOfType(PHONE) returns all of them.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ addressbookContactID }, null);
            while (pCur.moveToNext()) {

                AContactProperty mobile = new AContactProperty();
                String phoneLabel = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                mobile.key = phoneLabel;
                mobile.type = AContactProperty.AContactPropertyType.PHONE;
                mobile.value = phone;
                properties.add(mobile);
            }
            pCur.close();
        }

        //get all contacts email address
        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{ addressbookContactID }, null);
        // Every email gets the same EMAIL key, so getPropertyWithKey returns only the first while
        // getPropertyOfType(EMAIL) returns them all.
        while (emailCur.moveToNext()) {

            String emailID = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String emailType = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

            AContactProperty email = new AContactProperty();
            email.key = AContactProperty.AContactPropertyType.EMAIL.toString();
            email.type = AContactProperty.AContactPropertyType.EMAIL;
            email.value = emailID;
            properties.add(email);
        }
        emailCur.close();

        // get all contact addresses
        String addrWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        // Both the contact id and the postal MIME type are bound as arguments, so only this
        // contact's address rows come back.
        String[] addrWhereParams = new String[]{ addressbookContactID ,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
        Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);

        while (addrCur.moveToNext()) {
            String poBox     = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
            String street    = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
            String city      = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            String state     = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
            String postalCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            String country   = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
            String type      = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

            String addressLabel = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

            // Each place keeps street as address, city as address2, the postal code, and the TYPE
            // column as its label. Any null value becomes "".
            APlaceDetail place = new APlaceDetail();
            place.address = (street == null) ? "" : street;
            place.address2 = (city == null) ? "" : city;
            place.postalCode = (postalCode == null) ? "" : postalCode;
            place.label = (addressLabel == null) ? "" : addressLabel;

            places.add(place);
        }
        addrCur.close();
    }

    /**
     * Uses the same name fallback as initWithAddressBookContact but reads from fields instead of
     * queries. Its first test is looser: a non-empty first or last name is enough, while the
     * Cursor path needs a given name.
     */
    void initWithAddressBookContactOptimized(){

        String phoneNumber = this.phoneNumber;

        String abFirstName = this.firstName;
        String abLastName = this.lastName;

        boolean containFirstLastName = false ;
        boolean nameAlternative = false;

        // For example, first "" and last "Doe" keeps both names, and getContactFullName later
        // gives "Doe". When both are null or "", the alternative display name is tried.
        if((abFirstName!=null && !abFirstName.equalsIgnoreCase("")) || ( abLastName!=null && !abLastName.equalsIgnoreCase("")))
            containFirstLastName = true;
        else containFirstLastName = false;


        if (!containFirstLastName) {
            String displayNameAlt = this.displayNameAlternative;
            if (displayNameAlt != null) {
                List<String> nameList = Arrays.asList(displayNameAlt.split(","));
                if(nameList !=null && nameList.size() > 0 ) {
                    if(nameList.size() >=2 ){
                        abFirstName = nameList.get(nameList.size() - 1);
                        abLastName = nameList.get(0);
                    }else {
                        abFirstName = nameList.get(0);
                        abLastName = null;
                    }
                    nameAlternative = true;
                }
                else nameAlternative = false;
            }
            else nameAlternative = false;
        }

        if (!nameAlternative && !containFirstLastName) {
            String firstLastName = this.displayName;
            abFirstName = firstLastName;
            abLastName = null;
        }

        if (abFirstName != null && abLastName != null && abFirstName.equals(abLastName)) {
            abLastName = null;
        }

        // Only the four core properties are added on this path, in the same order as the Cursor
        // path, so key and type lookups behave the same.
        AContactProperty number = new AContactProperty();
        number.key = AContactProperty.AContactPropertyType.PHONE.toString();
        number.type = AContactProperty.AContactPropertyType.PHONE;
        number.value = phoneNumber;
        properties.add(number);

        AContactProperty firstName = new AContactProperty();
        firstName.key = AContactProperty.AContactPropertyType.FIRST_NAME.toString();
        firstName.type = AContactProperty.AContactPropertyType.FIRST_NAME;
        firstName.value = abFirstName;
        properties.add(firstName);

        AContactProperty lastName = new AContactProperty();
        lastName.key = AContactProperty.AContactPropertyType.LAST_NAME.toString();
        lastName.type = AContactProperty.AContactPropertyType.LAST_NAME;
        lastName.value = abLastName;
        properties.add(lastName);

        //add phone book id property
        AContactProperty addressBookContactID = new AContactProperty();
        addressBookContactID.key = ACONTACT_ADDRESSBOOK_ID_PROPERTY;
        addressBookContactID.type = AContactProperty.AContactPropertyType.UNKOWN;
        addressBookContactID.value = this.addressbookContactID;
        properties.add(addressBookContactID);

    }
    public boolean isPersisted() {

        return persisted;
    }

    @Override
    public AContactProperty getPropertyWithKey(String key) {

        // Returns the first property whose key matches, so list order decides between duplicates.
        // It returns null when none matches.
        if(this.properties != null) {
            for (AContactProperty property : properties) {

                if (property.hasSameKey(key))
                    return property;
            }
        }


        return null;
    }

    @Override
    public String contactId() {
        // Returns null, so a contactID search never matches an address-book contact.
        return null;
    }

    @Override
    public void visit(IContactVisitor visitor) {

    }

    public boolean isSameContact(IContact otherContact){
        return false;
    }

    @Override
    public String description() {
        return null;
    }

    public ArrayList<AContactProperty> properties() {
        return  properties;
    }

    /**
     * Joins the FIRST_NAME and LAST_NAME values with one space and skips null parts. "Jane" with
     * "Doe" gives "Jane Doe", "Jane" with null gives "Jane", and the split case " Jane" with "Doe"
     * gives " Jane Doe".
     */
    public String getContactFullName() {

        String firstName = null;
        String lastName = null;

        AContactProperty contactProperty = getPropertyWithKey(AContactProperty.AContactPropertyType.FIRST_NAME.toString());
        if (contactProperty != null) {
            firstName = contactProperty.value;
        }

        contactProperty = getPropertyWithKey(AContactProperty.AContactPropertyType.LAST_NAME.toString());
        if (contactProperty != null) {
            lastName = contactProperty.value;
        }

        String result = "";
        if (firstName != null) {
            result += firstName;
        }

        if (lastName != null) {
            if (!result.equals("")) {
                result += " ";
            }
            result += lastName;
        }

        // Both names null, or a first name of "" with a null last name, give "Unknown" instead of
        // an empty string.
        if (result.equals("")) {
            result = "Unknown";
        }

        return result;
    }

    @Override
    public String getContactNumber() {

        String contactNumber = null;

        // Looks up by the PHONE key, which both init paths give first to the primary number.
        AContactProperty contactProperty = getPropertyWithKey(AContactProperty.AContactPropertyType.PHONE.toString());
        if (contactProperty != null) {
            contactNumber = contactProperty.value;
        }
        return contactNumber;
    }

    @Override
    public AContactProperty getPropertyWithType(AContactProperty.AContactPropertyType type) {

        // Both constructors create properties, so the list is non-null here. The first property
        // whose type matches is returned.
        for (AContactProperty property : properties) {
            if (property.hasSameType(type)) {
                return property;
            }
        }

        return null;
    }

    /**
     * Builds a new list holding every property of the type, or an empty list when none matches,
     * unlike getPropertyWithType.
     */
    public ArrayList<AContactProperty> getPropertyOfType(AContactProperty.AContactPropertyType type){

        ArrayList<AContactProperty> propertyOfType = new ArrayList<>();

        for(AContactProperty contactProperty : properties){
            if(contactProperty.type.equals(type))
                propertyOfType.add(contactProperty);
        }

        return propertyOfType;
    }

    /**
     * Returns the field itself, not a copy. It is filled only on the Cursor path.
     */
    public ArrayList<APlaceDetail> places(){
        return this.places;
    }
}
