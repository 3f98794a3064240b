/*
 * One callback per AContactPropertyType constant; that constant's own visit method chooses which
 * one runs and returns its result.
 */
package com.torravan.common.model;

public interface IContactPropertyVisitor {
	Object visitFirstName(AContactProperty property);
	Object visitLastName(AContactProperty property);
	Object visitCompany(AContactProperty property);
	Object visitPhone(AContactProperty property);
	Object visitEmail(AContactProperty property);
	Object visitUnknown(AContactProperty property);
}
