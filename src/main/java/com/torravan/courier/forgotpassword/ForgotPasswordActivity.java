/*
 * Shows a password-reset web page inside a WebView when the activity is created. The page's
 * JavaScript is enabled, navigation is handed to a custom client, and the page is zoomed to fit
 * the screen width.
 */
package com.torravan.courier.forgotpassword;

import android.os.Bundle;
import android.webkit.WebView;

import com.torravan.common.crypto.MyWebViewClient;
import com.torravan.common.manager.ActivityManager;
import com.torravan.courier.R;

/**
 * This class is displaying the webview to the user
 * Reset password page from the web is being displayed.
 */
public class ForgotPasswordActivity extends ActivityManager {
  private WebView forgetPassView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    forgetPassView = (WebView)findViewById(R.id.forget_webview);
    forgetPassView.loadUrl("https://go.courier-app.example/account/resetpassword");
    forgetPassView.getSettings().setJavaScriptEnabled(true);
    forgetPassView.setWebViewClient(new MyWebViewClient(this));
    // Together with the wide viewport below, overview mode starts the page zoomed out so its full
    // width fits the screen.
    forgetPassView.getSettings().setLoadWithOverviewMode(true);
    forgetPassView.getSettings().setUseWideViewPort(true);

    initializeListeners();
  }

  private void initializeListeners(){
  }


}
