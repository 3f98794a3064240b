/*
 * Turns a list of job groups into a list of rows, one header per group followed by one row per job
 * in that group. Each header shows the group's assignee name, the count passed in by the base
 * adapter and a rounded thumbnail. Each job row shows prices, drop-off completion time, indicators
 * and state, through a view holder kept as the row's tag. Clicks on headers and rows are passed to
 * an OnJobAdapterListener. setJobs rebuilds the rows on the UI thread, so the context must be an
 * Activity.
 */
package com.torravan.courier.jobs.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class JobAssignedAdapter extends HeaderListAdapter {

	private Context context;
	/**
	 * Gets header and row clicks; it may be null, and then clicks are ignored.
	 */
	private OnJobAdapterListener listener;
	/**
	 * Kept only so getGroup can return it; the rows do not use it.
	 */
	private AGroupBy group;
	private ImageLoader imageLoader;
	private View.OnClickListener headerListener;
	private View.OnClickListener itemListener;

	public JobAssignedAdapter(Context context, Fragment parent, AGroupBy group, OnJobAdapterListener listener, ArrayList<AJobGroup> jobGroups) {
		this.context = context;
		this.listener = listener;
		this.group = group;

		if(jobGroups != null){
			updateViews(jobGroups);
		}

		// imageLoader and both click listeners must exist before the first getHeaderView or
		// getItemView call, because those methods use them without null checks.
		initializeThumbDownloader();

		initializeListeners();
	}

	public AGroupBy getGroup() {
		return group;
	}

	private void initializeListeners() {
		headerListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The tag is the AJobGroup that rendeDriverHeader stored on the header view.
					AJobGroup group = (AJobGroup) v.getTag();
					listener.onHeaderClick(group);
				}
			}
		};

		itemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The tag is the view holder set in getItemView, so this passes the job that
					// row last rendered.
					listener.onItemClick(((JobAssignedViewHolder) v.getTag()).job);
				}
			}
		};
	}

	/**
	 * Fills the rows from scratch: clear() first, then a header and its jobs for each group, in
	 * list order. It is synchronized on the adapter, so two rebuilds cannot interleave. If a
	 * ConcurrentModificationException is raised, it is logged and the rows added so far are kept.
	 */
	private synchronized void updateViews(ArrayList<AJobGroup> jobGroups) {
		clear();

		try {
			for (int j = 0; j < jobGroups.size(); j++) {

				AJobGroup jobGroup = jobGroups.get(j);
				addHeader(jobGroup);
				ArrayList<AJobResponse> jobs = jobGroup.getJobs();

				for (int i = 0; i < jobs.size(); i++) {
					addItem(jobs.get(i));
				}
			}

		} catch (final ConcurrentModificationException e) {
			e.printStackTrace();
			Log.e(e.getMessage() + "At updateViews(...) of JobListAdapter");
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, final ViewGroup parent, Object item, int count) {
		// The count is passed straight through from the base adapter and shown as the group's
		// count.
		return rendeDriverHeader(convertView, parent, (AJobGroup) item, count);
	}

	@Override
	public View getItemView(int position, View convertView, final ViewGroup parent, Object item) {

		JobAssignedViewHolder holder;

		// A holder is built only with a fresh view; a recycled view already carries its holder as
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.driver_assigned_row_view, parent, false);
			holder = new JobAssignedViewHolder(convertView);
		} else {
			holder = (JobAssignedViewHolder) convertView.getTag();
		}

		holder.renderViewData((AJobResponse)item);
		// Sets the holder as the tag each time, because itemListener reads it back to find the
		// job.
		convertView.setTag(holder);
		convertView.setOnClickListener(itemListener);
		return convertView;
	}

	private View rendeDriverHeader(View convertView, ViewGroup parent, AJobGroup item, int count) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.job_list_driver_header_view, parent, false);
		}

		final TextView headerText = (TextView) convertView.findViewById(R.id.header_text);
		final TextView groupItemCount = (TextView) convertView.findViewById(R.id.group_item_count);
		final ImageView headerThumb = (ImageView) convertView.findViewById(R.id.header_thumb);

		// Every group here must carry an IAssignResourceInfo, or this cast throws
		// ClassCastException.
		IAssignResourceInfo resInfo = (IAssignResourceInfo) item.getGroupInfo();

		headerText.setText(resInfo.getName());
		groupItemCount.setText(String.valueOf(count));

		// If the thumbnail URL cannot be shown, the loader is also given a default image resource.
		imageLoader.loadImage(resInfo.getThumbnailUrl(), resInfo.getDefaultImageResouce(), headerThumb);

		convertView.setTag(item);
		convertView.setOnClickListener(headerListener);

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups. It also keeps the
	 * last rendered job for click handling.
	 */
	private static class JobAssignedViewHolder {
		public AJobResponse job;
		View commentIndicator;
		View messageIndicator;
		TextView codIndicator;
		TextView quickRef;
		TextView trackingID;
		TextView jobPrice;
		RelativeLayout dispPriceInfo;
		TextView completedDay;
		TextView jobStatus;

		public JobAssignedViewHolder(View convertView){
			commentIndicator = convertView.findViewById(R.id.comment_circle);
			messageIndicator = convertView.findViewById(R.id.message_circle);
			codIndicator = (TextView) convertView.findViewById(R.id.cod_indicator);
			quickRef = (TextView) convertView.findViewById(R.id.quick_ref);
			trackingID = (TextView) convertView.findViewById(R.id.tracking_id);
			jobPrice = (TextView) convertView.findViewById(R.id.job_price);
			dispPriceInfo = (RelativeLayout) convertView.findViewById(R.id.dispatcher_price_info);
			completedDay = (TextView) convertView.findViewById(R.id.completed_date);
			jobStatus = (TextView) convertView.findViewById(R.id.status_text);
		}

		/**
		 * Writes every field on each call, because a recycled row still shows the previous job.
		 * Price handling: with no dispatcher price, only the courier total is shown. Otherwise the
		 * single price is hidden and both the courier and dispatcher totals are shown in
		 * dispPriceInfo.
		 */
		public void renderViewData(AJobResponse job){
			this.job = job;

			if(job.dispatcherPrice.isEmpty()) {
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
				commentIndicator.setVisibility(lastDropOff.haveComment()? View.VISIBLE:View.GONE);
				// Builds the completion text from the last drop-off's scheduled end: a weekday,
				// day, month and year part, then a comma and a 12-hour time with AM/PM.
				String completeTime = Utils.formattedDateStringWithoutTime(
								lastDropOff.dropOffCalculatedSchedule.to, "EEE, dd MMM, yyyy") +
						", " + Utils.DateToString("h:mm a", lastDropOff.dropOffCalculatedSchedule.to);
				completedDay.setText(completeTime);
			} else {
				commentIndicator.setVisibility(View.GONE);
				// Sets empty text so a recycled row does not keep another job's completion time.
				completedDay.setText(new String());
			}


			codIndicator.setVisibility(job.amountCOD.isEmpty()? View.GONE: View.VISIBLE);
			messageIndicator.setVisibility(job.haveMessages() ? View.VISIBLE: View.GONE);
			quickRef.setText(job.quickReference);
			trackingID.setText(job.trackingId);
			jobStatus.setText(job.state);
		}
	}

	/**
	 * Posts the rebuild to the UI thread, because the rows back a view that may only change there.
	 * notifyDataSetChanged after updateViews makes the list redraw with the new rows.
	 */
	public void setJobs(final ArrayList<AJobGroup> jobGroups) {
		((android.app.Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViews(jobGroups);
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * getDimension returns pixels as a float, and the cast drops the fraction: for example 48.75
	 * becomes 48. The loader is built once and reused for every header thumbnail.
	 */
	private void initializeThumbDownloader() {
		int width = (int)context.getResources().getDimension(R.dimen.user_thumb_width);
		int height = (int)context.getResources().getDimension(R.dimen.user_thumb_height);

		imageLoader = new ImageLoader("Media", context, width, height,
						ImageLoader.TransformationType.RoundedCorner);	}
}
