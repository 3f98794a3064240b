/*
 * Shows the user's email as a read-only row. renderView looks up the email text, status indicator
 * and accessor views from the cp_email_iview layout, then calls updateDataInfo, which fills them
 * from the AUserDetail passed to the constructor.
 */
package com.torravan.courier.verification.profile.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.model.user.AUserDetail;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;

public class CPEmailHolder extends ViewHolder {

    private AUserDetail detail;
    private TextView emailTxt;

    private ImageView indicator, accessor;

    public CPEmailHolder(AUserDetail detail) {
        this.detail = detail;
    }

    @Override
    public int getLayout() {
        return R.layout.cp_email_iview;
    }

    @Override
    public void renderView(View v) {

        emailTxt = v.findViewById(R.id.email_text);
        indicator = v.findViewById(R.id.value_indicator);
        accessor = v.findViewById(R.id.accessor);

        // This call must come after the lookups above because updateDataInfo writes to those
        // fields.
        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {
        // With a null detail nothing is set, so the row keeps whatever the inflated layout
        // defines.
        if (detail != null){
            emailTxt.setText(detail.email);
            accessor.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.correct_ico);
        }
    }
}
