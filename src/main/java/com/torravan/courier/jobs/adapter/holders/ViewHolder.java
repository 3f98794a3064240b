/*
 * Base for detail rows: a subclass names its layout, binds it in renderView, then fills it in
 * updateDataInfo.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.view.View;

public abstract class ViewHolder {

	protected boolean verified;
	protected boolean editable;

	public abstract int getLayout();

	public abstract void renderView(View v);

	protected abstract void updateDataInfo();
}
