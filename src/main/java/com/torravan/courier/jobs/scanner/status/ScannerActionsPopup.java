/*
 * A drop-down popup that offers one button for each scanner action except the active one, and
 * passes the tapped action to a listener. show rebuilds the buttons each time before anchoring the
 * popup under the given view. Each button carries its AScannerAction as its tag, which onClick
 * hands to the listener before dismissing. BtScannerStatusLayout implements the nested listener
 * interface.
 */
package com.torravan.courier.jobs.scanner.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torravan.common.bluetoothspp.actions.AScannerAction;
import com.torravan.common.bluetoothspp.actions.AScannerActions;
import com.torravan.common.model.job.actions.AJobActionManager;
import com.torravan.courier.R;

public class ScannerActionsPopup extends PopupWindow implements View.OnClickListener {

    private android.content.Context context;

    private ScannerActionListener listener;

    public ScannerActionsPopup(Context context, ScannerActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.job_actions_view, null);
        setContentView(view);

        setupUIComponents();
    }

    private void setupUIComponents() {
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show(View reqView, AScannerAction currAction) {
        renderActions(this.context, getContentView(), currAction);
        showAsDropDown(reqView, 0, 0);
    }

    private void renderActions(Context context, View view, AScannerAction currAction) {
        LinearLayout jobActionsHolderView = (LinearLayout) view.findViewById(R.id.actions_layout);
        // Cleared on each show so buttons from earlier openings don't pile up.
        jobActionsHolderView.removeAllViews();

        int width = context.getResources().getDimensionPixelSize(R.dimen.action_dialog_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.action_button_height);

        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(width, height);
        // All buttons share one LayoutParams, with a 15-pixel bottom margin for spacing, since
        // setMargins takes pixels.
        buttonParam.setMargins(0, 0, 0, 15);

        for (AScannerAction actionInfo : AScannerActions.getScannerActions(context)) {
            // Matching is by class, not by instance, so any action of the current type is skipped.
            // A null currAction lists every action.
            if (currAction != null && currAction.getClass().equals(actionInfo.getClass()))
                continue;

            Button btn = AJobActionManager.getButtonUI(view.getContext(), actionInfo.getActionSequence().intValue(), actionInfo.getActionName());
            btn.setBackgroundResource(actionInfo.getPriority().getButtonBackgroundResource());

            btn.setLayoutParams(buttonParam);

            btn.setOnClickListener(this);
            // The tag is read back in onClick to tell which action was chosen.
            btn.setTag(actionInfo);
            jobActionsHolderView.addView(btn);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null listener the click only closes the popup.
        if (listener != null)
            listener.onActionSelected((AScannerAction) v.getTag());
        dismiss();
    }

    public interface ScannerActionListener {
        void onActionSelected(AScannerAction action);
    }
}
