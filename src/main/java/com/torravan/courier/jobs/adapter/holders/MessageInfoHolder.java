/*
 * Shows a job message as a list row. renderView binds the text view and colours the row
 * background, then updateDataInfo sets the text and its colour from the message.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torravan.common.model.job.AJobMessage;
import com.torravan.courier.R;

public class MessageInfoHolder extends ViewHolder {
	public TextView messageTxt;
	private Context context;
	private AJobMessage jobMsg;

	/*
	 * Constructor
	 */
	public MessageInfoHolder(Context context, AJobMessage job) {
		this.context = context;
		this.jobMsg = job;
	}

	@Override
	public int getLayout() {
		return R.layout.jd_message_iview;
	}

	@Override
	public void renderView(View v) {
		messageTxt = (TextView) v.findViewById(R.id.message_text);
		v.setBackgroundColor(jobMsg.getBackgroundColor(context));
		updateDataInfo();
	}

	@Override
	protected void updateDataInfo() {
		// Without a message the text view keeps its layout text.
		if (jobMsg != null) {
			messageTxt.setText(jobMsg.message);
			messageTxt.setTextColor(jobMsg.getTextColor(context));
		}

	}
}
