/*
 * An empty value type with only a no-argument constructor.
 */
package com.torravan.common.form;

public class FormFieldValue 
{
	public FormFieldValue()
	{
	}
}
