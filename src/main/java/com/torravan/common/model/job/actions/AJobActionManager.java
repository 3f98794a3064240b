/*
 * Turns a parsed AJobActions list into styled Buttons and runs an action when its button is
 * tapped. The constructor builds the buttons at once, keeping only the actions the filter accepts,
 * and exposes them in jobActionButtons for the caller to place. Each button's tag is the action's
 * index in the full keyAction list. A tap looks the action up by that index, checks location
 * settings through LocationValidator, refreshes the current location and then dispatches the
 * action to the visitor. The context passed in must be an Activity, because the validator is built
 * with a cast to Activity.
 */
package com.torravan.common.model.job.actions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.torravan.common.location.LocationValidator;
import com.torravan.common.utility.CurrentLocation;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobActionManager {

    private Context context;
    private iJobVisitor visitor;
    private AJobActions jobActions;
    private AJobActionFilter filter;
    private LocationValidator locValidator;

    public ArrayList<Button> jobActionButtons = new ArrayList<>();

    public AJobActionManager(Context context, AJobActions inActions, iJobVisitor visitor, AJobActionFilter filter) {
        this.visitor = visitor;
        this.context = context;
        this.filter = filter;
        locValidator = new LocationValidator((Activity) context, LocationValidator.LocationValidationType.OnOff);
        setJobActions(inActions);
    }

    private void setJobActions(AJobActions inActions) {
        jobActions = inActions;
        createActionButtons();
    }

    private void createActionButtons() {
        ArrayList<AJobAction> actions = jobActions.keyAction;
        int actionsCount = actions.size();
        Log.d("Actions === " + actionsCount);
        for (int i = 0; i < actionsCount; i++) {
            AJobAction action = actions.get(i);
            if (filter.isActionSuported(action)) {
                // The tag index i refers to keyAction, not to jobActionButtons, and the two differ
                // once actions are filtered out; for example, if action 1 of 0..2 is rejected, the
                // buttons carry tags 0 and 2.
                Button button = getButtonUI(i, action.displayName);
                button.setBackgroundDrawable(action.getPriorityDrawable(context));
                button.setOnClickListener(buttonTaped);
                jobActionButtons.add(button);
            }
        }
    }

    public static Button getButtonUI(Context context, int actionIndex, String actionName) {
        Button button = new Button(context);
        button.setTag(actionIndex);
        button.setText(actionName);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(Color.WHITE);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return button;
    }

    public Button getButtonUI(int actionIndex, String actionName) {
        return getButtonUI(context, actionIndex, actionName);
    }

    View.OnClickListener buttonTaped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the keyAction index stored by getButtonUI.
            int position = Integer.parseInt(v.getTag().toString());
            performActionAtIndex(position);
        }
    };

    public void performActionAtIndex(final int position) {
        // The action is fetched and dispatched only inside onSuccedded. onFailed and onConfiguring
        // do nothing, so in those cases the tap has no effect.
        if (position < jobActions.keyAction.size()) {
            locValidator.validate(new LocationValidator.LocationValidatorListener() {
                @Override
                public void onSuccedded() {
                    CurrentLocation.quickLocationUpdate(context);
                    AJobAction jobAction = jobActions.keyAction.get(position);
                    jobAction.iJobActionVisit(visitor);
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onConfiguring() {

                }
            });
        }
    }
}
