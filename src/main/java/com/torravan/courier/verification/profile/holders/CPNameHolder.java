/*
 * Shows the user's full name as a read-only row. renderView looks up the name text, indicator and
 * accessor views from cp_name_iview. updateDataInfo then sets the text from getCompleteName, hides
 * the accessor and shows the correct icon.
 */
package com.torravan.courier.verification.profile.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.model.user.AUserDetail;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;

public class CPNameHolder extends ViewHolder {

    private AUserDetail detail;
    private TextView nameTxt;

    private ImageView indicator, accessor;

    public CPNameHolder(AUserDetail detail) {
        this.detail = detail;
    }

    @Override
    public int getLayout() {
        return R.layout.cp_name_iview;
    }

    @Override
    public void renderView(View v) {

        nameTxt = v.findViewById(R.id.name_text);
        indicator = v.findViewById(R.id.value_indicator);
        accessor = v.findViewById(R.id.accessor);

        // This call must follow the view lookups, since updateDataInfo uses those fields.
        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        // A null detail leaves the views as inflated.
        if (detail != null){
            nameTxt.setText(detail.getCompleteName());
            accessor.setVisibility(View.GONE);
            indicator.setImageResource(R.drawable.correct_ico);
        }
    }
}
