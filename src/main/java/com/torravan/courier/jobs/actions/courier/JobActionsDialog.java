/*
 * Shows the job's extra actions as a vertical list of buttons that AJobActionManager owns. The
 * buttons are attached when the dialog is created and detached again when it is dismissed. A tap
 * maps the button's tag to an action index, runs that action through the manager, and closes the
 * dialog.
 */
package com.torravan.courier.jobs.actions.courier;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torravan.common.model.job.actions.AJobActionManager;
import com.torravan.courier.R;

import java.util.ArrayList;

public class JobActionsDialog extends Dialog implements View.OnClickListener {

    private static final int ACTION_BUTTON_ACTION_GAP = 10; //bottom margin of each action button, in pixels
    private AJobActionManager actionManager;
    private Context context;
    private LinearLayout jobActionsHolderView;

    public JobActionsDialog(Context context, AJobActionManager actionManager) {
        super(context, android.R.style.Theme_Dialog);
        this.actionManager = actionManager;
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(context.getString(R.string.more_actions));
        setContentView(R.layout.job_actions_view);

        jobActionsHolderView = (LinearLayout) findViewById(R.id.actions_layout);

        setUIComponents();

    }

    private void setUIComponents() {
        // The buttons belong to the manager and can be reused across dialogs. Only buttons without
        // a parent are attached, since a view that already has a parent cannot be added again.
        ArrayList<Button> actions = actionManager.jobActionButtons;
        int actionDialogWidth = context.getResources().getDimensionPixelSize(R.dimen.action_dialog_width);
        int actionButtonHeight = context.getResources().getDimensionPixelSize(R.dimen.action_button_height);

        // One LayoutParams instance is shared by every button: fixed width and height from
        // resources, plus the bottom gap.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(actionDialogWidth, actionButtonHeight);
        buttonParam.setMargins(0,0,0,ACTION_BUTTON_ACTION_GAP);

        for (Button button : actions) {
            if (button.getParent() == null) {
                button.setLayoutParams(buttonParam);
                jobActionsHolderView.addView(button);
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Detaching the buttons leaves them parentless, so a later dialog can attach them again.
        jobActionsHolderView.removeAllViews();
    }

    @Override
    public void onClick(View v) {

        // Each button's tag must be a string holding an integer index: a tag of "2" runs
        // performActionAtIndex(2). A non-numeric tag throws NumberFormatException.
        Integer position = Integer.parseInt(v.getTag().toString());
        actionManager.performActionAtIndex(position);
        dismiss();

    }
}
