/*
 * Shows one pickup or delivery stop of a job package as a row and offers call, text and map
 * actions for it. The constructor stores the data and builds the tap listener, and renderView then
 * binds the layout's views and fills them, so renderView must run before any tap. Both the display
 * and the tap go through the spot's visitor. A basic spot hides the contact views and ignores
 * taps, while a detail spot fills them, records its map position and opens a three-item menu.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.torravan.common.model.AGeoPosition;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.place.APlace;
import com.torravan.common.model.job.place.APlaceBasic;
import com.torravan.common.model.job.place.APlaceDetail;
import com.torravan.common.model.job.place.iJobPlaceVisitor;
import com.torravan.common.model.job.spot.AJobSpot;
import com.torravan.common.model.job.spot.AJobSpotBasic;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.model.job.spot.iJobSpotVisitor;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.Locale;

public class JobPackagePersonHolder extends ViewHolder {
	public TextView dateLabel, companyName;
	public TextView timeLabel;
	public TextView personInfoNameLabel;
	public TextView fromLabel;
	public TextView addressLabel, contactDetail;
	public View addressHolderView;

	private View.OnClickListener viewListener;
	private PackagePersonType type;
	private ADateTimeRange dateTimeRange;
	private AJobSpot jobSpot;
	/**
	 * Set only when a detail spot is rendered; openInMaps reads it, and only detail spots offer
	 * the menu that leads there.
	 */
	private AGeoPosition cordinate;
	private Context context;

	/*
	 * Constructor
	 */
	public JobPackagePersonHolder(Context context, ADateTimeRange dateTimeRange, AJobSpot jobSpot,
			PackagePersonType type) {
		this.type = type;
		this.dateTimeRange = dateTimeRange;
		this.jobSpot = jobSpot;
		this.context = context;
		initializeListeners();
	}

	@Override
	public int getLayout() {
		return R.layout.jd_person_iview;
	}

	@Override
	public void renderView(View v) {
		dateLabel = (TextView) v.findViewById(R.id.date_label);
		timeLabel = (TextView) v.findViewById(R.id.time_label);
		personInfoNameLabel = (TextView) v.findViewById(R.id.package_person);
		fromLabel = (TextView) v.findViewById(R.id.package_label);
		addressLabel = (TextView) v.findViewById(R.id.address);
		contactDetail = (TextView) v.findViewById(R.id.contact_number);
		companyName = (TextView) v.findViewById(R.id.company_name);
		v.setOnClickListener(viewListener);
		updateDataInfo();
	}

	@Override
	protected void updateDataInfo() {
		// A sender is labelled as a pickup; every other type is labelled as a delivery.
		fromLabel.setText(context.getString(type == PackagePersonType.sender ? R.string.pickup : R.string.delivery));
		setupCommonInfo(dateTimeRange);
		setupAccessibleInfo(jobSpot);
	}

	private void setupCommonInfo(ADateTimeRange dateTimeRange) {
		dateLabel.setText(Utils.formattedDateStringWithoutTime(dateTimeRange.from));
		// The date label uses only the start of the range; the time label formats both ends with
		// the pattern h:mm a and joins them with a spaced dash.
		timeLabel.setText(Utils.DateToString("h:mm a", dateTimeRange.from) + " - "
				+ Utils.DateToString("h:mm a", dateTimeRange.to));
	}

	private void setupAccessibleInfo(final AJobSpot jobSpot) {

		jobSpot.iJobSpotVisit(new iJobSpotVisitor() {

			@Override
			public void visit(AJobSpotBasic jobSpot) {
				personInfoNameLabel.setVisibility(View.GONE);
				contactDetail.setVisibility(View.GONE);
				companyName.setVisibility(View.GONE);
				addressLabel.setVisibility(View.GONE);
			}

			@Override
			public void visit(AJobSpotDetail jobSpot) {
				personInfoNameLabel.setText(jobSpot.contactName);
				contactDetail.setText(jobSpot.contactProperty.value);
				addressLabel.setText(setupAccessibleAddress(jobSpot.place));
				cordinate = jobSpot.place.geoPosition;

				String cmpNameStr = jobSpot.companyName;
				// An empty company name is treated like a missing one and hides the view.
				if (cmpNameStr != null && cmpNameStr.length() > 0) {
					companyName.setText(cmpNameStr);
					companyName.setVisibility(View.VISIBLE);
				} else {
					companyName.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Joins the address, the optional second line and the postal code with a comma and space. For
	 * example, 12 High St, second line Unit 4 and postal code AB1 2CD give 12 High St, Unit 4, AB1
	 * 2CD, and a basic place leaves out the second line.
	 */
	private String setupAccessibleAddress(APlace place) {
		final StringBuilder address = new StringBuilder(place.address + ", ");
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

	private void initializeListeners() {
		viewListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jobSpot.iJobSpotVisit(new iJobSpotVisitor() {

					@Override
					public void visit(AJobSpotBasic jobSpot) {

					}

					@Override
					public void visit(AJobSpotDetail jobSpot) {
						// These labels must stay in the order that createMenuAlertDialog's indexes
						// expect: 0 calls, 1 texts and 2 opens maps. The number is read from the
						// contact view at tap time.
						createMenuAlertDialog(new String[] {
								context.getString(R.string.call) + " " + contactDetail.getText(),
								context.getString(R.string.text) + " " +

										contactDetail.getText(), context.getString(R.string.open_in_maps) });
					}
				});

			}
		};

	}

	private void createMenuAlertDialog(String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.choose_opiton).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					makeCall();
					break;

				case 1:
					launchMessageApp();
					break;

				case 2:
					openInMaps();
					break;
				}
			}
		});

		builder.create().show();
	}

	private void launchMessageApp() {
		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			// This MIME type with the address extra asks a messaging app for a new message to the
			// shown number with an empty body.
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", contactDetail.getText().toString());
			smsIntent.putExtra("sms_body", "");
			context.startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Utils.alert(context, "Text messaging is not available.");
		}
	}

	private void makeCall() {
		try {
			String number = "tel:" + contactDetail.getText().toString().trim();
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Utils.alert(context, "Calling is not available.");
		}
	}

	private void openInMaps() {
		try {
			// Locale.ENGLISH keeps a dot as the decimal separator, which some locales would turn
			// into a comma and so break the geo URI; the contact name becomes the pin label.
			String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f" + "(%s)", cordinate.lat, cordinate.lng,
					personInfoNameLabel.getText());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			// Naming one maps app's class means a device without that app ends in the
			// ActivityNotFoundException branch.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Utils.alert(context, "Google map application is not available.");
		}
	}

	public enum PackagePersonType {
		sender, reciever
	}

}
