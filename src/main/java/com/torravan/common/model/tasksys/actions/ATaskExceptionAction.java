/*
 * Action in which the user picks one option from a server-supplied map, with free text added when
 * isUserInputRequired is set. A placeholder option keyed "NONE" is placed first in the list and
 * selected at the start. The setters recompute isCompleted, which becomes true only when a real
 * option is chosen and, if input is required, the text is non-empty. getActionJson sends the
 * chosen option's value along with the text.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.tasksys.tasks.ATSOption;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskExceptionAction extends ATaskAction {

    public boolean isUserInputRequired;
    private String userInput;
    private ATSOption selectedOption;
    /**
     * Placeholder option built for each instance from a string resource; completion compares
     * option keys against its key.
     */
    private final ATSOption DEFAULT = new ATSOption("NONE", ApplicationManager.getInstacne().getString(R.string.select_an_option));
    public ArrayList<ATSOption> availableOptions;

    public ATaskExceptionAction(JSONObject data) {
        super(data);
        if (!isEmpty) {
            isUserInputRequired = data.optBoolean("isUserInputRequired");
            userInput = "";
            selectedOption = DEFAULT;

            availableOptions = new ArrayList<>();
            // The placeholder goes first in the list, followed by the server options in the
            // iteration order of the JSON object's keys.
            availableOptions.add(DEFAULT);
            JSONObject object = AJSONObject.optJSONObject(data, "availableOptions");
            if (object != null) {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    availableOptions.add(new ATSOption(key, object.optString(key)));
                }
            }
        }
    }

    @Override
    public JSONObject getActionJson() {
        JSONObject data = super.getActionJson();
        try {
            data.putOpt("isUserInputRequired", isUserInputRequired);
            // Sends the option's value, not its key.
            data.putOpt("selectedOption", selectedOption.value);
            data.putOpt("userInput", userInput);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At getActionJson() of ATaskInputTextAction");
        }
        return data;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        // A null argument is ignored, and completion is not recomputed for it.
        if (userInput != null) {
            this.userInput = userInput;
            updateCompletionStatus();
        }
    }

    public ATSOption getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(ATSOption selectedOption) {
        if (selectedOption != null) {
            this.selectedOption = selectedOption;
            updateCompletionStatus();
        }
    }

    /**
     * For example, the "NONE" option gives false whatever the text. A real option with
     * isUserInputRequired true gives false with empty text and true with text such as "late".
     */
    private void updateCompletionStatus() {
        isCompleted = !selectedOption.key.equals(DEFAULT.key);
        if (isUserInputRequired && isCompleted) {
            isCompleted = !userInput.isEmpty();
        }
    }

    @Override
    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    @Override
    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
