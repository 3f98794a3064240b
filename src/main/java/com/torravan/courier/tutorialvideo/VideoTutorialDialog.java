/*
 * Shows a dialog without a title that plays a video page in a WebView. The URL given to the
 * constructor is only loaded in onCreate, and the close button dismisses the dialog. videoView is
 * set in onCreate and cleared in onStop, which tears it down.
 */
package com.torravan.courier.tutorialvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.torravan.common.crypto.MyWebViewClient;
import com.torravan.courier.R;

/**
 * Dialog form of VideoTutorialFragment: plays the tutorial URL in a WebView.
 */
public class VideoTutorialDialog extends Dialog {

    private String videoUrl;
    private WebView videoView;

    public VideoTutorialDialog(Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_tutorial);
        // Set after the content so the dialog spans the screen width instead of the default dialog
        // width, while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        videoView = (WebView) findViewById(R.id.video_webview);
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.setWebViewClient(new MyWebViewClient(getContext()));
        videoView.setWebChromeClient(new WebChromeClient());
        videoView.loadUrl(videoUrl);

        Button closeBtn = (Button) findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The WebView is destroyed with the dialog (its window is already gone here), so the video
     * does not keep playing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The null check and the reset below keep a second onStop from calling a WebView that is
        // already destroyed.
        if (videoView != null) {
            videoView.stopLoading();
            videoView.destroy();
            videoView = null;
        }
    }
}
