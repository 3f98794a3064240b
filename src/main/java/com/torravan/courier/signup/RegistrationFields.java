/*
 * Defines the fields of the signup form, one constant per row, each giving its keyboard input
 * type, hint string resource and validation rule. Declaration order is the row order, because the
 * renderer builds its rows from values(). Constants are linked in two ways: getDependentType names
 * the row whose indicator must be refreshed when this one changes, and getMatcher names the row
 * whose value this one must equal. email and confirm_email, and password and confirm_password,
 * point at each other this way. isValid receives the matched row's RowInfo, or null when there is
 * none.
 */
package com.torravan.courier.signup;

import android.content.Context;
import android.text.InputType;

import com.torravan.common.utility.Validation;
import com.torravan.courier.R;
import com.torravan.courier.signup.RegistrationRenderer.RowInfo;

public enum RegistrationFields {

    /**
     * Both name rows use word-capitalised text input and pass only a non-empty check; neither
     * depends on nor matches another row.
     */
    first_name{
        @Override
        int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }

        @Override
        int getHint() {
            return R.string.first_name;
        }

        @Override
        RegistrationFields getDependentType() {
            return null;
        }

        @Override
        boolean isValid(Context context, RowInfo rowInfo,RowInfo depRowInfo, boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            // The negated checkIfEmpty result is the validity; the localized hint is handed to the
            // validator as the field's label.
            return !(valid.checkIfEmpty(rowInfo.valueTxt,context.getString(getHint())));
        }

        @Override
        RegistrationFields getMatcher() {
            return null;
        }
    },
    last_name{
        @Override
        int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        }

        @Override
        int getHint() {
            return R.string.last_name;
        }

        @Override
        RegistrationFields getDependentType() {
            return null;
        }

        @Override
        boolean isValid(Context context, RowInfo rowInfo,RowInfo depRowInfo,boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            return !(valid.checkIfEmpty(rowInfo.valueTxt, context.getString(getHint())));
        }
        @Override
        RegistrationFields getMatcher() {
            return null;
        }

    },
    email{
        @Override
        int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }

        @Override
        int getHint() {
            return R.string.email;
        }

        // When the email row changes, the confirm_email row's indicator is refreshed too, since
        // its result depends on this value.
        @Override
        RegistrationFields getDependentType() {
            return RegistrationFields.confirm_email;
        }

        @Override
        boolean isValid(Context context, RowInfo rowInfo,RowInfo depRowInfo, boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            return valid.validEmailSimple(rowInfo.valueTxt,context.getString(getHint()));
        }

        @Override
        RegistrationFields getMatcher() {
            return null;
        }
    },
    confirm_email{
        @Override
        int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }

        @Override
        int getHint() {
            return R.string.cnfrm_email;
        }

        @Override
        RegistrationFields getDependentType() {
            return null;
        }

        // Checks the email format first and only then, if the email row was supplied, compares the
        // two values with the ignore-case check, passing each value with its label; without a
        // matched row the format check alone decides.
        @Override
        boolean isValid(Context context, RowInfo rowInfo,RowInfo depRowInfo,boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            boolean status =  valid.validEmailSimple(rowInfo.valueTxt,context.getString(getHint()));
            if(status && depRowInfo!=null)
                status = valid.checkIfEqualIgnoreCase(depRowInfo.valueTxt,context.getString(depRowInfo.rowType.getHint()),rowInfo.valueTxt,context.getString(getHint()),null);
            return status;
        }

        // Tells callers to pass the email row as depRowInfo to isValid.
        @Override
        RegistrationFields getMatcher() {
            return RegistrationFields.email;
        }
    },
    password{
        @Override
        int getInputType() {
            return InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        }

        @Override
        int getHint() {
            return R.string.password;
        }

        @Override
        RegistrationFields getDependentType() {
            return RegistrationFields.confirm_password;
        }

        @Override
        boolean isValid(Context context, RowInfo rowInfo,RowInfo depRowInfo,boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            // The password rule is only the non-empty check; no length or character rule is
            // applied here.
            return !(valid.checkIfEmpty(rowInfo.valueTxt, context.getString(getHint())));
        }
        @Override
        RegistrationFields getMatcher() {
            return null;
        }
    },
    confirm_password{
        @Override
        int getInputType() {
            return InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        }

        @Override
        int getHint() {
            return R.string.cnfrm_password;
        }

        @Override
        RegistrationFields getDependentType() {
            return null;
        }

        // Same two-step shape as confirm_email, but it starts from the non-empty check and
        // compares with checkIfEqual rather than the ignore-case variant.
        @Override
        boolean isValid(Context context, RowInfo rowInfo, RowInfo depRowInfo, boolean showAlert) {
            Validation valid = getValidator(context,showAlert);
            boolean status = !(valid.checkIfEmpty(rowInfo.valueTxt, context.getString(getHint())));
            if(status && depRowInfo!=null)
                status = valid.checkIfEqual(depRowInfo.valueTxt,context.getString(depRowInfo.rowType.getHint()),rowInfo.valueTxt,context.getString(getHint()),null);
            return status;
        }

        @Override
        RegistrationFields getMatcher() {
            return RegistrationFields.password;
        }

    };


    /**
     * Each constant implements all five methods; getHint returns a string resource id, not text,
     * and both link methods may return null.
     */
    abstract int getInputType();
    abstract int getHint();
    abstract RegistrationFields getDependentType();
    abstract boolean isValid(Context context, RowInfo rowInfo, RowInfo depRowInfo, boolean showAlert);
    abstract RegistrationFields getMatcher();
    /**
     * Builds a fresh Validation on every call, with alerts switched on or off by the caller: the
     * renderer passes false for live indicators and true on submit.
     */
    Validation getValidator(Context context,boolean showAlert){
        Validation valid = new Validation(context);
        valid.ShowAlerts(showAlert);
        return valid;
    }
}
