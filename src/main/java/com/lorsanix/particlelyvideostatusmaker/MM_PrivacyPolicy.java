/*
 * Shows the privacy policy HTML bundled in the app's assets in a full-screen WebView, with a
 * loading dialog shown while each page loads.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MM_PrivacyPolicy extends Activity {

    ProgressDialog progressDialog;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_privacy_policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.web);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // The dialog is shown on every page start and dismissed on every finish, so links followed
        // inside the view show it too.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl("file:///android_asset/privacy_policy.html");

    }


}
