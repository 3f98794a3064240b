/*
 * Fills a sectioned job list in which each AJobGroup becomes a header row followed by one row per
 * AJobResponse it holds, and sends taps on either kind of row to the OnJobAdapterListener. Header
 * rows show the group name and the count the base adapter passes in. Item rows are bound through a
 * recycled JobListViewHolder that shows prices, pickup and last drop-off windows, addresses,
 * indicators and action buttons. Each row's buttons come from an AJobActionManager built from the
 * job's actions, the shared filter and a CourierJobActionMap, and the static renderActionButtons
 * lays them out. New data arrives through setJobs, which rebuilds the rows on the UI thread and
 * notifies the list.
 */
package com.torravan.courier.jobs.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobActionManager;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.model.job.place.APlaceBasic;
import com.torravan.common.model.job.place.APlaceDetail;
import com.torravan.common.model.job.place.iJobPlaceVisitor;
import com.torravan.common.model.job.spot.AJobSpotBasic;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.model.job.spot.iJobSpotVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.courier.CourierJobActionFilter;
import com.torravan.courier.jobs.actions.courier.CourierJobActionMap;
import com.torravan.courier.jobs.actions.courier.JobActionsDialog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class JobListAdapter extends HeaderListAdapter {

	/**
	 * Used to inflate rows and to build action maps and managers; setJobs casts it to Activity, so
	 * it must be one when that method is called.
	 */
	private Context context;
	private OnJobAdapterListener listener;
	/**
	 * Fragment handed to every CourierJobActionMap built while binding a row.
	 */
	private Fragment parent;
	private View.OnClickListener headerListener;
	private View.OnClickListener itemListener;
	/**
	 * One filter instance shared by the AJobActionManager of every row.
	 */
	private CourierJobActionFilter filter;
	/**
	 * Grouping this adapter was built with; it is only read back through getGroup.
	 */
	private AGroupBy group;
	/**
	 * Most action buttons shown inline; with more actions than this, one action plus a More button
	 * are shown instead.
	 */
	private static final int MAX_ACTIONS = 2;
	/**
	 * Used as dip when padding the button width and as pixels for each button's right margin.
	 */
	private static final int ACTION_BUTTON_ACTION_GAP = 10;
	private static final int SCREEN_MARGIN = 40;

	public JobListAdapter(Context context, Fragment parent, AGroupBy group, OnJobAdapterListener listener, ArrayList<AJobGroup> jobs) {
		this.context = context;
		this.parent = parent;
		this.listener = listener;
		this.group = group;
		// A null list leaves the adapter empty until setJobs is called.
		if (jobs != null) {
			this.updateViews(jobs);
		}
		this.filter = new CourierJobActionFilter();
		initializeListeners();
	}

	public AGroupBy getGroup() {
		return this.group;
	}

	/**
	 * Creates one header listener and one item listener, each shared by all rows. Each reads its
	 * data from the tag of the clicked view, which getHeaderView and getItemView set, and does
	 * nothing when no listener was given.
	 */
	private void initializeListeners() {
		this.headerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeaderClick((AJobGroup) v.getTag());
				}
			}
		};

		this.itemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(((JobListViewHolder) v.getTag()).job);
				}
			}
		};
	}

	/**
	 * Rebuilds the rows from scratch by clearing them, then adding each group's header followed by
	 * that group's jobs in order, so groups [A: j1, j2] and [B: j3] give A, j1, j2, B, j3.
	 * Synchronized so that two rebuilds on this adapter cannot interleave.
	 */
	private synchronized void updateViews(ArrayList<AJobGroup> jobs) {
		this.clear();
		AJobGroup group;
		try {
			for (int i = 0; i < jobs.size(); i++) {
				group = jobs.get(i);
				this.addHeader(group);
				ArrayList<AJobResponse> items = group.getJobs();
				for (int j = 0; j < items.size(); j++) {
					this.addItem(items.get(j));
				}
			}
		} catch (ConcurrentModificationException e) {
			// The exception is only logged, and the rows added before it stay in the adapter.
			e.printStackTrace();
			Log.e(e.getMessage() + "At updateViews(...) of JobListAdapter");
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent, Object obj, int totalItems) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.job_list_header_view, parent, false);
		}
		// totalItems is shown as the header's count.
		rendeListHeader(convertView, (AJobGroup) obj, totalItems);
		// The tag holds the group so that headerListener can hand it back.
		convertView.setTag(obj);
		convertView.setOnClickListener(headerListener);
		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent, Object obj) {
		JobListViewHolder component = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.job_list_row_view, parent, false);
			component = new JobListViewHolder();
			component.renderViewObjects(convertView);
		} else {
			// A recycled row already carries its holder in the tag, so its child views are not
			// looked up again.
			component = (JobListViewHolder) convertView.getTag();
		}
		component.renderViewData((AJobResponse) obj, this);
		// The holder's job field is what itemListener reports on a tap.
		convertView.setTag(component);
		convertView.setOnClickListener(itemListener);
		return convertView;
	}

	private void rendeListHeader(View layout, AJobGroup group, int count) {
		TextView headerText = (TextView) layout.findViewById(R.id.header_text);
		TextView headerValue = (TextView) layout.findViewById(R.id.header_value);
		ImageView headerImage = (ImageView) layout.findViewById(R.id.header_image);
		headerText.setText(group.getGroupName());
		headerValue.setVisibility(View.VISIBLE);
		headerValue.setText(String.valueOf(count));
		// The check compares the displayed text, so the icon shows only for a group named "today"
		// in any letter case. Any other name hides it, which recycled headers need.
		if (headerText.getText().toString().equalsIgnoreCase("today")) {
			headerImage.setImageResource(R.drawable.new_today_icon);
			headerImage.setVisibility(View.VISIBLE);
		} else {
			headerImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the holder when the job has no actions. Up to MAX_ACTIONS buttons are all added. With
	 * more, only the first is added, followed by a More button, so 3 actions give action 0 plus
	 * More. The disable overlay shows while job.processing is set. The SCREEN_MARGIN parameter
	 * shadows the field of that name.
	 */
	public static void renderActionButtons(final Context context, final AJobActionManager jobActionManager, AJobResponse job, RelativeLayout jobActionsHolderView, int SCREEN_MARGIN) {
		if (jobActionManager.jobActionButtons.size() == 0) {
			jobActionsHolderView.setVisibility(View.GONE);
		} else {
			jobActionsHolderView.setVisibility(View.VISIBLE);
			jobActionsHolderView.findViewById(R.id.disable_action).setVisibility(job.processing ? View.VISIBLE : View.GONE);
			LinearLayout actionLayout = (LinearLayout) jobActionsHolderView.findViewById(R.id.action_layout);
			// Removes the buttons left by an earlier bind of a recycled row before new ones are
			// added.
			actionLayout.removeAllViews();
			ArrayList<Button> actionButtons = jobActionManager.jobActionButtons;
			Button moreBtn = null;
			int buttonWidth = getActionButtonWidth(context, SCREEN_MARGIN);
			LinearLayout.LayoutParams buttonParam = getButtonParam(buttonWidth);
			int buttons = actionButtons.size();
			if (actionButtons.size() > MAX_ACTIONS) {
				buttons = 1;
				moreBtn = jobActionManager.getButtonUI(-1, context.getString(R.string.more));
				moreBtn.setBackgroundResource(R.drawable.more_action_bg);
				moreBtn.setLayoutParams(buttonParam);
				moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog gets the whole manager, including the actions not shown
						// inline.
						new JobActionsDialog(context, jobActionManager).show();
					}
				});
			}
			for (int i = 0; i < buttons; i++) {
				Button button = actionButtons.get(i);
				button.setLayoutParams(buttonParam);
				actionLayout.addView(button);
			}
			if (moreBtn != null) {
				actionLayout.addView(moreBtn);
			}
		}
	}

	/**
	 * Subtracts SCREEN_MARGIN plus the gap, converted from dip to pixels, from the screen width,
	 * then divides the rest between MAX_ACTIONS buttons with integer division. For a 1080 px
	 * display at density 3 with a margin of 40, pad = 50 × 3 = 150 and the width is (1080 − 150) /
	 * 2 = 465 px.
	 */
	public static int getActionButtonWidth(Context context, int SCREEN_MARGIN) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SCREEN_MARGIN + ACTION_BUTTON_ACTION_GAP, context.getResources().getDisplayMetrics());
		int widthPerButton = (width - pad) / MAX_ACTIONS;
		return widthPerButton;
	}

	/**
	 * The value is used as a pixel width, with full parent height and a right margin of
	 * ACTION_BUTTON_ACTION_GAP pixels. All buttons of a row share one instance.
	 */
	private static LinearLayout.LayoutParams getButtonParam(int buttonWidthPercentage) {
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(buttonWidthPercentage, LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParam.setMargins(0, 0, ACTION_BUTTON_ACTION_GAP, 0);
		return buttonParam;
	}

	/**
	 * May be called from any thread, because the rebuild and notifyDataSetChanged are posted to
	 * the UI thread. They run while holding the jobs list's lock, so other code that locks the
	 * same list waits for the rebuild.
	 */
	public void setJobs(final ArrayList<AJobGroup> jobs) {
		((Activity) this.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (jobs) {
					updateViews(jobs);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById, and keeps the bound job
	 * for the item click listener.
	 */
	private static class JobListViewHolder {
		AJobResponse job;
		View commentIndicator;
		View messageIndicator;
		TextView codIndicator;
		TextView quickRef;
		TextView trackingID;
		TextView jobPrice;
		RelativeLayout dispPriceInfo;
		TextView jobWeight;
		TextView packageType;
		TextView pickupDay;
		TextView pickupTime;
		TextView deliveryDay;
		TextView deliveryTime;
		TextView senderAddress;
		TextView recieverAddress;
		RelativeLayout jobActionsHolderView;
		RelativeLayout senderInfo;
		RelativeLayout recieverInfo;

		public void renderViewObjects(View convertView) {
			this.commentIndicator = convertView.findViewById(R.id.comment_circle);
			this.messageIndicator = convertView.findViewById(R.id.message_circle);
			this.codIndicator = (TextView) convertView.findViewById(R.id.cod_indicator);
			this.quickRef = (TextView) convertView.findViewById(R.id.quick_ref);
			this.trackingID = (TextView) convertView.findViewById(R.id.tracking_id);
			this.jobPrice = (TextView) convertView.findViewById(R.id.job_price);
			this.dispPriceInfo = (RelativeLayout) convertView.findViewById(R.id.dispatcher_price_info);
			this.jobWeight = (TextView) convertView.findViewById(R.id.package_wieght);
			this.packageType = (TextView) convertView.findViewById(R.id.package_type);
			this.pickupDay = (TextView) convertView.findViewById(R.id.pickup_day);
			this.pickupTime = (TextView) convertView.findViewById(R.id.pickup_time);
			this.deliveryDay = (TextView) convertView.findViewById(R.id.delivery_day);
			this.deliveryTime = (TextView) convertView.findViewById(R.id.delivery_time);
			this.senderAddress = (TextView) convertView.findViewById(R.id.sender_address);
			this.recieverAddress = (TextView) convertView.findViewById(R.id.reciever_address);
			this.jobActionsHolderView = (RelativeLayout) convertView.findViewById(R.id.action_info);
			this.senderInfo = (RelativeLayout) convertView.findViewById(R.id.sender_info);
			this.recieverInfo = (RelativeLayout) convertView.findViewById(R.id.reciever_info);
		}

		/**
		 * Fills every view of the row from the job, setting visibility both ways because the row
		 * may still show a previous job. With an empty dispatcher price only the courier total
		 * shows; otherwise both totals show in the dispatcher block.
		 */
		public void renderViewData(final AJobResponse job, JobListAdapter adapter) {
			this.job = job;
			this.quickRef.setText(job.quickReference);
			this.trackingID.setText(job.trackingId);
			if (job.dispatcherPrice.isEmpty()) {
				this.dispPriceInfo.setVisibility(View.GONE);
				this.jobPrice.setVisibility(View.VISIBLE);
				this.jobPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());
			} else {
				this.dispPriceInfo.setVisibility(View.VISIBLE);
				this.jobPrice.setVisibility(View.GONE);
				TextView courierPrice = (TextView) dispPriceInfo.findViewById(R.id.courier_price);
				TextView dispatcherPrice = (TextView) dispPriceInfo.findViewById(R.id.dispatcher_price);
				courierPrice.setText(job.courierPrice.totalPrice.priceWithDenotation());
				dispatcherPrice.setText(job.dispatcherPrice.totalPrice.priceWithDenotation());
			}
			this.packageType.setText(job.serviceName);
			this.jobWeight.setText(job.totalWeight);

			this.pickupDay.setText(Utils.formattedDateStringWithoutTime(job.pickupCalculatedSchedule.from));
			this.pickupTime.setText(Utils.DateToString("h:mm a", job.pickupCalculatedSchedule.from) + " - " + Utils.DateToString("h:mm a", job.pickupCalculatedSchedule.to));
			// The visitor chooses by spot type: a basic pickup hides the sender address, while a
			// detailed one shows its place's address.
			job.pickup.iJobSpotVisit(new iJobSpotVisitor() {
				@Override
				public void visit(AJobSpotBasic jobSpot) {
					senderAddress.setVisibility(View.GONE);
				}

				@Override
				public void visit(AJobSpotDetail jobSpot) {
					senderAddress.setText(setupAccessibleAddress(jobSpot.place));
					senderAddress.setVisibility(View.VISIBLE);
				}
			});

			ADestinationResponse last = job.lastDropOff;
			// An empty last drop-off clears the comment indicator and the delivery data.
			if(!last.isEmpty()) {
				commentIndicator.setVisibility(last.haveComment()?View.VISIBLE:View.GONE);
				this.deliveryDay.setText(Utils.formattedDateStringWithoutTime(last.dropOffCalculatedSchedule.from));
				this.deliveryTime.setText(Utils.DateToString("h:mm a", last.dropOffCalculatedSchedule.from) + " - " + Utils.DateToString("h:mm a", last.dropOffCalculatedSchedule.to));

				last.dropOff.iJobSpotVisit(new iJobSpotVisitor() {
					@Override
					public void visit(AJobSpotBasic jobSpot) {
						recieverAddress.setVisibility(View.GONE);
					}

					@Override
					public void visit(AJobSpotDetail jobSpot) {
						APlace destPlace = jobSpot.place;
						recieverAddress.setText(setupAccessibleAddress(destPlace));
						recieverAddress.setVisibility(View.VISIBLE);
					}
				});
			}
			else {
				commentIndicator.setVisibility(View.GONE);
				this.deliveryDay.setText("");
				this.deliveryTime.setText("");
				recieverAddress.setVisibility(View.GONE);
			}
			this.codIndicator.setVisibility(job.amountCOD.isEmpty() ? View.GONE : View.VISIBLE);
			this.messageIndicator.setVisibility(!job.haveMessages() ? View.GONE : View.VISIBLE);

			// A new map and manager are built on every bind, so the buttons follow the job's
			// current actions.
			CourierJobActionMap actionMap = new CourierJobActionMap(adapter.context, adapter.parent, "JobListScreen");
			actionMap.jobResponse = job;
			AJobActionManager jobActionManager = new AJobActionManager(adapter.context, job.actions, actionMap, adapter.filter);
			Log.d("Job Actions == " + jobActionManager.jobActionButtons.size());
			JobListAdapter.renderActionButtons(adapter.context,jobActionManager, job, jobActionsHolderView, SCREEN_MARGIN);
		}

		/**
		 * Joins the address, then address2 only for a detailed place, then the postal code, with
		 * ", " between them. Address "A", address2 "B" and postal code "P" give "A, B, P", or "A,
		 * P" for a basic place.
		 */
		private String setupAccessibleAddress(APlace place) {
			StringBuilder address = new StringBuilder(place.address + ", ");
			place.iJobPlaceVisit(new iJobPlaceVisitor() {
				@Override
				public void visit(APlaceBasic place) {
				}

				@Override
				public void visit(APlaceDetail place) {
					address.append(place.address2 + ", ");
				}
			});
			address.append(place.postalCode);
			return address.toString();
		}
	}
}
