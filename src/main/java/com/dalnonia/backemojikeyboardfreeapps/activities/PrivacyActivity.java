/*
 * Shows the privacy policy page, whose URL is the privacypolicy string resource, in a WebView with
 * JavaScript and pinch zoom enabled. A progress dialog stays up until the first page finishes
 * loading. Links open in the same WebView, load errors appear as a short toast, and the toolbar
 * back icon goes through onBackPressed.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.commonlib.other.ImmersiveAppCompatActivity;
import com.dalnonia.backemojikeyboardfreeapps.R;

public class PrivacyActivity extends ImmersiveAppCompatActivity {

    WebView webView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initToolbar();
        webView = findViewById(R.id.webview);
        startWebView(getString(R.string.privacypolicy));
    }

    private void startWebView(String url) {

        //Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // it out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        webView.setWebViewClient(new WebViewClient() {
            //If you will not use this method url links are open in new browser not in webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
            //Hide loader when the page has loaded
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page loaded, but the dialog is shown only once, so
                // later calls find it already hidden.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The four-argument callback supplies the error text; the progress dialog is left
                // as it is.
                Toast.makeText(PrivacyActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });
        // Load the initial URL
        webView.loadUrl(url);
    }

    private void initToolbar() {
        ImageView ivback = findViewById(R.id.ivback);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A page still loading would leave the dialog's window behind the closed screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    // Check Internet Connection
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and is both available and connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * The dialog cannot be cancelled by back or outside touches, so OK is the only way out, and it
     * finishes this activity; status is not read.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

}
