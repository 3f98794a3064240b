/*
 * Lists the resources a job can be assigned to and turns taps into selections for a subclass to
 * handle. Each row's holder comes from the resource's sort identity visitor, which calls back into
 * renderDriverInfo, renderNetworkInfo or renderBridgeInfo. The holder is kept in the row's tag and
 * read back on tap. Job and list updates are posted to the UI thread and end in
 * notifyDataSetChanged, which also refreshes the optional header built by getHeader.
 */
package com.torravan.courier.jobs.assign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.torravan.common.dialogs.AlertDialogs;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.model.user.assign.IAssignResourceVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.StringMatcher;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.assign.holders.AssignBridgeHolder;
import com.torravan.courier.jobs.assign.holders.AssignDriverHolder;
import com.torravan.courier.jobs.assign.holders.AssignNetworkHolder;
import com.torravan.courier.jobs.assign.holders.AssignViewHolder;

import java.util.ArrayList;

public abstract class AssignAdapter extends BaseAdapter implements IAssignResourceVisitor.IAssignResourceUIVisitor,
        SectionIndexer, AdapterView.OnItemClickListener {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<IAssignResourceInfo> resources;
    private IAssignResourceInfo parentInfo;
    private View headerView;

    /**
     * Index 0 stands for names starting with a digit and indexes 1 to 26 for the letters;
     * getSections and getPositionForSection both rely on this order.
     */
    private final static String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private AJobResponse job;

    private View.OnClickListener rowListener;

    /*
     * Constructor
     */
    public AssignAdapter(Context context, ArrayList<IAssignResourceInfo> drivers, AJobResponse job,
            IAssignResourceInfo parentInfo) {
        this.context = context;
        this.parentInfo = parentInfo;
        // The image loader is built before any data is set, so every holder created later receives
        // it.
        initializeThumbDownloader();
        updateResource(job, drivers);
        initializeListener();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public IAssignResourceInfo getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {

        // Searches from the requested section back towards 0 and returns the first item, in list
        // order, whose name starts with that section's character. For example, asking for C when
        // no name starts with C returns the first B name, and if nothing matches down to # the
        // result is 0. Every name must be non-empty, since its first character is read.
        for (int i = section; i >= 0; i--) {

            for (int j = 0; j < getCount(); j++) {
                final IAssignResourceInfo resInfo = getItem(j);

                if (i == 0) {
                    // section 0 ("#") collects names starting with a digit
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(resInfo.getName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(resInfo.getName().charAt(0)),
                            String.valueOf(mSections.charAt(i))))
                        return j;
                }

            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only the section-to-position direction is computed.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per section, in the order of mSections.
        String[] sections = new String[mSections.length()];

        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }

        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IAssignResourceInfo resInfo = resources.get(position);
        AssignViewHolder holder;

        AssignViewHolder fresh = (AssignViewHolder) resInfo.getSortIndentity().resourceUIVisit(this);
        if (convertView == null || convertView.getTag().getClass() != fresh.getClass()) {
            // The sort identity's visitor picks a driver, network or bridge holder; recycled rows
            // of the same kind reuse the holder stored in their tag.
            holder = fresh;
            convertView = LayoutInflater.from(context).inflate(holder.getLayout(), parent, false);
            holder.renderView(convertView);

        } else {
            holder = (AssignViewHolder) convertView.getTag();
        }

        // The last argument marks the row whose resource equals parentInfo.
        holder.renderData(job, resInfo, resInfo.equals(parentInfo));
        // The tag is set on every bind, so reuse and onItemClick both find the holder that last
        // rendered this row.
        convertView.setTag(holder);
        convertView.setOnClickListener(rowListener);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Keeps the header in step with the current job whenever the list is refreshed.
        updateHeader();
    }

    @Override
    public Object renderDriverInfo() {
        return new AssignDriverHolder(context, imageLoader);
    }

    @Override
    public Object renderNetworkInfo() {
        return new AssignNetworkHolder(context, imageLoader);
    }

    @Override
    public Object renderBridgeInfo() {
        return new AssignBridgeHolder(context, imageLoader);
    }

    public void updateJob(AJobResponse job) {
        // Replaces the job while keeping the current list.
        updateResource(job, resources);
    }

    public void updateResource(final AJobResponse _job, final ArrayList<IAssignResourceInfo> _resources) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (AssignAdapter.this) {
                        job = _job;

                        // A null list becomes an empty one, so getCount and getItem keep working.
                        if (_resources == null) {
                            resources = new ArrayList<IAssignResourceInfo>();
                        } else {
                            resources = _resources;
                        }
                        notifyDataSetChanged();
                    }

                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateResource(...) of AssignAdapter");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateResource(...) of AssignAdapter");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateResource(...) of AssignAdapter");
        }

    }

    private void initializeThumbDownloader() {
        // getDimension returns pixels as a float and the cast drops the fraction, so 48.5 becomes
        // 48.
        int mImageWidth = (int) context.getResources().getDimension(R.dimen.user_thumb_width);
        int mImageHeight = (int) context.getResources().getDimension(R.dimen.user_thumb_height);
        imageLoader = new ImageLoader("Media", context, mImageWidth, mImageHeight,
                ImageLoader.TransformationType.RoundedCorner);
    }

    private void initializeListener() {
        // Each row is clickable (getView sets this listener), so it takes the tap before the
        // list's item click; the tap goes on to onItemClick.
        rowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null parent and zero position and id are passed because onItemClick reads only
                // the view's tag.
                onItemClick(null, v, 0, 0);
            }
        };
    }

    public View getHeader(IAssignResourceInfo resInfo) {
        // The header is built once, from the first resource passed; later calls return the same
        // view whatever they are given, and it is always rendered with the parent flag set.
        if (headerView == null) {
            AssignViewHolder holder = (AssignViewHolder) resInfo.getSortIndentity().resourceUIVisit(this);
            headerView = LayoutInflater.from(context).inflate(holder.getLayout(), null, false);
            holder.renderView(headerView);
            holder.renderData(job, resInfo, true);
            headerView.setTag(holder);
        }

        return headerView;
    }

    public void updateHeader() {
        try {
            if (headerView != null) {
                AssignViewHolder holder = (AssignViewHolder) headerView.getTag();
                // Re-renders with the resource kept in the holder and the current job.
                holder.renderData(job, holder.resInfo, true);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateHeader() of AssignAdapter");
        }

    }

    /*
     * On Assign Item Click
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        AssignViewHolder holder = (AssignViewHolder) v.getTag();
        Log.e("On Item Click on Assign Adapter");
        // An accessible resource goes straight to onResourceInfoSelection. Otherwise an
        // already-selected resource only gets an alert, and any other asks for confirmation before
        // onResourceSelection.
        if (holder.isAccessible()) {
            onResourceInfoSelection(holder.resInfo);
        } else {

            if (holder.isSelected()) {
                Utils.alert(
                        context,
                        R.string.assign_job,
                        context.getString(R.string.already_assign_msg_alert, holder.resInfo.getName()));
            } else {
                showDecisionAlert(holder.resInfo);
            }

        }

    }

    public void showDecisionAlert(final IAssignResourceInfo resInfo) {
        AlertDialogs.actionAlert(context, context.getString(R.string.are_you_sure),
                context.getString(R.string.assign_msg_alert, resInfo.getName()), new AlertDialogs.ActionListeners() {

                    @Override
                    public void onPositiveClick(DialogInterface arg0, int arg1) {
                        // Only the positive button assigns; the negative one closes the dialog
                        // with no action.
                        onResourceSelection(resInfo);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface arg0, int arg1) {
                    }
                });
    }

    /**
     * Called for accessible resources, with no confirmation dialog.
     */
    protected abstract void onResourceInfoSelection(IAssignResourceInfo resInfo);

    /**
     * Called after the user confirms the assignment dialog.
     */
    protected abstract void onResourceSelection(IAssignResourceInfo resInfo);
}
