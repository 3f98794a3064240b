/*
 * Binds one driver resource to a row of the assignment list. renderData marks the row selected
 * when the job already holds the resource, and tags the name when the resource is the logged-in
 * user. It shows the description in the email field and loads the thumbnail through the shared
 * ImageLoader. isSelected reads the check mark's visibility. isAccessible is a constant false, so
 * driver rows never report access.
 */
package com.torravan.courier.jobs.assign.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.courier.R;

public class AssignDriverHolder extends AssignViewHolder {
    private ImageView driverCheck, driverImg;
    private TextView driverName, driverEmail;

    public AssignDriverHolder(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public int getLayout() {
        return R.layout.assign_driver_row_view;
    }

    @Override
    public void renderView(View rootView) {
        setRootView(rootView);
        driverCheck = (ImageView) rootView.findViewById(R.id.driver_check);
        driverName = (TextView) rootView.findViewById(R.id.user_name);
        driverEmail = (TextView) rootView.findViewById(R.id.user_email);
        driverImg = (ImageView) rootView.findViewById(R.id.user_img);
    }

    @Override
    public void renderData(AJobResponse jobResponse, IAssignResourceInfo resInfo, boolean forceAccess) {
        super.renderData(jobResponse, resInfo, forceAccess);
        // This may be null when no user detail is stored; the comparison below checks for that.
        AUserDetail aUserDetail = StaticContext.getLoggedInUserDetail();
        if (jobResponse.haveResourceInfo(resInfo)) {
            driverCheck.setVisibility(View.VISIBLE);
            getRootView().setBackgroundResource(R.color.assign_sel_color);
        } else {
            driverCheck.setVisibility(View.GONE);
            getRootView().setBackgroundResource(R.drawable.assign_row_bg);
        }
        // The ID check runs only when a user detail exists, and its userId must then be non-null.
        // If both IDs are equal, a resource named "Ann" is shown as "Ann (You)".
        if (aUserDetail != null && aUserDetail.userId.equals(resInfo.getID())) {
            driverName.setText(resInfo.getName() + " (You)");
        } else {
            driverName.setText(resInfo.getName());
        }
        // The description is shown in the email field.
        driverEmail.setText(resInfo.getDescription());
        // The thumbnail URL goes to the loader together with the resource's default image resource
        // and the target view.
        imageLoader.loadImage(resInfo.getThumbnailUrl(), resInfo.getDefaultImageResouce(), driverImg);
    }

    @Override
    public boolean isSelected() {
        return driverCheck.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAccessible() {
        // A constant false: this row type has no accessor icon.
        return false;
    }
}
