/*
 * Shows a customer-satisfaction step with a list of rating options drawn as radio buttons. An icon
 * reflects the chosen option id, and an optional checkbox requests a follow-up call. The chosen id
 * and the checkbox state are written straight into csAction, which must be set through setCSAction
 * before the view is created. Rating rows are rebuilt on resume and whenever the fragment becomes
 * visible while resumed, and each rebuild re-checks the stored selection. One shared click
 * listener stores the clicked id, refreshes the icon, unchecks the other buttons and notifies the
 * listener.
 */
package com.torravan.courier.tasksys.tasks.actions.custsatisfact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torravan.common.model.tasksys.ATSRatingOption;
import com.torravan.common.model.tasksys.actions.ATaskCSAction;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.TSBaseActionFragment;

public class TaskCSActionFragment extends TSBaseActionFragment {
    private TextView title, description;
    private ImageView ratingIcn;
    private TextView ratingMsg;
    private LinearLayout ratingLayout;
    private CheckBox followupCall;

    private ATaskCSAction csAction;

    /**
     * Created in onViewCreated, which runs before onResume builds the rating rows, so every button
     * gets a listener that is already set.
     */
    private View.OnClickListener ratingOptionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ts_view_cs_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get a reference to views
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        ratingIcn = view.findViewById(R.id.rating_icon);
        ratingMsg = view.findViewById(R.id.rating_msg);
        ratingLayout = view.findViewById(R.id.rating_layout);
        followupCall = view.findViewById(R.id.follow_up_check);

        setupUIComponents();
        // The listener must exist before setupRatingOptions attaches it to the buttons.
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRatingOptions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. The isResumed check ensures ratingLayout is
        // set before the rows are rebuilt.
        if(isResumed() && isVisibleToUser) {
            setupRatingOptions();
        }
    }

    private void setupUIComponents() {
        title.setText(csAction.title);
        description.setText(csAction.description);
        updateRatingIcon();
        if(csAction.enableCallMeOption) {
            followupCall.setVisibility(View.VISIBLE);
            followupCall.setText(csAction.callMeOptionLabel);
        } else {
            followupCall.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        ratingOptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Rating Option Clicked: " + view.getTag().toString());
                // The tag holds the option id set in setupRatingOptions.
                csAction.setSelectedRatingOptionId(view.getTag().toString());
                updateRatingIcon();
                // Each button sits in its own inflated row rather than one radio group, so only
                // one checked button is kept by hand here.
                resetOtherChecks(view);
                // Notify the listener about the changed selection
                if(listener != null) {
                    listener.onTaskFragmentChanged();
                }
            }
        };

        followupCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the action is updated. The listener is not notified for this change.
                csAction.followUpCall = isChecked;
            }
        });
    }

    private void resetOtherChecks(View view) {
        // Uncheck every rating option except the clicked one
        View ratingBtnView;
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            // Looks up the button inside each row and compares it by identity with the clicked
            // view.
            ratingBtnView = ratingLayout.getChildAt(i).findViewById(R.id.rating_button);
            if(ratingBtnView instanceof RadioButton) {
                if(ratingBtnView != view) {
                    ((RadioButton) ratingBtnView).setChecked(false);
                }
            }
        }
    }

    private void setupRatingOptions() {
        // Remove all rating options
        ratingLayout.removeAllViews();
        View optionView;
        RadioButton optionButton;
        TextView optionText;
        for (ATSRatingOption option : csAction.ratingOptions) {
            optionView = LayoutInflater.from(getContext()).inflate(R.layout.ts_view_rating_option, null, false);
            optionButton = optionView.findViewById(R.id.rating_button);
            optionText = optionView.findViewById(R.id.rating_text);
            optionText.setText(option.label);
            optionButton.setTag(option.id);
            // The stored id is matched ignoring case, which restores the checked state after a
            // rebuild.
            optionButton.setChecked(option.id.equalsIgnoreCase(csAction.getSelectedRatingOptionId()));
            optionButton.setOnClickListener(ratingOptionListener);
            ratingLayout.addView(optionView);
        }
    }

    private void updateRatingIcon() {
        int iconRes = -1;
        // A switch on a String needs the selected id to be non-null. Ids "1" to "5" map to icons,
        // and any other id, such as "6", leaves iconRes at -1.
        switch (csAction.getSelectedRatingOptionId()) {
            case "1":
                iconRes = R.drawable.terrible;
                break;
            case "2":
                iconRes = R.drawable.bad;
                break;
            case "3":
                iconRes = R.drawable.average;
                break;
            case "4":
                iconRes = R.drawable.good;
                break;
            case "5":
                iconRes = R.drawable.excellent;
                break;
        }
        if(iconRes == -1) {
            // With no match the icon is hidden but keeps its space, and ratingMsg is shown in its
            // place.
            ratingIcn.setVisibility(View.INVISIBLE);
            ratingMsg.setVisibility(View.VISIBLE);
        } else {
            ratingIcn.setVisibility(View.VISIBLE);
            ratingMsg.setVisibility(View.INVISIBLE);
            ratingIcn.setImageResource(iconRes);
        }
    }

    /**
     * Will trigger action submission
     */
    @Override
    public void requestActionSubmission() {
        // Adds nothing to the base behaviour, which performs the whole submission.
        super.requestActionSubmission();
    }

    public ATaskCSAction getCSAction() {
        return csAction;
    }

    public void setCSAction(ATaskCSAction csAction) {
        this.csAction = csAction;
    }
}
