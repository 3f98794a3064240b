/*
 * Shows a two-button alert that cannot be cancelled, built with AlertDialog.Builder, and routes
 * each button to one method of the caller's ActionListeners. The short overload passes the yes/no
 * string resources as labels to the full one.
 */
package com.torravan.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torravan.common.R;

/**
 * Yes/no confirmation alerts.
 */
public class AlertDialogs {

    public interface ActionListeners {
        public void onPositiveClick(DialogInterface dialog, int which);
        public void onNegativeClick(DialogInterface dialog, int which);
    }

    public static void actionAlert(Context context, String title, String message, ActionListeners listener) {
        actionAlert(context, title, context.getString(R.string.yes), context.getString(R.string.no), message, listener);
    }

    /**
     * A null or empty button label falls back to yes / no; a null title shows no title.
     */
    public static void actionAlert(Context context, String title, String positiveLabel, String negativeLabel, String message, final ActionListeners listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) means Back or a tap outside cannot dismiss the dialog, so it ends
        // only through one of the two listener calls; listener is called without a null check, so
        // it must be non-null.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(isEmpty(positiveLabel) ? context.getString(R.string.yes) : positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick(dialog, which);
                    }
                })
                .setNegativeButton(isEmpty(negativeLabel) ? context.getString(R.string.no) : negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClick(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Treats null and "" alike; a label made only of spaces counts as given.
     */
    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
