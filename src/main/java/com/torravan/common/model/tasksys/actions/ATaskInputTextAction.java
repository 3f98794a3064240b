/*
 * Holds a free-text answer for a task action and treats the action as completed once that answer
 * has non-blank content. The base constructor parses the shared fields, this class adds the input
 * flag and the text, writes the text back into the base JSON and passes itself to both visitor
 * interfaces.
 */
package com.torravan.common.model.tasksys.actions;

import android.support.v4.app.Fragment;

import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ATaskInputTextAction extends ATaskAction {

    public boolean isUserInputRequired;
    private String userInput;

    public ATaskInputTextAction(JSONObject map) {
        super(map);
        if (!this.isEmpty) {
            this.isUserInputRequired = map.optBoolean("userInput");
            // Starts as an empty string, so getUserInput returns "" until setUserInput is called;
            // for an empty action it stays null.
            this.userInput = "";
        }
    }

    public String getUserInput() {
        return this.userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
        // Null or whitespace-only text leaves the action incomplete: "  " trims to "" and sets
        // isCompleted to false.
        this.isCompleted = userInput != null && !userInput.trim().isEmpty();
    }

    public JSONObject getActionJson() {
        JSONObject jsonObject = super.getActionJson();
        try {
            jsonObject.putOpt("userInput", this.userInput);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ash_json", e.getMessage() + " At getActionJson() of ATaskInputTextAction");
        }
        return jsonObject;
    }

    public void iVisitAction(iTaskActionVisitor visitor) {
        visitor.visitWithAction(this);
    }

    public Fragment iVisitFragment(iTaskFragmentVisitor visitor) {
        return visitor.getActionFragment(this);
    }
}
