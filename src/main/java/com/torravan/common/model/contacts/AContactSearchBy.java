/*
 * Lists the contact fields a search can match on. Each constant supplies its own case-insensitive
 * substring test through validateContact. An exception while reading the field is logged and
 * counts as no match. getAllOptions gives the full set, which AContactSearch uses as its default.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.utility.Log;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

public enum AContactSearchBy {
    contactName{
        @Override
        protected boolean validateContact(IContact contact, CharSequence searchTxt) {

            boolean status = false;
            try {
                // StringUtils.containsIgnoreCase returns false when either argument is null, so a
                // contact whose full name is null does not match.
                status = StringUtils.containsIgnoreCase(contact.getContactFullName(), searchTxt);
            }catch(NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At contactName Enum of AContactSearchBy");
            }catch(Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At contactName Enum of AContactSearchBy");
            }
            return status;
        }
    },
    contactID{
        @Override
        protected boolean validateContact(IContact contact, CharSequence searchTxt) {
            boolean status = false;

            try {
                // A contact whose contactId() returns null, such as AddressbookContact, never
                // matches on this field.
                status = StringUtils.containsIgnoreCase(contact.contactId(), searchTxt);
            }catch(NullPointerException e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At contactID Enum of AContactSearchBy");
            }catch(Exception e) {
                e.printStackTrace();
                Log.e(e.getMessage() + " At contactID Enum of AContactSearchBy");
            }
            return status;
        }
    } ;

    /**
     * EnumSet.allOf builds a new set on each call, so a caller may change it without affecting
     * other searches.
     */
    public static final EnumSet<AContactSearchBy> getAllOptions() {
        return EnumSet.allOf(AContactSearchBy.class);
    }

    protected abstract boolean validateContact(IContact contact , CharSequence searchTxt);

}
