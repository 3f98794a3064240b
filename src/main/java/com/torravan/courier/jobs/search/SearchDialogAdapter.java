/*
 * Shows job search results as list rows and hands row taps to a subclass. Lists passed in are
 * copied into the adapter's own list on the UI thread, which is why the context must be an
 * Activity: the update is posted through its runOnUiThread. Each row is bound to its job through
 * the view tag. A single shared click listener reads that tag back and calls the abstract
 * onItemClick, while the content provider decides per job whether the detail arrow shows.
 */
package com.torravan.courier.jobs.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class SearchDialogAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and refilled in place by updateJobs, never aliased to a caller's list.
	 */
	private ArrayList<AJobResponse> jobs;
	private Context context;

	/**
	 * Shared by every row; it finds the job through the row's tag, so getView must set the tag for
	 * a tap to reach onItemClick.
	 */
	private View.OnClickListener itemListener;
    private SearchDialogFragment.SDFContentProvider contentProvider;

	public SearchDialogAdapter(Context context, ArrayList<AJobResponse> jobs, SearchDialogFragment.SDFContentProvider contentProvider) {
		this.context = context;
        this.contentProvider = contentProvider;
		// Starts empty; the constructor's jobs arrive only when the posted update runs, so
		// getCount returns 0 until then.
		this.jobs = new ArrayList<AJobResponse>();

		// The listener must exist before any row is built.
		intializeListeners();
		requestUpdateJobs(jobs);
	}

	private void intializeListeners() {
		this.itemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick((AJobResponse) v.getTag());
			}
		};
	}

	/**
	 * The caller's list reference is captured here and only copied when the runnable runs on the
	 * UI thread; the cast throws ClassCastException if the context is not an Activity.
	 */
	public void requestUpdateJobs(final ArrayList<AJobResponse> jobs) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateJobs(jobs);
			}
		});
	}

	private void updateJobs(ArrayList<AJobResponse> jobs) {
		// A null list empties the adapter by swapping in a new list; otherwise the contents are
		// copied, so later reassignments of the caller's field do not change the rows.
		if (jobs == null) {
			this.jobs = new ArrayList<AJobResponse>();
		} else {
			this.jobs.clear();
			this.jobs.addAll(jobs);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a job across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are; every view below is set on both branches, so
		// nothing from a previous job remains in the row.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.search_dialog_row_view, parent, false);

		View commentIndicator = convertView.findViewById(R.id.comment_circle);
		View messageIndicator = convertView.findViewById(R.id.message_circle);
        TextView codIndicator = (TextView) convertView.findViewById(R.id.cod_indicator);
		TextView trackingID = (TextView) convertView.findViewById(R.id.tracking_id);
		TextView jobPrice = (TextView) convertView.findViewById(R.id.job_price);
        RelativeLayout dispPriceInfo = (RelativeLayout) convertView.findViewById(R.id.dispatcher_price_info);
		TextView completedDay = (TextView) convertView.findViewById(R.id.completed_date);
		TextView jobStatus = (TextView) convertView.findViewById(R.id.status_text);
		TextView serviceName = (TextView) convertView.findViewById(R.id.service_name);
        TextView networkName = (TextView) convertView.findViewById(R.id.network_name);
        ImageView accessor = (ImageView) convertView.findViewById(R.id.accessor);

		AJobResponse job = jobs.get(position);
        // An empty dispatcher price shows only the courier total; otherwise the single price is
        // hidden and the courier and dispatcher totals are shown together.
        if (job.dispatcherPrice.isEmpty()) {
            dispPriceInfo.setVisibility(View.GONE);
            jobPrice.setVisibility(View.VISIBLE);
            jobPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());
        } else {
            dispPriceInfo.setVisibility(View.VISIBLE);
            jobPrice.setVisibility(View.GONE);
            TextView courierPrice = (TextView) dispPriceInfo.findViewById(R.id.courier_price);
            TextView dispatcherPrice = (TextView) dispPriceInfo.findViewById(R.id.dispatcher_price);
            courierPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());
            dispatcherPrice.setText(job.dispatcherPrice.totalPrice.priceWithDenotation());
        }

		ADestinationResponse lastDropOff = job.lastDropOff;
		if (!lastDropOff.isEmpty()) {
			commentIndicator.setVisibility(lastDropOff.haveComment() ? View.VISIBLE : View.GONE);
			// The text is the end of the last drop-off's calculated schedule: the date in EEE, dd
			// MMM, yyyy form, then a comma, then the time in h:mm a form.
			String completeTime = Utils.formattedDateStringWithoutTime(lastDropOff.dropOffCalculatedSchedule.to, "EEE, dd MMM, yyyy") + ", " + Utils.DateToString("h:mm a", lastDropOff.dropOffCalculatedSchedule.to);
			completedDay.setText(completeTime);
		} else {
			commentIndicator.setVisibility(View.GONE);
			// Cleared so that a recycled row does not keep the previous job's time.
			completedDay.setText(new String());
		}

        codIndicator.setVisibility((job.amountCOD.isEmpty()) ? View.GONE : View.VISIBLE);
		messageIndicator.setVisibility(job.haveMessages() ? View.VISIBLE : View.GONE);
        // The arrow appears only for jobs the provider lets the user open, which is the same test
        // the fragment applies on tap.
        accessor.setVisibility(contentProvider.detailAccessible(job) ? View.VISIBLE : View.GONE);
		trackingID.setText(job.quickReference);
		serviceName.setText(job.serviceName);
		jobStatus.setText(job.state);
        networkName.setText(job.courier.name);

		// Set Views Tag
		convertView.setTag(job);

		// Set listener
		convertView.setOnClickListener(this.itemListener);

		return convertView;
	}

	/**
	 * Receives the job stored in the tapped row's tag.
	 */
	public abstract void onItemClick(AJobResponse job);
}
