package com.torravan.common.utility;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Form checks. With alerts turned on, a failed check shows an alert naming the field.
 */
public class Validation {

    private final Context context;
    private boolean showAlerts;

    public Validation(Context context) {
        this.context = context;
    }

    public void ShowAlerts(boolean show) {
        this.showAlerts = show;
    }

    /**
     * @return true when the field is empty (blank counts as empty).
     */
    public boolean checkIfEmpty(EditText editText, String fieldName) {
        return checkIfEmpty(editText.getText().toString(), fieldName);
    }

    public boolean checkIfEmpty(String value, String fieldName) {
        boolean empty = value == null || value.trim().length() == 0;
        if (empty) {
            showAlert("Please enter " + fieldName + ".");
        }
        return empty;
    }

    /**
     * @return true when the value is a well-formed email address.
     */
    public boolean validEmailSimple(EditText editText, String fieldName) {
        return validEmailSimple(editText.getText().toString(), fieldName);
    }

    public boolean validEmailSimple(String value, String fieldName) {
        boolean valid = value != null && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
        if (!valid) {
            showAlert("Please enter a valid " + fieldName + ".");
        }
        return valid;
    }

    /**
     * @param message alert text; null gives a message naming both fields.
     */
    public boolean checkIfEqual(String value1, String name1, String value2, String name2, String message) {
        boolean equal = value1 != null && value1.equals(value2);
        if (!equal) {
            showAlert(message != null ? message : name2 + " does not match " + name1 + ".");
        }
        return equal;
    }

    public boolean checkIfEqualIgnoreCase(String value1, String name1, String value2, String name2, String message) {
        boolean equal = value1 != null && value1.equalsIgnoreCase(value2);
        if (!equal) {
            showAlert(message != null ? message : name2 + " does not match " + name1 + ".");
        }
        return equal;
    }

    private void showAlert(String message) {
        if (showAlerts) {
            Utils.alert(context, message);
        }
    }
}
