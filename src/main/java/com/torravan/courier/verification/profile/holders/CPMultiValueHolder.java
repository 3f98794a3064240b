/*
 * Shows one multi-selection profile field as a tappable row with a title, info text, a status icon
 * and a value line. Verified means at least one value is selected. It is computed in the
 * constructor and again on every updateDataInfo, and it drives both the icon and the value text.
 * renderView must run first, because it looks up the views that updateDataInfo writes to. A click
 * passes the field to the IProfileFieldVisitor.
 */
package com.torravan.courier.verification.profile.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.model.user.profile.AProfileMultiSelectionField;
import com.torravan.common.model.user.profile.IProfileFieldVisitor;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;

import java.util.ArrayList;

public class CPMultiValueHolder extends ViewHolder {

    private AProfileMultiSelectionField detail;

    private Context context;
    private IProfileFieldVisitor visitor;

    private TextView valueLabel, valueTxt;
    private TextView infoTxt;

    private ImageView indicator, accessor;

    public CPMultiValueHolder(Context context, AProfileMultiSelectionField detail, IProfileFieldVisitor visitor) {

        this.detail = detail;
        this.context = context;
        this.visitor = visitor;

        // An empty selection list gives false, and one or more entries give true.
        this.verified = detail.selectedValues.size() > 0;
        this.editable = true;
    }

    @Override
    public int getLayout() {
        return R.layout.cp_multi_value_iview;
    }

    @Override
    public void renderView(View v) {

        valueLabel = v.findViewById(R.id.multi_value_label);
        valueTxt = v.findViewById(R.id.multi_value_text);
        infoTxt = v.findViewById(R.id.info_text);
        indicator = v.findViewById(R.id.value_indicator);
        accessor = v.findViewById(R.id.accessor);

        if (detail != null){
            addListeners(v);
            updateDataInfo();
        }
    }

    @Override
    protected void updateDataInfo() {

        // Recomputed on each bind so that a changed selection updates the icon and value text.
        verified = detail.selectedValues.size() > 0;
        accessor.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        indicator.setImageResource(verified ? R.drawable.correct_ico : R.drawable.wrong_ico);
        valueLabel.setText(detail.fieldTitle);
        infoTxt.setText(detail.fieldInfo);

        // Must run after verified is recomputed above, because setDataValue reads it.
        setDataValue(detail.selectedValues);
    }

    private void addListeners(View v){
        if (editable){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The visitor receives this field and handles the selection editing.
                    detail.visit(visitor);
                }
            });
        }
    }

    private void setDataValue(ArrayList<String> values){

        // With no values selected the row shows the not_selected string. With one or more values
        // selected the value text is cleared instead.
        String valuetxt = context.getString(R.string.not_selected);

        if (verified){
            valuetxt = "";
        }

        valueTxt.setText(valuetxt);
    }
}
