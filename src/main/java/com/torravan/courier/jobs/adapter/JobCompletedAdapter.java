/*
 * Shows completed jobs as grouped rows: a header per group with its name and the base adapter's
 * count, then one row per job. Rows are rebuilt with findViewById on every render, with no holder.
 * They show prices, the driver name or a "not available" string, the template name, the update
 * date and indicators. An accessor icon is shown only while the job's update is less than a day
 * old. Row clicks go to the abstract onItemClick, so a subclass decides what a click does. setJobs
 * rebuilds the rows on the UI thread and needs an Activity context.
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
import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;

public abstract class JobCompletedAdapter extends HeaderListAdapter {

	private Context context;
	private View.OnClickListener itemListener;

	public JobCompletedAdapter(Context context, Fragment parent, ArrayList<AJobGroup> jobGroups) {
		this.context = context;

		// The listener is created after the rows are filled; rendering later attaches it to each
		// row.
		if(jobGroups != null){
			updateViews(jobGroups);
		}

		initializeListeners();
	}

	private void initializeListeners() {
		itemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the AJobResponse that renderPickupView stores on each row.
				AJobResponse job = (AJobResponse) v.getTag();
				onItemClick(job);
			}
		};
	}

	/**
	 * Clears the rows, then adds each group's header followed by its jobs, in list order. If a
	 * ConcurrentModificationException is raised, it is logged and the rows added so far stay.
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
		convertView = convertView != null ? convertView:
				LayoutInflater.from(context).inflate(R.layout.job_list_header_view, parent, false);
		return rendePickupHeader(convertView, (AJobGroup) item, count);
	}

	@Override
	public View getItemView(int position, View convertView, final ViewGroup parent, Object item) {

		convertView = convertView != null? convertView: LayoutInflater.from(context).inflate(R.layout.completed_row_view, parent, false);
		return renderPickupView(convertView, (AJobResponse) item);
	}

	/**
	 * Returns true when updateDate plus one day is not earlier than now. Example: updated at 10:00
	 * yesterday; at 09:00 today this gives true, at 11:00 false. A null date gives false. The date
	 * is cloned so adding a day leaves the job's updatedAt unchanged. Only the accessor's
	 * visibility uses this here; the click listener is attached to every row.
	 */
	public boolean shouldOpenDetail(Calendar updateDate) {
		boolean status = false;
		if (updateDate != null) {
			Log.d("Update Date Current ==>> " + updateDate.toString());
			Calendar requestedDate = (Calendar) updateDate.clone();
			requestedDate.add(Calendar.DAY_OF_MONTH, 1);
			if (requestedDate.compareTo(Calendar.getInstance()) >= 0) {
				status = true;
			} else {
				status = false;
			}
		}
		return status;
	}

	private View rendePickupHeader(View convertView, AJobGroup item, int count){
		final TextView headerText = (TextView) convertView.findViewById(R.id.header_text);
		final TextView headerValue = (TextView) convertView.findViewById(R.id.header_value);

		headerText.setText(item.getGroupName());
		headerValue.setText(String.valueOf(count));
		// Forced visible because a header view may be reused after other code hid the value.
		headerValue.setVisibility(View.VISIBLE);

		return convertView;
	}

	private View renderPickupView(View convertView, AJobResponse job){

		final View commentIndicator = convertView.findViewById(R.id.comment_circle);
		final View messageIndicator = convertView.findViewById(R.id.message_circle);
		final TextView codIndicator = (TextView) convertView.findViewById(R.id.cod_indicator);
		final TextView trackingID = (TextView) convertView.findViewById(R.id.tracking_id);
		final TextView jobPrice = (TextView) convertView.findViewById(R.id.job_price);
		final RelativeLayout dispPriceInfo = (RelativeLayout) convertView.findViewById(R.id.dispatcher_price_info);
		final TextView packageType = (TextView) convertView.findViewById(R.id.package_type);
		final TextView completedDay = (TextView) convertView.findViewById(R.id.completed_date);
		final TextView driverName = (TextView) convertView.findViewById(R.id.driver_text);
		final ImageView accessor = (ImageView) convertView.findViewById(R.id.accessor);

		String dNameTxt;

		// Shows the courier total alone when there is no dispatcher price, and both totals
		// otherwise.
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

		dNameTxt = job.driver.getCompleteName();
		// An empty driver name is replaced by the not_available string, so the field is never
		// blank.
		if (dNameTxt.isEmpty()) {
			dNameTxt = context.getString(R.string.not_available);
		}

		trackingID.setText(job.quickReference);
		packageType.setText(job.templateName);
		// Only the date of updatedAt is shown, in the weekday, day, month, year pattern, with no
		// time.
		completedDay.setText(Utils.formattedDateStringWithoutTime(
						job.updatedAt.getTime(), "EEE, dd MMM, yyyy"));
		driverName.setText(dNameTxt);

		if (!job.lastDropOff.isEmpty()) {
			commentIndicator.setVisibility(job.lastDropOff.haveComment()? View.VISIBLE: View.GONE);
		} else {
			commentIndicator.setVisibility(View.GONE);
		}

		codIndicator.setVisibility(job.amountCOD.isEmpty()? View.GONE: View.VISIBLE);
		messageIndicator.setVisibility(job.haveMessages()? View.VISIBLE: View.GONE);
		accessor.setVisibility(shouldOpenDetail(job.updatedAt)? View.VISIBLE: View.GONE);

		// The job is stored as the tag so itemListener can hand it to onItemClick.
		convertView.setTag(job);
		convertView.setOnClickListener(itemListener);

		return convertView;
	}

	public void setJobs(final ArrayList<AJobGroup> jobGroups) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Holds the list's own lock during the rebuild, so other code that synchronizes on
				// the same list waits until the rows and the redraw are done.
				synchronized (jobGroups) {
					updateViews(jobGroups);
					notifyDataSetChanged();
				}
			}
		});
	}

	public abstract void onItemClick(AJobResponse job);
}
