/*
 * Shows the courier network and driver assigned to a job and lets the user dial either one.
 * setAssignNetworkDetails puts each name into a text view and stores the matching phone number in
 * that view's tag. It hides a view whose source is empty. A tap on the row reads the tags back and
 * builds a name-to-number map. If any number is present, it shows a dialog listing the names, and
 * picking one opens the dialer. The tags are the only link between rendering and the click path,
 * so renderView must have run before a tap is handled.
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

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class JobAssigneeInfoHolder extends ViewHolder {

    public TextView jobNetwork, jobDriver;

    private Context context;
    private AJobResponse job;
    /**
     * Built in the constructor, then attached to the row in renderView.
     */
    private OnClickListener viewListener;

    public JobAssigneeInfoHolder(Context ctx, AJobResponse job)
    {
        this.context = ctx;
        this.job = job;

        initializeListeners();
    }

    @Override
    public int getLayout() {
        return R.layout.jd_assignee_iview;
    }

    @Override
    public void renderView(View v) {

        jobNetwork = (TextView) v.findViewById(R.id.job_network);
        jobDriver = (TextView) v.findViewById(R.id.job_assignee_driver);

        // Filling the views sets the tags that the click handler later reads as phone numbers.
        updateDataInfo();
        v.setOnClickListener(viewListener);
    }

    @Override
    protected void updateDataInfo() {

        if(job != null)
            setAssignNetworkDetails();
    }

    private void initializeListeners()
    {
        this.viewListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> contactInfo = getContactHashMap();
                // When neither view carries a number, the tap does nothing.
                if (contactInfo.size() > 0) {
                    createMenuAlertDialog(contactInfo);
                }
            }
        };
    }

    private Map<String, String> getContactHashMap() {

        // Insertion order is kept, so the network is item 0 and the driver item 1 in the dialog.
        // If both names are equal, the driver's number replaces the network's and only one entry
        // is listed.
        Map<String, String> contactInfo = new LinkedHashMap<>();

        if (jobNetwork.getTag() != null && !jobNetwork.getTag().toString().isEmpty()) {
            contactInfo.put(jobNetwork.getText().toString(), jobNetwork.getTag().toString()); //Name as key and number as value
        }
        if (jobDriver.getTag() != null && !jobDriver.getTag().toString().isEmpty()) {
            contactInfo.put(jobDriver.getText().toString(), jobDriver.getTag().toString());
        }


        return contactInfo;
    }

    private void createMenuAlertDialog(Map<String, String> contactMap) {

        // The array follows the map's order, so each tapped index maps back to its name and then
        // to its number.
        final String[] items = contactMap.keySet().toArray(new String[contactMap.keySet().size()]);

        new AlertDialog.Builder(context)
                .setTitle(R.string.call)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {

                            case 0:
                                makeCall(contactMap.get(items[0]));
                                break;

                            case 1:
                                makeCall(contactMap.get(items[1]));
                                break;

                            default:
                                break;
                        }

                    }
                }).create().show();
    }

    private void makeCall(String number) {
        try {
            // trim removes surrounding whitespace; ACTION_DIAL opens the dialer with the number
            // filled in and does not place the call itself.
            String uri = "tel:" + number.trim();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            // Shown when no installed app handles the dial intent.
            Utils.alert(context, "Calling is not available.");
        }
    }

    public void setAssignNetworkDetails() {
        // An empty courier hides its view and leaves its tag unset, so it never enters the call
        // menu.
        if (!job.courier.isEmpty()){
            jobNetwork.setText(job.courier.name);
            jobNetwork.setTag(job.courier.contactNumber);
        }
        else
            jobNetwork.setVisibility(View.GONE);

        if (!job.driver.isEmpty()) {
            jobDriver.setText(job.driver.getCompleteName());
            // The driver's national-format number becomes the tag that is dialled later.
            jobDriver.setTag(job.driver.phone.national);
        }
        else
            jobDriver.setVisibility(View.GONE);
    }
}
