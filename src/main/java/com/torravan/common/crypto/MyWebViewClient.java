/*
 * Keeps every link inside the WebView and shows at most one progress dialog while pages load. The
 * dialog is created when a page starts, only when the context is an Activity that is not
 * finishing, and it is dismissed when the page finishes or an error arrives.
 */
package com.torravan.common.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torravan.common.R;
import com.torravan.common.utility.Log;

/**
 * Keeps every link inside the WebView and shows a progress dialog while a page loads.
 */
public class MyWebViewClient extends WebViewClient {

    /**
     * A dialog needs an Activity window; any other kind of context gets no dialog.
     */
    private Context context;
    private ProgressDialog progress;

    public MyWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false: the WebView itself loads the link.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The null check stops redirects and nested page starts from stacking dialogs.
        if (progress == null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.wait));
            // The user can close the dialog; the page keeps loading.
            progress.setCancelable(true);
            progress.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgress();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("ash_web", description + " (" + errorCode + ") at " + failingUrl);
        dismissProgress();
    }

    private void dismissProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                // window already gone with its activity
            }
            // Cleared so that an error followed by onPageFinished dismisses once, and the next
            // page start can show a new dialog.
            progress = null;
        }
    }
}
