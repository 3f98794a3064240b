/*
 * A single contact detail (id, key, value and type) that converts to and from JSON and can route
 * itself to an IContactPropertyVisitor. Each AContactPropertyType constant overrides visit to call
 * its matching visitor method, and visit on the property hands the property to its type's
 * constant. Form binding writes an edited string into value. isEmpty treats a blank value as
 * empty.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.form.FormFieldValue;
import com.torravan.common.form.FormFieldValueBinder;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AContactProperty extends JsonObj implements FormFieldValueBinder {
	
	public enum AContactPropertyType {
		
		UNKOWN {
			@Override
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitUnknown(property);
			}
		},
		
		FIRST_NAME {
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitFirstName(property);
			}
		},
		LAST_NAME {
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitLastName(property);
			}
		},
		COMPANY {
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitCompany(property);
			}
		},
		PHONE {
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitPhone(property);
			}
		},
		EMAIL {
			Object visit(IContactPropertyVisitor visitor, AContactProperty property) { 
				return visitor.visitEmail(property);
			}
		};
		
		/**
		 * Maps a stored name back to a constant by exact, case-sensitive match; for example
		 * "PHONE" gives PHONE. Null or any other string is logged and gives UNKOWN.
		 */
		public static AContactPropertyType getType(String value){
			AContactPropertyType retType = AContactPropertyType.UNKOWN;
			try{
				retType = AContactPropertyType.valueOf(value);
			}catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(e.getMessage() + " At getType(...) of AContactProperty");
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(e.getMessage() + " At getType(...) of AContactProperty");
			}
			return retType;
		}
		
		abstract Object visit(IContactPropertyVisitor visitor, AContactProperty property);
	}
	
	 public static final String ACONTACT_ADDRESSBOOK_ID_PROPERTY = "ADDRESS_BOOK_CONTACT_ID";
	 public String id;
	 public String key;
	 public String value;
	 public AContactPropertyType type;
	 
	 
	  public AContactProperty(AContactPropertyType t) {
		super();
		type = t;
	}
    public AContactProperty () {
		super();
	}
	  
    public AContactProperty (JSONObject map) {
		super(map);
		if(isEmpty == false) {
			// Missing string fields default to an empty string. type falls back through getType,
			// so an UNKOWN type, which toJson omits, reads back as UNKOWN.
			this.id = AJSONObject.optString(map,"id","");
			this.key = AJSONObject.optString(map,"key","");
			this.value = AJSONObject.optString(map,"value","");
			this.type = AContactPropertyType.getType(AJSONObject.optString(map,"type"));
		}
	}
    
    @Override
    public void defaultInitialization() {
    	super.defaultInitialization();
    }
    
    @Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// A null or empty id is not written.
			if(this.id != null && this.id.length() > 0) json.putOpt("id", this.id);
			// Empty key and value are omitted too, and type is written only when it is not UNKOWN,
			// so a blank property may produce just the base object.
			if(this.key != null && this.key.length() > 0) json.putOpt("key", this.key);
			if(this.value != null && this.value.length() > 0) json.putOpt("value", this.value);
			if(this.type != AContactPropertyType.UNKOWN) json.putOpt("type", this.type.toString());
		} catch (JSONException e) {
			Log.d("ash_json", e.getMessage() + " at AContactProperty toJson Module!!");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("ash_json", e.getMessage() + " at AContactProperty toJson Module!!");
			e.printStackTrace();
		}
		return json;
	}
    
	public boolean hasSameKey(String key){
		// A null key never matches.
		return this.key instanceof String ? this.key.equals(key) : false;
	}
	
	public boolean hasSameType(AContactPropertyType type){
		// Compares by equals, so the receiver's type must be set.
		return this.type.equals(type);
	}
	
	public void formFieldValue(FormFieldValue formFieldValue, String withValue) {
		// Stores the form's text as the property value.
		this.value = withValue;
	}

	public void formFieldValue(FormFieldValue formFieldValue, FormFieldValue toFormFieldValue) {
	}
	
	@Override
	public boolean isEmpty() {
		// Whitespace-only counts as empty: "  " gives true and " a " gives false.
		return ( this.value == null ||(this.value != null && this.value.trim().length() == 0 ) ? true : false);
	}
	
	public Object visit(IContactPropertyVisitor visitor){
		// Dispatches through the constant's own visit; for example a PHONE property calls
		// visitPhone and returns its result.
		return this.type.visit(visitor, this);
	}
}
