/*
 * Shows the page at control.url in a WebView under a title bar whose back button uses the shared
 * backListener. control must be set before the view is created, because setupUIComponent reads its
 * title and url.
 */
package com.torravan.courier.update.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravan.common.crypto.MyWebViewClient;
import com.torravan.common.model.user.profile.edit.WebUIControl;
import com.torravan.courier.R;

public class ProfileWebFragment extends ProfileBaseFragment {

  public com.torravan.common.model.user.profile.edit.WebUIControl control;
  private WebView web;
  private TextView titleTxt;
  private ProgressBar progress;
  private ImageButton settingBtn;

  @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_profile_web, container, false);

    settingBtn = rootView.findViewById(R.id.settings);
    titleTxt = rootView.findViewById(R.id.title);
    progress = rootView.findViewById(R.id.progress);
    web = rootView.findViewById(R.id.profile_web);

    setupUIComponent(rootView);
    setupListener();
    return rootView;
  }

  private void setupUIComponent (View rootView) {
    ImageButton syncBtn = rootView.findViewById(R.id.sync);

    settingBtn.setImageResource(R.drawable.back);
    settingBtn.setVisibility(View.VISIBLE);
    syncBtn.setVisibility(View.INVISIBLE);
    titleTxt.setText(control.title);

    // Page navigation is handled by a MyWebViewClient built with the host activity.
    web.setWebViewClient(new MyWebViewClient(getActivity()));

    web.getSettings().setBuiltInZoomControls(true);
    // Overview mode with a wide viewport lays the page out at full width and zooms out to fit the
    // screen, and the built-in controls let the user zoom back in.
    web.getSettings().setLoadWithOverviewMode(true);
    web.getSettings().setUseWideViewPort(true);
    web.loadUrl(control.url);
  }

  private void setupListener () {
    settingBtn.setOnClickListener(backListener);
  }


}
