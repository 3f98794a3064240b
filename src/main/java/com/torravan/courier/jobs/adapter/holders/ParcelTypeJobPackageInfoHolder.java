/*
 * Shows a package's type name, quick reference and custom ID count as a row, and opens the
 * package's detail screen when the row is tapped. renderView binds the views, creates the tap
 * listener and fills the row, so the listener exists only after rendering.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.ACustomParcelID;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.jobs.detail.PackageDetailFragment;

import java.util.ArrayList;

public class ParcelTypeJobPackageInfoHolder extends ViewHolder {
	public TextView packageType;
	public TextView packageCustomIDs;
	public TextView packageTrackingNumber;

	private View.OnClickListener viewListener, messageButtonTapped;
	private ApackageResponse jobPackage;
	private AJobResponse job;
	private FragmentX parent;

	/*
	 * Constructor
	 */
	public ParcelTypeJobPackageInfoHolder(FragmentX parentFrag, ApackageResponse jobPackage, AJobResponse job) {
		this.jobPackage = jobPackage;
		this.job = job;
		this.parent = parentFrag;
	}

	@Override
	public int getLayout() {
		return R.layout.jd_package_type_iview;
	}

	@Override
	public void renderView(View v) {
		packageType = (TextView) v.findViewById(R.id.package_type);
		packageCustomIDs = (TextView) v.findViewById(R.id.package_custom_ids);
		packageTrackingNumber = (TextView) v.findViewById(R.id.package_tracking_number);
		initializeListeners();
		v.setOnClickListener(viewListener);
		updateDataInfo();
	}

	@Override
	protected void updateDataInfo() {
		if (jobPackage != null) {
			packageType.setText(jobPackage.name);
			packageTrackingNumber.setText(jobPackage.quickReference);

			ArrayList<ACustomParcelID> parcelIDs = jobPackage.customParcelIds;

			// An empty list hides the count row; otherwise the count fills the custom_id_count
			// string, so three IDs pass 3 to that string.
			if (parcelIDs.isEmpty()) {
				packageCustomIDs.setVisibility(View.GONE);
			} else {
				packageCustomIDs.setText(parent.getString(R.string.custom_id_count, parcelIDs.size()));
				packageCustomIDs.setVisibility(View.VISIBLE);
			}

		}

	}

	private void initializeListeners() {
		viewListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDetailFragment(job);
			}
		};
	}

	private void addDetailFragment(AJobResponse job) {
		// The detail fragment is added as a child of the parent fragment into the contents
		// container; the returned flag only goes to the debug log.
		boolean status = parent.requestAddChildFragment(R.id.contents, new PackageDetailFragment(jobPackage));
		Log.d("Add package Detail Fragment With status ==>> " + status);
	}
}
