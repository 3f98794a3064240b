/*
 * Shows a tutorial page in a WebView under a shared header bar. setUrl must be called before the
 * view is created, because the first onCreateView loads the URL in setupUIComponents. The WebView
 * is paused and resumed together with the fragment. The settings button opens the home activity's
 * slider.
 */
package com.torravan.courier.tutorialvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.crypto.MyWebViewClient;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

public class VideoTutorialFragment extends Fragment
{
    private RelativeLayout headerLayout;
    private RelativeLayout connLayout;
    private WebView videoView;
    private ImageButton settingBtn;
    private TextView titleTxt;
    /**
     * Held only in memory; nothing here writes it to saved state.
     */
    private String url;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_video_tutorial,container,false);
        headerLayout =(RelativeLayout)rootView.findViewById(R.id.header_layout);
        connLayout = (RelativeLayout)rootView.findViewById(R.id.internet_info);
        videoView = (WebView)rootView.findViewById(R.id.video_webview);
        settingBtn = (ImageButton)rootView.findViewById(R.id.settings);
        titleTxt = (TextView)rootView.findViewById(R.id.title);
        // When saved state is present, none of the loading or listener setup below runs.
        if(savedInstanceState==null)
        {
            setupUIComponents(rootView);
            initializeListeners();
        }
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards the lifecycle so the WebView resumes the processing that onPause suspended.
        videoView.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Suspends the page's extra processing, such as JavaScript timers, while the fragment is
        // not in front.
        videoView.onPause();
    }
    
    
    @Override
    public void onDestroy()
    {
        
        super.onDestroy();
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    private void setupUIComponents(View v)
    {
        ImageButton syncBtn= (ImageButton)v.findViewById(R.id.sync);
        settingBtn.setVisibility(View.VISIBLE);
        syncBtn.setVisibility(View.INVISIBLE);
        titleTxt.setText(getString(R.string.tutorial));
        // Loads whatever url holds at this moment, so setUrl has to come first.
        videoView.loadUrl(url);
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.setWebViewClient(new MyWebViewClient(getActivity()));
        // The default WebChromeClient lets the page use browser features such as JavaScript
        // dialogs.
        videoView.setWebChromeClient(new WebChromeClient());
    }
    
    private void showHideHeader(final boolean isShowReq)
    {
        headerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                headerLayout.setVisibility(isShowReq ? View.VISIBLE : View.GONE);
            }
        });
    }
    
    private void initializeListeners()
    {
        settingBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The cast requires the host to be HomeActivity; any other host throws a
                // ClassCastException.
                HomeActivity activity = (HomeActivity)getActivity();
                activity.openSlider();
            }
        });
    }
}
