/*
 * Binds one bridge resource to a row of the assignment list. renderView keeps references to the
 * row's widgets, and renderData fills them from the job and the resource. renderData sets the
 * accessor icon, the check mark and the row background, then the name, method text and image. It
 * shows the inbound distribution-center details only for an ABridgeInfo whose accessible identity
 * is non-null. isSelected and isAccessible read widget visibility, so they report what the last
 * renderData call set. renderView must run before renderData, because the widget fields stay null
 * until then.
 */
package com.torravan.courier.jobs.assign.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.ABridgeInfo;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.courier.R;

public class AssignBridgeHolder extends AssignViewHolder {

    private RelativeLayout bridgeDetialView;
    private ImageView bridgeCheck, bridgeImg, accessor;
    private TextView bridgeName, bridgeMethod, dcNetworkName, inBoundContactName,
            inBoundContactNumber, dcAddress;


    public AssignBridgeHolder(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public int getLayout() {
        return R.layout.assign_bridge_row_view;
    }

    @Override
    public void renderView(View rootView) {
        setRootView(rootView);
        bridgeDetialView = (RelativeLayout) rootView.findViewById(R.id.bridge_detail);
        bridgeCheck = (ImageView) rootView.findViewById(R.id.bridge_check);
        bridgeName = (TextView) rootView.findViewById(R.id.bridge_name);
        bridgeImg = (ImageView) rootView.findViewById(R.id.bridge_img);
        accessor = (ImageView) rootView.findViewById(R.id.accessor);
        bridgeMethod = (TextView) rootView.findViewById(R.id.bridge_method);
        dcNetworkName = (TextView) rootView.findViewById(R.id.dc_network_name);
        dcAddress = (TextView) rootView.findViewById(R.id.dc_address);
        inBoundContactName = (TextView) rootView.findViewById(R.id.inbound_contact_name);
        inBoundContactNumber = (TextView) rootView.findViewById(R.id.inbound_contact_number);

    }

    @Override
    public void renderData(AJobResponse jobResponse, IAssignResourceInfo resInfo, boolean forceAccess) {
        super.renderData(jobResponse, resInfo, forceAccess);
        // The accessor icon is hidden when forceAccess is true or the resource has no accessible
        // identity. For example, forceAccess false with a non-null identity shows it, so
        // isAccessible returns true.
        if (forceAccess || (resInfo.getAccessibleIdentity() == null)) {
            accessor.setVisibility(View.GONE);
        } else {
            accessor.setVisibility(View.VISIBLE);
        }
        // Selection comes from the job, not from the row. If the job already holds this resource,
        // the row gets the check mark and the selected color. Both branches set the visibility and
        // the background, so each call overwrites whatever an earlier call left.
        if (jobResponse.haveResourceInfo(resInfo)) {
            bridgeCheck.setVisibility(View.VISIBLE);
            getRootView().setBackgroundResource(R.color.assign_sel_color);
        } else {
            bridgeCheck.setVisibility(View.GONE);
            getRootView().setBackgroundResource(R.drawable.assign_row_bg);
        }

        bridgeName.setText(resInfo.getName());
        // The method_name format string gets the resource description as its argument.
        bridgeMethod.setText(context.getString(R.string.method_name, resInfo.getDescription()));
        bridgeImg.setImageResource(resInfo.getDefaultImageResouce());
        // The detail block needs two things: a non-null accessible identity, and a resource that
        // is an ABridgeInfo. Any other combination hides it.
        if (resInfo.getAccessibleIdentity() == null) {
            bridgeDetialView.setVisibility(View.GONE);
        } else {
            if (resInfo instanceof ABridgeInfo) {
                bridgeDetialView.setVisibility(View.VISIBLE);
                ABridgeInfo aBridgeInfo = (ABridgeInfo) resInfo;
                // These reads go through inBound and distributionCenter directly. Both must be
                // non-null on this branch, or a NullPointerException is thrown.
                dcNetworkName.setText(aBridgeInfo.inBound.distributionCenter.networkName);
                inBoundContactName.setText(aBridgeInfo.inBound.contactName);
                inBoundContactNumber.setText(aBridgeInfo.inBound.phoneNumber);
                dcAddress.setText(aBridgeInfo.inBound.distributionCenter.address);
            } else {
                bridgeDetialView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isSelected() {
        // Derived from the check mark set in renderData, not from a stored flag.
        return bridgeCheck.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAccessible() {
        return accessor.getVisibility() == View.VISIBLE;
    }
}
