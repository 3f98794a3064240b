/*
 * Binds one network resource to a row of the assignment list. renderData shows the accessor icon
 * under the same rule as bridge rows and marks the row selected when the job already holds the
 * resource. It then sets the name and loads the full image URL. isSelected and isAccessible read
 * the visibility of the check mark and the accessor icon, so they reflect the last renderData
 * call. renderView must run first, because it fills the widget fields.
 */
package com.torravan.courier.jobs.assign.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.courier.R;

public class AssignNetworkHolder extends AssignViewHolder {
    private ImageView networkCheck, networkImg, accessor;
    private TextView networkName;

    public AssignNetworkHolder(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public int getLayout() {
        return R.layout.assign_network_row_view;
    }

    @Override
    public void renderView(View rootView) {
        setRootView(rootView);
        networkCheck = (ImageView) rootView.findViewById(R.id.network_check);
        networkName = (TextView) rootView.findViewById(R.id.network_name);
        networkImg = (ImageView) rootView.findViewById(R.id.network_img);
        accessor = (ImageView) rootView.findViewById(R.id.accessor);
    }

    @Override
    public void renderData(AJobResponse jobResponse, IAssignResourceInfo resInfo, boolean forceAccess) {
        super.renderData(jobResponse, resInfo, forceAccess);
        // Hidden when forceAccess is true or the resource has no accessible identity. Otherwise it
        // is visible, and isAccessible returns true.
        if (forceAccess || (resInfo.getAccessibleIdentity() == null)) {
            accessor.setVisibility(View.GONE);
        } else {
            accessor.setVisibility(View.VISIBLE);
        }
        // Both branches set the check mark and the background, so nothing from an earlier call is
        // left behind.
        if (jobResponse.haveResourceInfo(resInfo)) {
            networkCheck.setVisibility(View.VISIBLE);
            getRootView().setBackgroundResource(R.color.assign_sel_color);
        } else {
            networkCheck.setVisibility(View.GONE);
            getRootView().setBackgroundResource(R.drawable.assign_row_bg);
        }
        networkName.setText(resInfo.getName());
        // The check mark does not handle taps itself. Its visibility changes only through
        // renderData.
        networkCheck.setClickable(false);
        // Unlike driver rows, this uses getImageUrl rather than the thumbnail URL.
        imageLoader.loadImage(resInfo.getImageUrl(), resInfo.getDefaultImageResouce(), networkImg);
    }

    @Override
    public boolean isSelected() {
        return networkCheck.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAccessible() {
        return accessor.getVisibility() == View.VISIBLE;
    }
}
