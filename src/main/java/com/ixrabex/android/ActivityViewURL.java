/*
 * Shows a web page inside the app. onCreate sets up the toolbar and WebView, then calls
 * handleIntent; onNewIntent calls handleIntent again for each later intent. handleIntent reads the
 * URL extra. If the intent came from a notification, it cancels that notification, lowers the
 * stored notification count and broadcasts the new count. It then loads the URL, or shows a toast
 * and closes the screen if the URL is empty or invalid. The WebViewClient shows a progress wheel
 * while a page loads. The menu handles up, refresh and share.
 */
package com.ixrabex.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

/**
 * Use to view websites inside the app
 */

public class ActivityViewURL extends AppCompatActivity {

    private static final String TAG = Constants.TAG + "ActivityViewURL";
    /**
     * Extra key that callers must fill with the address to show; handleIntent reads it from every
     * intent it gets.
     */
    public static final String KEY_URL = "KEY_URL";
    private WebView mWebView;
    private String mShareText = "See this IxraBex article: ";
    private String mURL = "";
    private View mProgressView;
    private TextView mProgressViewMessage, mTextViewErrorMessage;
    private View mViewNoInternet;
    private boolean mAppLaunchOnFinish = false;
    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before findViewById, and initViews must run
        // before handleIntent, because handleIntent calls mWebView.loadUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_url);
        setUpActionBar();
        initViews();
        handleIntent(getIntent());
    }

    private void initViews() {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport together with overview mode lays pages out at their full width, then zooms
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from HONEYCOMB on, so the call is guarded by the API
        // level that Util.apiVersion() returns.
        if (Util.apiVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(true);
        }
        mProgressView = findViewById(R.id.progress_wheel);

        createWebView();
    }

    private void setUpActionBar() {
        // Initialize the Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("IxraBex");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void createWebView() {
        // Show the progress wheel while a page is loading
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, a new intent reaching the running screen would keep showing the old page;
        // the new intent's URL replaces mURL here.
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        // Null if the extra is missing; the TextUtils.isEmpty check below catches null before
        // Util.getValidWebsite is called.
        mURL = intent.getStringExtra(KEY_URL); // URL
        if (intent.getBooleanExtra(Constants.FROM_NOTIFICATION, false)) {
            // Intent coming from notification
            Util.trackEvent("Notification", "Opened", "Blog");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id comes from the intent being handled, the new one too. With no id extra, id -1
            // is cancelled.
            notificationManager.cancel(intent.getIntExtra(Constants.NOTIFICATION_ID, -1));
            // Get Notification counter and store it in preference
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int notificationCount = preferences.getInt("notification_count", 0);
            // The count never goes below zero: a stored 3 becomes 2, and a stored 0 stays 0.
            if (notificationCount > 0) {
                --notificationCount; // Reduce notification count by notification viewed
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("notification_count", notificationCount);
            // commit writes synchronously, so the new count is stored before the broadcast below
            // tells receivers about it.
            editor.commit();
            // Pass the notification count
            Intent notificationIntent = new Intent("notification_count");
            notificationIntent.putExtra("notification_count", notificationCount);
            // Local broadcast, so only receivers in this process get the "notification_count"
            // action with the updated count.
            LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
            Log.i(TAG, "--------------------------------------------->Intent coming from notification-notificationCount:" + notificationCount);
        }

        // Util.getValidWebsite returning "" marks the address as unusable. loadUrl below still
        // receives mURL as given; the validated form is used only for this check, the log and
        // sharing.
        if (TextUtils.isEmpty(mURL) || Util.getValidWebsite(mURL).equals("")) {
            Log.i(TAG, "-------------------->Empty url nothing to display...");
            Util.toast("Sorry: Error in the web address");
            // On a later intent this closes the screen even if a page is already showing.
            finish();
        } else {
            mWebView.loadUrl(mURL);
            Log.i(TAG, "-------------------->url to display...:" + Util.getValidWebsite(mURL));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_view_url, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                killMe();
                break;
            case R.id.action_refresh:
                if (mWebView != null) {
                    mWebView.reload();
                }
                break;
            case R.id.action_share:
                if (!TextUtils.isEmpty(mURL)) {
                    Log.i(TAG, "----------------------->sharing website");
                    Util.shareMessage(this, mShareText + Util.getValidWebsite(mURL));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen rather than stepping back through the WebView's page history.
        killMe();
    }

    private void killMe() {
        if (mAppLaunchOnFinish) {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TASK only works together with NEW_TASK; together they replace the whole task
            // with a fresh MainActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }
}
