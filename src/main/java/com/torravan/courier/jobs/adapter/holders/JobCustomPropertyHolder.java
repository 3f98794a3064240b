/*
 * Displays one custom property as a title and value pair. renderView binds the two text views and
 * fills them from the property, and leaves them as laid out when the property is null.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.courier.R;

public class JobCustomPropertyHolder extends ViewHolder {

    public TextView keyTxt, valueTxt;
    private ACustomProperty property;

    public JobCustomPropertyHolder(ACustomProperty property)
    {
        this.property = property;
    }

    @Override
    public int getLayout() {
        return R.layout.jd_custom_property_iview;
    }

    @Override
    public void renderView(View v) {

        keyTxt = (TextView) v.findViewById(R.id.key_text);
        valueTxt = (TextView) v.findViewById(R.id.value_text);

        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        if(property != null)
        {
            keyTxt.setText(property.title);
            // The displayed value comes from getCompatibleValue, not from a raw field.
            valueTxt.setText(property.getCompatibleValue());
        }
    }
}
