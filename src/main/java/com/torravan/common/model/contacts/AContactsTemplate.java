/*
 * Builds a list of AContact objects from the JSON array under "collection", one per element. The
 * JsonObj superclass reads the map first, and when it flags the map as empty the list stays null.
 */
package com.torravan.common.model.contacts;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.AContact;
import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AContactsTemplate extends JsonObj {

    public ArrayList<AContact> contactTemplates;

    public AContactsTemplate(JSONObject map) {
        super(map);

        if(this.isEmpty)
            return;

        JSONArray contactsArr = AJSONObject.optJSONArray(map, "collection");
        contactTemplates = new ArrayList<>();

        for(int i=0; i< contactsArr.length();i++){
            contactTemplates.add(new AContact(contactsArr.optJSONObject(i)));
        }
    }
}
