/*
 * Shows a person's name and phone number and offers to dial the number. updateDataInfo fills both
 * views and substitutes a "not available" string for an empty name or number. A tap on the row
 * compares the shown number with that string. When a real number is shown, the tap opens a
 * one-item dialog, and choosing the item opens the dialer with that text. The number is read back
 * from the text view, not from the user info, so rendering must come before taps.
 */
package com.torravan.courier.jobs.adapter.holders;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

public class JobOrderByPersonHolder extends ViewHolder {

    /**
     * Names the two roles, sender and reciever, that a package person can have.
     */
    public enum PackagePersonType {

        sender,
        reciever
    }

    public TextView personName, personContact;
    private AUserInfoDetail userInfo;
    private OnClickListener viewListener;
    private Context context;

    public JobOrderByPersonHolder(Context ctx, AUserInfoDetail info)
    {
        this.userInfo = info;
        this.context = ctx;

        initializeListeners();
    }

    @Override
    public int getLayout() {
        return R.layout.jd_orderby_iview;
    }

    @Override
    public void renderView(View v) {

        personName = (TextView) v.findViewById(R.id.orderby_name);
        personContact = (TextView) v.findViewById(R.id.orderby_contact);

        v.setOnClickListener(viewListener);

        updateDataInfo();
    }

    @Override
    protected void updateDataInfo() {

        // Only the length is tested, so a name made only of spaces still counts as present.
        String senderName = userInfo.getCompleteName();
        if(senderName.length() == 0)
            senderName = context.getString(R.string.contact_name_not_available);
        personName.setText(senderName);

        // The national-format number is shown. An empty one becomes the placeholder text, which
        // the click handler then recognises and ignores.
        String senderContactNumber = userInfo.phone.national;
        if(senderContactNumber.length() == 0)
            senderContactNumber = context.getString(R.string.contact_number_not_available);

        personContact.setText(senderContactNumber);
    }

    private void initializeListeners() {

        this.viewListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing before renderView has set personContact, or while the
                // placeholder is displayed.
                if (JobOrderByPersonHolder.this.personContact != null && !JobOrderByPersonHolder.this.personContact.getText().equals(JobOrderByPersonHolder.this.context.getString(R.string.contact_number_not_available))) {

                    // The dialog lists only the shown number, so index 0 is the choice offered.
                    String[] items = {JobOrderByPersonHolder.this.personContact.getText().toString()};

                    createMenuAlertDialog(items);
                }
            }
        };
    }

    private void createMenuAlertDialog(String[] items) {

        new AlertDialog.Builder(context)
                .setTitle(R.string.call)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {

                            case 0:
                                // Index 0 dials the number currently shown in the contact view.
                                makeCall();
                                break;

                            case 1:
                                launchMessageApp();
                                break;

                            default:
                                break;
                        }

                    }
                }).create().show();
    }

    private void launchMessageApp() {
        try {
            // The mms-sms type asks the messaging app for a new message to the shown number with
            // an empty body; if no app handles it, an alert is shown.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", personContact.getText().toString());
            sendIntent.putExtra("sms_body", "");
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException activityException) {
            Utils.alert(context, "Text messaging is not available.");
        }
    }

    private void makeCall() {
        try {
            // trim removes surrounding whitespace; ACTION_DIAL opens the dialer prefilled and does
            // not place the call.
            String uri = "tel:" + personContact.getText().toString().trim();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            Utils.alert(context, "Calling is not available.");
        }
    }
}
