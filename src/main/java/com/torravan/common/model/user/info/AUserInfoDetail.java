/*
 * Holds a user's first and last name, email and phone on top of the parent's fields, reads and
 * writes them as JSON, and exposes the user as an assignable driver resource. The JSON constructor
 * fills these fields only when the parent marks the map non-empty, and toJson appends them to the
 * parent's JSON. The resource getters map onto these fields and onto inherited ones.
 */
package com.torravan.common.model.user.info;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.APhone;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AUserInfoDetail extends AUserInfo implements IAssignResourceInfo{

    public String firstName;
    public String lastName;
    public String email;
    public APhone phone;

    public AUserInfoDetail(){

        super();
    }

    public AUserInfoDetail(JSONObject map){

        super(map);
        if(!isEmpty) {
            // A missing key defaults to an empty string, and the phone is built from the nested
            // "phone" object.
            firstName = AJSONObject.optString(map, "firstName", "");
            lastName = AJSONObject.optString(map, "lastName", "");
            email = AJSONObject.optString(map, "email", "");
            phone = new APhone(AJSONObject.optJSONObject(map, "phone"));
        }
    }

    @Override
    public void defaultInitialization(){

        super.defaultInitialization();
        firstName = new String();
        lastName = new String();
        email = new String();
        phone = new APhone();
    }

    @Override
    public JSONObject toJson(){

        JSONObject json = super.toJson();
        try {
            // putOpt skips null values, so a null name or email is left out of the JSON rather
            // than written.
            json.putOpt("firstName", firstName);
            json.putOpt("lastName", lastName);
            json.putOpt("email", email);
            json.putOpt("phone", phone.toJson());
        }catch(JSONException e){

            Log.d("ash_json", e.getMessage() + " at AUserInfoDetail toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void iUserInfoVisit(iUserInfoVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getCompleteName(){

        // The last name is added after a space only when it is non-empty: "Ann" and "Lee" give
        // "Ann Lee", while "Ann" and "" give "Ann".
        String name = firstName;
        if(lastName.length()>0)
            name += " " + lastName;

        return name;
    }

    public static Comparator<AUserInfoDetail> getDriverCompleteNameComparator(){

        return new Comparator<AUserInfoDetail>(){
            @Override
            public int compare(AUserInfoDetail user1, AUserInfoDetail user2){

                // Compares complete names ignoring case, so "ann lee" and "Ann Lee" count as
                // equal.
                return user1.getCompleteName().compareToIgnoreCase(user2.getCompleteName());
            }
        };
    }

    ////////////////////////////////////IAssignResourceInfo Implementations.

    @Override
    public String getID(){

        return userId;
    }

    @Override
    public String getName(){

        return getCompleteName();
    }

    @Override
    public String getContactNumber(){

        // Returns the international form of the phone number, which is what the contact search
        // matches against.
        return phone.international;
    }

    @Override
    public String getDescription(){

        return this.email;
    }

    @Override
    public String getImageUrl(){

        return profileImage;
    }

    @Override
    public String getThumbnailUrl(){

        return profileThumbnail;
    }

    @Override
    public int getDefaultImageResouce(){

        return R.drawable.driver_default;
    }

    @Override
    public IAssignResourceIdentity getSortIndentity(){

        return IAssignResourceIdentity.Driver;
    }

    @Override
    public IAssignResourceIdentity getAccessibleIdentity(){

        // A driver has no accessible identity or id: this returns null, and the method below
        // returns an empty string.
        return null;
    }

    @Override
    public String getAccessibleID(){

        return "";
    }

    @Override
    public APhone getPhone(){

        return phone;
    }
}
