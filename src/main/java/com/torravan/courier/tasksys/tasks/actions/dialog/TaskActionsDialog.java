/*
 * Shows a title-less dialog listing a task's secondary actions as stacked buttons, one per action
 * after the first in the supplied list. The constructor only stores its inputs. onCreate inflates
 * the layout and builds the buttons, and every button shares the dialog as its click listener. A
 * click passes the button's tag, cast to ATaskAction, to the listener and then dismisses the
 * dialog, which also clears the buttons.
 */
package com.torravan.courier.tasksys.tasks.actions.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskOtherAction;
import com.torravan.courier.R;

import java.util.ArrayList;

public class TaskActionsDialog extends Dialog implements View.OnClickListener {
    /**
     * Bottom margin under each button, in raw pixels, because setMargins takes pixel values.
     */
    private static final int ACTION_BUTTON_ACTION_GAP = 10;
    private Context context;

    private Toolbar toolbar;
    private LinearLayout taskActionsHolderView;

    private ATaskOtherAction otherAction;
    private ArrayList<ATaskAction> actions;
    private TaskActionsDialogListener listener;

    public interface TaskActionsDialogListener {
        void onDialogActionSelected(ATaskAction action);
    }

    public TaskActionsDialog(Context context, ATaskOtherAction otherAction, ArrayList<ATaskAction> actions, TaskActionsDialogListener listener) {
        super(context);
        // Window features must be requested before content is set, so this runs here rather than
        // after setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.actions = actions;
        this.context = context;
        this.otherAction = otherAction;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_actions);
        taskActionsHolderView = (LinearLayout) findViewById(R.id.actions_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupUIComponents();
    }

    private void setupUIComponents() {
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.action_dialog_width);
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.action_button_height);

        toolbar.setBackgroundColor(otherAction.priorityColor);
        toolbar.setTitle(context.getString(R.string.other_actions));

        // One LayoutParams object is shared by all buttons, so each button gets the dialog width,
        // the fixed button height and the same bottom gap.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(width, height);
        buttonParam.setMargins(0, 0, 0, ACTION_BUTTON_ACTION_GAP);
        // The loop starts at 1, so the action at index 0 gets no button; with zero or one action
        // the holder stays empty.
        for (int i = 1; i < this.actions.size(); i++) {
            ATaskAction action = this.actions.get(i);

            AppCompatButton button = new AppCompatButton(this.context);
            button.setLayoutParams(buttonParam);
            button.setOnClickListener(this);
            action.setupButtonConfig(button, true);
            taskActionsHolderView.addView(button);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        taskActionsHolderView.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed, and the dialog still closes.
        if(listener != null)
            listener.onDialogActionSelected((ATaskAction) v.getTag());
        dismiss();
    }
}
