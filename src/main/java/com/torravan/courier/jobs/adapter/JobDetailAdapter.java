/*
 * Lays out the detail of one job as a single list with a fixed order. First come a pickup-day
 * header, job info and activity rows, an optional comment row and one row per message. Then come
 * the assignee, an order-by row only for detailed user info, the sender, and the receiver when
 * there is a last drop-off. Last come the custom-property and parcel sections. Headers are either
 * strings or the job itself, and each item is a ViewHolder that supplies its own layout and fills
 * it. updateJob replaces the job and rebuilds every row before redrawing.
 */
package com.torravan.courier.jobs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobMessage;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.model.user.info.AUserInfoBasic;
import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.model.user.info.iUserInfoVisitor;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.CommentInfoHolder;
import com.torravan.courier.jobs.adapter.holders.JobActivityInfoHolder;
import com.torravan.courier.jobs.adapter.holders.JobAssigneeInfoHolder;
import com.torravan.courier.jobs.adapter.holders.JobCustomPropertyHolder;
import com.torravan.courier.jobs.adapter.holders.JobInfoDetailHolder;
import com.torravan.courier.jobs.adapter.holders.JobOrderByPersonHolder;
import com.torravan.courier.jobs.adapter.holders.JobPackageInfoHolder;
import com.torravan.courier.jobs.adapter.holders.JobPackagePersonHolder;
import com.torravan.courier.jobs.adapter.holders.MessageInfoHolder;
import com.torravan.courier.jobs.adapter.holders.ParcelTypeJobPackageInfoHolder;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class JobDetailAdapter extends HeaderListAdapter implements JobInfoDetailHolder.JobInfoDetailHolderListener, JobPackageInfoHolder.JobPackageInfoHolderListener {

	private Context context;
	private FragmentX fragment;
	private AJobResponse job;

	public JobDetailAdapter(Context context, FragmentX fragment, AJobResponse job) {
		this.job = job;
		this.context = context;
		this.fragment = fragment;
		initializeView();
	}

	/**
	 * The whole list is rebuilt from the new job, not patched, so rows stay in the fixed order.
	 */
	public void updateJob(AJobResponse job){
		this.job = job;
		initializeView();
		notifyDataSetChanged();
	}

	private void initializeView(){
		clear();
		if (job != null) {
			// The first header is the pickup schedule's start date with no time part.
			String pickupDay = Utils.formattedDateStringWithoutTime(job.pickupCalculatedSchedule.from);

			addHeader(pickupDay);

			// The adapter passes itself as the holder's listener; its displayMessagesForJob does
			// nothing.
			addItem(new JobInfoDetailHolder(context, job, this));
			addItem(new JobActivityInfoHolder(fragment, job));

			addCommentCell();
			addMessageCells();
			addItem(new JobAssigneeInfoHolder(context, job));
			// The visitor picks a branch by the concrete user-info type, so only a detailed
			// order-by user adds a row.
			job.orderBy.iUserInfoVisit(new iUserInfoVisitor() {
				@Override
				public void visit(AUserInfoBasic userInfo) {
					// Basic user info gets no row.
				}

				@Override
				public void visit(AUserInfoDetail userInfo) {
					addItem(new JobOrderByPersonHolder(context, userInfo));
				}
			});
			addItem(new JobPackagePersonHolder(context, job.pickupCalculatedSchedule, job.pickup,
							JobPackagePersonHolder.PackagePersonType.sender));

			if (!job.lastDropOff.isEmpty()) {
				addItem(new JobPackagePersonHolder(context, job.lastDropOff.dropOffCalculatedSchedule,
								job.lastDropOff.dropOff, JobPackagePersonHolder.PackagePersonType.reciever));
			}

			if (!job.customProperties.isEmpty()) {
				addHeader(context.getString(R.string.custom_properties));
				addKeyValueCells();
			}

			if (job.totalParcels > 0) {
				// The job itself is the header, so getHeaderView shows its template name and total
				// weight.
				addHeader(job);
				addParcelTypePackageDetailInfoCell();
			}
		}
	}

	private void addMessageCells() {

		for (final Iterator<AJobMessage> i = job.messages.iterator(); i.hasNext();) {
			final AJobMessage jobMsg = i.next();
			addItem(new MessageInfoHolder(context, jobMsg));
		}
	}

	private void addKeyValueCells() {

		for (final Iterator<ACustomProperty> i = job.customProperties.iterator(); i.hasNext();) {
			final ACustomProperty jobKeyValue = i.next();
			addItem(new JobCustomPropertyHolder(jobKeyValue));
		}
	}

	private void addCommentCell() {

		if (!job.lastDropOff.isEmpty() && job.lastDropOff.haveComment()) {
			addItem(new CommentInfoHolder(job));
		}
	}

	private void addParcelTypePackageDetailInfoCell() {
		ArrayList<ApackageResponse> packages = getAllPackages();

		for (ApackageResponse jobPackage: packages) {
			addItem(new ParcelTypeJobPackageInfoHolder(fragment, jobPackage, job));
		}
	}

	/**
	 * Adds one package row for the last package of the last destination, with this adapter as its
	 * listener.
	 */
	private void addPackageDetailInfoCell() {
		addItem(new JobPackageInfoHolder(context, job, getPackage(), this));
	}

	/**
	 * Uses the last destination's packages; with no destinations, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList getAllPackages() {
		ADestinationResponse destination = job.destinations.get(job.destinations.size() - 1);
		return destination.packages;
	}

	/**
	 * Both the destinations list and that destination's packages must be non-empty, or get(-1)
	 * throws.
	 */
	private ApackageResponse getPackage() {
		ADestinationResponse destination = job.destinations.get(job.destinations.size() - 1);
		return destination.packages.get(destination.packages.size() - 1);
	}

	@Override
	public View getHeaderView(int position, View convertView, final ViewGroup parent, Object header, int count) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.job_list_header_view, parent, false);
		}
		final TextView headerText = (TextView) convertView.findViewById(R.id.header_text);
		final TextView headerValue = (TextView) convertView.findViewById(R.id.header_value);
		final ImageView headerImage = (ImageView) convertView.findViewById(R.id.header_image);

		// Both are hidden first so a reused header view does not keep a value or icon from another
		// header.
		headerValue.setVisibility(View.GONE);
		headerImage.setVisibility(View.GONE);

		if (header instanceof String) {
			String textStr = header.toString();
			headerText.setText(textStr);

			// Only a header whose text is "today", ignoring case, gets the today icon.
			if (headerText.getText().toString().equalsIgnoreCase("today")) {
				headerImage.setImageResource(R.drawable.new_today_icon);
				headerImage.setVisibility(View.VISIBLE);
			}
		} else if (header instanceof AJobResponse) {
			AJobResponse job = (AJobResponse) header;

			headerText.setText(job.templateName);
			headerValue.setText(job.totalWeight);
			headerValue.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public View getItemView(int seq, View convertView, final ViewGroup parent, Object holder) {

		ViewHolder viewHolder = (ViewHolder) holder;
		// Inflates a new view on every call and ignores convertView, since each holder may use a
		// different layout. This way a row never reuses a view built for another holder.
		convertView = LayoutInflater.from(context).inflate(viewHolder.getLayout(), parent, false);
		viewHolder.renderView(convertView);

		return convertView;
	}

	/**
	 * Kept empty, so message requests from the job info holder have no effect here.
	 */
	@Override
	public void displayMessagesForJob(AJobResponse job) {
	}
}
