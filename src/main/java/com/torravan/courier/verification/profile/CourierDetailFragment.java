/*
 * Shows the courier's profile screen: a header, a list of profile rows built by the adapter, a
 * logout button and a done button. The header shows the profile's warning messages on a yellow
 * background when there are any, and otherwise a greeting with the user's first name. The done
 * button is enabled only while the stored profile is verified. The adapter calls addUpdateHeader
 * and enableDsiableDoneBtn again after each profile update, so both always read the current
 * logged-in detail rather than cached state.
 */
package com.torravan.courier.verification.profile;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.verification.AVBaseFragment;

import java.util.ArrayList;

public class CourierDetailFragment  extends AVBaseFragment {

    private CourierDetailAdapter adapter;
    private ListView courierList;
    /**
     * Public so that the adapter and other views can reach it; its enabled state follows the
     * profile's verified flag.
     */
    public Button doneBtn;
    private ImageButton logoutBtn;
    private TextView title,warningTxt;
    private ImageView warningImage;
    private RelativeLayout headerView;

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        super.onCreateView(pInflater, pContainer, savedInstanceState);
        View view = pInflater.inflate(R.layout.fragment_courier_details, pContainer, false);
        title = (TextView) view.findViewById(R.id.title);
        logoutBtn = (ImageButton) view.findViewById(R.id.logout);
        doneBtn = (Button) view.findViewById(R.id.done);
        courierList = (ListView) view.findViewById(R.id.courier_detail_list);
        warningImage = (ImageView) view.findViewById(R.id.warning_image);
        warningTxt = (TextView) view.findViewById(R.id.warning_label);
        headerView = (RelativeLayout) view.findViewById(R.id.warning_header);
        // Listeners are attached before the UI is set up, so they are in place even if setup
        // throws below.
        addListeners();
        try {
            // A failure here is logged and the view is still returned, so the screen opens with
            // whatever setup finished.
            setUIComponents();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At onCreateView() of CourierDetailFragment class");
        }
        return view;
    }

    private void setUIComponents() {
        Utils.SoftKeyBoard(getActivity(), false);
        title.setText(getString(R.string.update_profile));
        logoutBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.VISIBLE);
        // The header is filled before the adapter exists. The adapter constructor may already call
        // the listener's success event when there is no user detail.
        addUpdateHeader();
        adapter = new CourierDetailAdapter(getActivity(), CourierDetailFragment.this);
        courierList.setAdapter(adapter);
        enableDsiableDoneBtn();
    }

    /**
     * Transparent background and a hidden icon mark the no-warning case; with no logged-in detail
     * the greeting gets an empty name.
     */
    public void addUpdateHeader(){
        String warningMsgs=getWarningMsg();
        if(warningMsgs.length()>0) {
            warningImage.setVisibility(View.VISIBLE);
            warningTxt.setText(warningMsgs);
            headerView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.theme_yellow));

        }else {
            warningImage.setVisibility(View.GONE);
            AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
            warningTxt.setText(getString(R.string.courier_header_msg,userDetail != null ? userDetail.firstName : ""));
            headerView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Each message is prefixed with a newline and the leading one is then dropped. For example,
     * messages "A" and "B" give "\nA\nB" and then "A\nB". With no detail, or hasWarnings false,
     * the result is empty and the header shows the greeting.
     */
    private String getWarningMsg() {
        String warningMsgs = new String();
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
        if(userDetail!=null&&userDetail.userProfile.hasWarnings) {
            ArrayList<String> warningMessages=userDetail.userProfile.warningMessages;
            for(int i=0;i<warningMessages.size();i++){
                warningMsgs+="\n"+warningMessages.get(i);
            }
            warningMsgs=warningMsgs.substring(1);
        }
        return warningMsgs;
    }

    public void enableDsiableDoneBtn(){
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
        Log.d("user Status ==>> "+(userDetail != null ? userDetail.userProfile.verified : null));
        // Verified gives enabled and not selected; every other case, including no detail, gives
        // disabled and selected.
        if(userDetail!=null&&userDetail.userProfile.verified){
            doneBtn.setEnabled(true);
            doneBtn.setSelected(false);
        }else{
            doneBtn.setEnabled(false);
            doneBtn.setSelected(true);
        }
    }

    private void addListeners() {
        logoutBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only reports success to the listener and sends no request of its own.
                if(listener != null) {
                    listener.onSuccessEvent();
                }
            }
        });
    }
}
