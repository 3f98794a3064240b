/*
 * Callback for taps on the job list: a header tap gives its group, and a row tap gives its job.
 */
package com.torravan.courier.jobs.adapter;

import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.job.AJobResponse;

public interface OnJobAdapterListener {
	void onHeaderClick(AJobGroup group);
	void onItemClick(AJobResponse job);
}
