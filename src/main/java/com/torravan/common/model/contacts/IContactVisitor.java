/*
 * Visitor with one callback for each contact kind: server, address-book and merged.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.model.AContact;

public interface IContactVisitor {

    void visitWithContact(AContact aContact);

    void visitWithAddressbook(AddressbookContact addressbookContact);

    void visitWithMergedContact(AMergedContact merged) ;

}
