/*
 * Base model for one task action read from a JSON object. The constructor reads the shared fields,
 * and createAction picks the concrete subclass from the numeric "type" code; each subclass then
 * adds its own fields and completion rules. toJson writes the shared fields back. getActionJson
 * builds the smaller result payload, which holds only the id here and which subclasses extend with
 * their own results. priorityColor is never read from JSON: the constructor and
 * defaultInitialization derive it from priority, and setupButtonConfig uses it to tint a button,
 * while subclasses route themselves to visitors through the two abstract visit methods.
 */
package com.torravan.common.model.tasksys.actions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class ATaskAction extends JsonObj {

    public String id;
    public int type;
    public String title;
    public String description;
    public String cancelText;
    public String confirmText;
    // isCompleted is neither read from nor written to JSON; subclasses set it from the user's
    // input. performed reads as false when the key is missing.
    public boolean performed, isCompleted;
    // priorityColor holds a resolved color int derived from priority, not a stored value.
    public int priority, priorityColor;
    public int sequence;
    public ATaskActionSettings actionSettings;


    public static final int FOR_BUNDLE = 0;
    public static final int FOR_TASKS = 1;

    // Codes matched against the "type" key in createAction, each mapping to one subclass.
    public static final int CONFIRM_ACTION = 10, PHOTO_ACTION = 20, PHOTO_SIGN_ACTION = 30, INPUT_ACTION = 40, MULTI_ACTION = 50, RES_SEL_ACTION = 60, SELECT_INPUT_ACTION = 70, CUSTOM_PROP_ACTION = 80, CUST_SAT_ACTION = 100;


    public ATaskAction(JSONObject data) {
        super(data);
        // When the JsonObj constructor marks the data empty, this block is skipped and the fields
        // are left as that constructor set them.
        if (!isEmpty) {
            id = AJSONObject.optString(data, "id", "");
            type = AJSONObject.optInt(data, "type", 0);
            title = AJSONObject.optString(data, "title", "");
            description = AJSONObject.optString(data, "description", "");
            cancelText = AJSONObject.optString(data, "cancelText", "");
            confirmText = AJSONObject.optString(data, "confirmText", "");
            performed = data.optBoolean("performed");
            priority = AJSONObject.optInt(data, "priority", 0);
            sequence = AJSONObject.optInt(data, "sequence", 0);
            // In every non-empty case a settings object is built here, so toJson can call
            // actionSettings.toJson() on it.
            actionSettings = new ATaskActionSettings(AJSONObject.optJSONObject(data, "actionSettings"));
            setPriorityColor(priority);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject data = super.toJson();
        try {
            data.putOpt("id", id);
            data.putOpt("type", type);
            data.putOpt("title", title);
            data.putOpt("description", description);
            data.putOpt("cancelText", cancelText);
            data.putOpt("confirmText", confirmText);
            data.putOpt("performed", performed);
            data.putOpt("priority", priority);
            data.putOpt("sequence", sequence);
            // org.json putOpt skips null values, so a null field is left out of the output rather
            // than written as null.
            data.putOpt("actionSettings", actionSettings.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At toJson() of ATaskAction");
        }
        return data;

    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        title = "";
        priority = 0;
        actionSettings = new ATaskActionSettings(null);
        setPriorityColor(priority);
    }

    // Maps priority to a theme color: 1 is green, 2 yellow and 3 red, while any other value, such
    // as 0 or 7, is blue. It reads resources through the application context from
    // ApplicationManager, so that context must exist before any action is built.
    private void setPriorityColor(int p) {

        Context context = ApplicationManager.getInstacne().getApplicationContext();

        switch (p) {
            case 1: {
                priorityColor = context.getResources().getColor(R.color.theme_green);
                break;
            }
            case 2: {
                priorityColor = context.getResources().getColor(R.color.theme_yellow);
                break;
            }
            case 3: {
                priorityColor = context.getResources().getColor(R.color.theme_red);
                break;
            }
            default: {
                priorityColor = context.getResources().getColor(R.color.theme_blue);
                break;
            }
        }
    }

    // Dispatches on the "type" code. For example, type 70 builds an ATaskExceptionAction, while an
    // unlisted code such as 90 falls through to ATaskUndefinedAction. The whole object is passed
    // on, so each subclass constructor reads both the shared fields and its own.
    public static ATaskAction createAction(JSONObject action) {
        ATaskAction result = null;
        switch (AJSONObject.optInt(action, "type", 0)) {
            case CONFIRM_ACTION:
                result = new ATaskConfirmAction(action);
                break;
            case PHOTO_ACTION:
                result = new ATaskPhotoAction(action);
                break;
            case PHOTO_SIGN_ACTION:
                result = new ATaskSignAction(action);
                break;
            case INPUT_ACTION:
                result = new ATaskInputTextAction(action);
                break;
            case MULTI_ACTION:
                result = new ATaskMultiAction(action);
                break;
            case RES_SEL_ACTION:
                break;
            case SELECT_INPUT_ACTION:
                result = new ATaskExceptionAction(action);
                break;
            case CUSTOM_PROP_ACTION:
                result = new ATaskCustomPropertyAction(action);
                break;
            case CUST_SAT_ACTION:
                result = new ATaskCSAction(action);
                break;
            default:
                result = new ATaskUndefinedAction(action);
        }

        return result;

    }

    // Styles a button with this action's title and priority tint. It stores the action itself as
    // the button's tag, so a click handler can get the action back.
    public void setupButtonConfig(AppCompatButton button, boolean enabled) {
        button.setText(title);
        button.setTextColor(Color.WHITE);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setEnabled(enabled);
        if (enabled) {
            button.setSupportBackgroundTintList(ColorStateList.valueOf(priorityColor));
            // On API levels above 10, full opacity shows the enabled state and 0.4 alpha over the
            // existing tint shows the disabled one; older levels use a light gray tint instead.
            if (Build.VERSION.SDK_INT > 10) button.setAlpha(1);
        } else {
            if (Build.VERSION.SDK_INT > 10) button.setAlpha(0.4f);
            else button.setSupportBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
        }
        button.setTag(this);
    }

    public abstract void iVisitAction(iTaskActionVisitor visitor);

    public abstract Fragment iVisitFragment(iTaskFragmentVisitor visitor);

    // Base result payload holding only the id; subclasses call this and add their own result
    // fields.
    public JSONObject getActionJson() {
        JSONObject action = new JSONObject();
        try {
            action.putOpt("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_api", e.getMessage() + " At getActionJson() of ATaskAction");
        }
        return action;
    }

    // Returns null when the file cannot be decoded: decodeFile then yields null, and the overload
    // below catches the resulting NullPointerException.
    protected String getEncoded64ImageString(Bitmap.CompressFormat format, File file) {
        String encoded = null;
        try {
            // Reading the file
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            encoded = getEncoded64ImageString(format, bm);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At getEncoded64ImageString() of ATaskAction");
        }
        return encoded;
    }

    protected String getEncoded64ImageString(Bitmap.CompressFormat format, Bitmap bm) {
        String encoded = null;
        try {
            Log.d("Base64 Encoding Started ============== ");
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            // Quality 100 is the highest setting. The Base64.DEFAULT output contains line breaks.
            bm.compress(format, 100, byteArrayOS);
            byte[] bytes = byteArrayOS.toByteArray();
            encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.d("Base64 Encoding End =====================");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At getEncoded64ImageString() of ATaskAction");
        }
        return encoded;
    }
}
