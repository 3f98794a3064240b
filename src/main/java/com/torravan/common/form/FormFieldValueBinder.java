/*
 * Declares an emptiness check and two overloads that bind a FormFieldValue.
 */
package com.torravan.common.form;

public interface FormFieldValueBinder 
{
    public boolean isEmpty();
	public void formFieldValue(FormFieldValue value, FormFieldValue field);
	public void formFieldValue(FormFieldValue value, String field);
}
