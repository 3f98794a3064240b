/*
 * Abstract base for the assignment row holders. It keeps the context, the image loader, the row's
 * root view, and the job and resource from the last renderData call. Subclasses supply the layout
 * id, look up widgets in renderView and extend renderData. They must call super.renderData so the
 * stored job and resource stay current.
 */
package com.torravan.courier.jobs.assign.holders;

import android.content.Context;
import android.view.View;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;

public abstract class AssignViewHolder {
    /**
     * Public, so code outside the holder can read which resource the row was last bound to.
     */
    public IAssignResourceInfo resInfo;
    protected Context context;
    protected ImageLoader imageLoader;
    protected AJobResponse job;
    protected boolean forceAccess;
    private View rootView;


    public AssignViewHolder(Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }
    /**
     * Shorthand that passes forceAccess as false.
     */
    public void renderData(AJobResponse job, IAssignResourceInfo resInfo) {
        renderData(job,resInfo,false);
    }

    public void renderData(AJobResponse job, IAssignResourceInfo resInfo, boolean forceAccess) {
        this.resInfo = resInfo;
        this.job = job;
    }

    /**
     * Layout resource id of the row; renderView expects the view built from it.
     */
    public abstract int getLayout();

    public abstract void renderView(View rootView);

    protected View getRootView() {
        return rootView;
    }

    /**
     * Each subclass calls this first in renderView, so getRootView can return the row for
     * background changes.
     */
    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public abstract boolean isSelected();

    public abstract boolean isAccessible();
}
