/*
 * Base for a profile field. It records whether the field came without data and carries a display
 * title, info text, sort position and type key, which subclasses fill in. createField maps a type
 * key to the matching subclass, and the sequence comparator orders fields by ascending
 * fieldSequence.
 */
package com.torravan.common.model.user.profile;

import android.content.Context;

import java.util.Comparator;

import org.json.JSONObject;

public abstract class AProfileField {

    public static final String FIELD_IC_IMAGE               = "IdentityCard";
    public static final String FIELD_PROFILE_IMAGE          = "ProfileImage";
    public static final String FIELD_VEHICLE_TYPE           = "VehicleType";
    public static final String FIELD_WORKING_HOURS          = "WorkingHours";
    public static final String FIELD_WORKING_AREAS          = "WorkingAreas";
    public static final String FIELD_WORKING_DAYS           = "WorkingDays";

    public boolean inComplete;
    public String fieldTitle;
    public String fieldInfo;
    public int fieldSequence;
    public String profileFieldType;

    public AProfileField(JSONObject map){
        // A null map marks the field incomplete; subclasses check this flag to skip parsing or to
        // pick a default image.
        inComplete = (map==null);
    }

    abstract public void visit(IProfileFieldVisitor visitor);

    public static AProfileField createField(Context context, String fieldType, JSONObject data) {
        // Returns null for any type key that is not one of the six constants, so callers must
        // check the result.
        return  fieldType.equals(AProfileField.FIELD_PROFILE_IMAGE) ? new AProfileUserImageField(context, data) :
                fieldType.equals(AProfileField.FIELD_IC_IMAGE) ? new AProfileICImageField(context, data) :

                fieldType.equals(AProfileField.FIELD_VEHICLE_TYPE) ? new AProfileVehicleSelectionField(context, data) :
                fieldType.equals(AProfileField.FIELD_WORKING_HOURS) ? new AProfileShiftSelectionField(context, data) :
                fieldType.equals(AProfileField.FIELD_WORKING_AREAS) ? new AProfileAreaSelectionField(context, data) :
                fieldType.equals(AProfileField.FIELD_WORKING_DAYS) ? new AProfileWorkingDaysSelecionField(context, data) :

                null;
    }

    public static Comparator<AProfileField> getSequenceIDComparator(){

        return new Comparator<AProfileField>(){
            @Override
            public int compare(AProfileField field1, AProfileField field2){

                // Compares the values instead of subtracting them, so extreme values cannot
                // overflow; for example, sequences 1 and 3 give -1, which puts the first field
                // earlier.
                return field1.fieldSequence > field2.fieldSequence ? 1 :
                        field1.fieldSequence < field2.fieldSequence ? -1 : 0;
            }
        };
    }
}
