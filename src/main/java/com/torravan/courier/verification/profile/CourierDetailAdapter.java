/*
 * Builds the rows of the courier profile list from the logged-in user's stored detail and keeps
 * them in step with profile edits. On each build it adds a name row and an email row, then visits
 * every required profile field so that the matching visitor overload adds an image row or a
 * multi-value row. All those rows share one action map, whose delegate is this adapter, so camera,
 * gallery, logout and profile-update requests from any row come back here. A successful update
 * stores the new detail and then rebuilds the list, refreshes the header and refreshes the done
 * button on the UI thread.
 */
package com.torravan.courier.verification.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.model.user.profile.AProfileAreaSelectionField;
import com.torravan.common.model.user.profile.AProfileField;
import com.torravan.common.model.user.profile.AProfileICImageField;
import com.torravan.common.model.user.profile.AProfileShiftSelectionField;
import com.torravan.common.model.user.profile.AProfileUserImageField;
import com.torravan.common.model.user.profile.AProfileVehicleSelectionField;
import com.torravan.common.model.user.profile.AProfileWorkingDaysSelecionField;
import com.torravan.common.model.user.profile.IProfileFieldVisitor;
import com.torravan.courier.MainActivity;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;
import com.torravan.courier.verification.AccountVerificationActivity;
import com.torravan.courier.verification.profile.actions.AProfileFieldActionMap;
import com.torravan.courier.verification.profile.holders.CPEmailHolder;
import com.torravan.courier.verification.profile.holders.CPImageHolder;
import com.torravan.courier.verification.profile.holders.CPMultiValueHolder;
import com.torravan.courier.verification.profile.holders.CPNameHolder;

import java.io.File;
import java.util.Date;

public class CourierDetailAdapter extends HeaderListAdapter implements AProfileFieldActionMap.AProfileFieldActionMapDelegate,
        IProfileFieldVisitor {

    private Context context;
    /**
     * Needed both as the owner of the header and done button and as the holder of the listener
     * that receives success and logout events.
     */
    private CourierDetailFragment fragment;
    /**
     * Recreated on every rebuild and passed to each field row, so all rows of one build share the
     * same action state.
     */
    private AProfileFieldActionMap actionMap;

    public CourierDetailAdapter(Context context, CourierDetailFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        initializeView();
    }

    public void updateProfile() {
        initializeView();
        notifyDataSetChanged();
    }

    /**
     * Clears first so that repeated calls replace the rows rather than append to them. When there
     * is no logged-in detail, or it is empty, no rows are added and the fragment's listener is
     * told the step succeeded instead.
     */
    private void initializeView() {
        clear();
        AUserDetail userDetails = StaticContext.getLoggedInUserDetail();
        if(userDetails != null && !userDetails.isEmpty()) {

            actionMap = new AProfileFieldActionMap(this.context, this.fragment);
            // Set before any row is created, so requests raised from a row always reach this
            // adapter.
            actionMap.delegate = this;

            addItem(new CPNameHolder(userDetails));
            addItem(new CPEmailHolder(userDetails));

            //edit adapter to match profile fields
            for(AProfileField field: userDetails.userProfile.requiredFields.requiredFields) {
                // Double dispatch: the field calls back whichever visitWithProfileField overload
                // matches its concrete type, and that overload adds the row. Row order therefore
                // follows the order of the required fields.
                field.visit(this);
            }
        } else {
            if(fragment.listener != null) {
				fragment.listener.onSuccessEvent();
            }
        }
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup,
                              Object headerObj, int position) {
        // Headers get no special view; the recycled view is returned as it was passed in.
        return view;
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup, Object itemObj) {
        // Each item is a holder that supplies its own layout id and fills the inflated view. The
        // view is inflated again on each call, so the recycled view argument is not used here.
        ViewHolder viewHolder = (ViewHolder) itemObj;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(viewHolder.getLayout(), viewGroup, false);
        viewHolder.renderView(itemView);
        return itemView;
    }

    @Override
    public void profileUpdated(AUserDetail userDetail) {
        // Only a locale change does extra work here: the activity's locale is reset from the new
        // detail and true is returned. A timestamp change returns false.
        StaticContext.setLoggedInUserDetail(userDetail, new StaticContext.AUserDetailChangeListener() {
            @Override
            public boolean onTimestampUpdated(Date newTimestamp) {
                return false;
            }

            @Override
            public boolean onLocaleUpdated(AUserLocale postLoginLocale) {
                MainActivity.resetLocale(fragment.getActivity(), postLoginLocale);
                return true;
            }

            @Override
            public void onNothingChanged() {
                // Posted to the UI thread because all three steps touch views. Each step reads the
                // logged-in detail again, so they reflect whatever is stored then.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.enableDsiableDoneBtn();
                        fragment.addUpdateHeader();
                        updateProfile();
                    }
                });
            }
        });
    }

    @Override
    public void requestCameraPicture(File photoFile, AProfileFieldActionMap callbackListener) {
        // The context must be an AccountVerificationActivity, otherwise this cast throws. The
        // activity later passes the picture result back to the action map given here.
        AccountVerificationActivity accountVerificationActivity = (AccountVerificationActivity)context;
        accountVerificationActivity.requestTakePicture(photoFile, callbackListener);
    }

    @Override
    public void requestGalleryPicture(AProfileFieldActionMap callbackListener) {
        AccountVerificationActivity accountVerificationActivity = (AccountVerificationActivity)context;
        accountVerificationActivity.requestPicFromGallery(callbackListener);
    }

    @Override
    public void logoutRequest(Exception reason) {
        // Ignored when the fragment has no listener.
        if(fragment.listener != null) {
			fragment.listener.onLogoutEvent(reason);
        }
    }

    @Override
    public void visitWithProfileField(AProfileUserImageField profileField) {
        // Profile-photo and identity-card fields both use the image row; they differ only in the
        // action the shared action map takes for them.
        addItem(new CPImageHolder(context, profileField, actionMap));
    }

    @Override
    public void visitWithProfileField(AProfileICImageField profileField) {
        addItem(new CPImageHolder(context, profileField, actionMap));
    }

    @Override
    public void visitWithProfileField(AProfileVehicleSelectionField profileField) {
        // All four selection field types share the multi-value row.
        addItem(new CPMultiValueHolder(context, profileField, actionMap));
    }

    @Override
    public void visitWithProfileField(AProfileShiftSelectionField profileField) {
        addItem(new CPMultiValueHolder(context, profileField, actionMap));
    }

    @Override
    public void visitWithProfileField(AProfileAreaSelectionField profileField) {
        addItem(new CPMultiValueHolder(context, profileField, actionMap));
    }

    @Override
    public void visitWithProfileField(AProfileWorkingDaysSelecionField profileField) {
        addItem(new CPMultiValueHolder(context, profileField, actionMap));
    }
}
