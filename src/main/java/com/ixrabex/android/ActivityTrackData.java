/*
 * Loads one application from the server by app number and email, and shows it in tabs built by
 * PagerAdapterTrackFragments. A reply of exactly {"status":0}, a parse failure or a network error
 * ends the screen through finishWithMessage. The same activity is the payment listener for
 * checkouts the tabs open. Success posts the payment ids to the update-order endpoint and then
 * broadcasts a PaymentChangedEvent on the EventBus, while a failure shows a snackbar with a
 * reason. showProgress and the error-message methods share one message line: showing progress
 * hides it.
 */
package com.ixrabex.android;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.adapter.PagerAdapterTrackFragments;
import com.ixrabex.android.data.PaymentChangedEvent;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Shows one application, fetched by the app_no and key_email extras, in the tabs of
 * PagerAdapterTrackFragments. An unknown application or a failed fetch goes back to the caller
 * with RESULT_OK and the text under KEY_MESSAGE. The tabs' progress and error calls land here, and
 * so do the results of the first and second appeal checkouts they open: a paid answer is recorded
 * with UpdateOrder, then posted as a PaymentChangedEvent.
 */
public class ActivityTrackData extends AppCompatActivity implements PaymentResultWithDataListener {

    public static final int ACTIVITY_START_KEY = 1100;
    private static final String TAG = "OI:ActivityTrackData";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private View mProgressView;
    private TextView mTextViewErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_data);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mProgressView = findViewById(R.id.progress_wheel);
        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);

        Intent intent = getIntent();
        String appNo = intent.getStringExtra(Constants.KEY_APP_NO);
        // The title is built from the app number before the fetch, so it shows while the tabs
        // load.
        actionBar.setTitle(getString(R.string.app_no_upload, appNo));
        // SEE MORE of a pay-now notification: its notification goes away once opened.
        if (intent.getBooleanExtra(Constants.FROM_NOTIFICATION, false)) {
            Util.trackEvent("Notification", "Opened", "See More");
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra(Constants.NOTIFICATION_ID, -1));
        }
        // A missing email extra becomes the text "null" in the URL through string concatenation.
        getTrackData(appNo, intent.getStringExtra(Constants.KEY_EMAIL));
    }

    private void getTrackData(String appNo, String email) {
        showProgress(true);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                NetworkUtil.URL_GET_TRACK + appNo + "/" + email + "/", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                showProgress(false);
                // The service's no-record answer serializes to exactly this string.
                if (response.toString().trim().equals("{\"status\":0}")) {
                    finishWithMessage(R.string.no_records);
                    return;
                }
                try {
                    TrackData trackData = TrackData.getTrackData(response);
                    mViewPager.setAdapter(new PagerAdapterTrackFragments(ActivityTrackData.this,
                            getSupportFragmentManager(), trackData, R.array.track_tabs));
                    mTabLayout.setupWithViewPager(mViewPager);
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    finishWithMessage(R.string.error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // The progress wheel is left as it is, because the screen is finishing anyway.
                finishWithMessage(R.string.error);
            }
        });
        AppController.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Back to the caller with RESULT_OK and the message, which TrackFragment shows.
     */
    private void finishWithMessage(int messageId) {
        Intent data = new Intent();
        data.putExtra(Constants.KEY_MESSAGE, getString(messageId));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // The PaymentData carries the payment id, order id and signature that updatePaymentStatus
        // posts.
        updatePaymentStatus(paymentData);
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // The response text is added to the event label after a leading space, e.g. " Status_"
        // plus the response.
        Util.trackEvent("TRACK_RTI", "Payment Request Appeal", " Status_" + response);
        showProgress(false);
        String message = getString(R.string.something_went_wrong);
        // Codes that are not listed keep the generic text; e.g. PAYMENT_CANCELED puts the
        // payment_canceled text into transaction_failed_reason.
        switch (code) {
            case Checkout.NETWORK_ERROR:
                message = getString(R.string.network_issue); break;
            case Checkout.PAYMENT_CANCELED:
                message = getString(R.string.payment_canceled); break;
            case Checkout.TLS_ERROR:
                message = getString(R.string.device_not_supported); break;
        }
        // Indefinite, so the reason stays until the user taps OK.
        showSnackbar(getString(R.string.transaction_failed_reason, message), Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Records the checkout's payment on the server; once it is accepted, the tabs hear of it
     * through a PaymentChangedEvent.
     */
    private void updatePaymentStatus(final PaymentData paymentData) {
        showProgress(true);
        StringRequest request = new StringRequest(Request.Method.POST, NetworkUtil.URL_POST_UPDATE_ORDER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        showProgress(false);
                        // The body is only logged: any reply that Volley does not treat as an
                        // error posts the paid event.
                        EventBus.getDefault().post(new PaymentChangedEvent(true));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showProgress(false);
                // A failed update posts no event, so the tabs keep their unpaid state.
                showSnackbar(getString(R.string.error), Snackbar.LENGTH_LONG);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The three checkout values are sent as form fields under the KEY_RAZORPAY_* keys.
                params.put(Constants.KEY_RAZORPAY_PAYMENT_ID, paymentData.getPaymentId());
                params.put(Constants.KEY_RAZORPAY_ORDER_ID, paymentData.getOrderId());
                params.put(Constants.KEY_RAZORPAY_SIGNATURE, paymentData.getSignature());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "");
    }

    private void showSnackbar(String message, int duration) {
        // The OK action does nothing itself; tapping a Snackbar action dismisses the bar.
        Snackbar.make(mViewPager, message, duration).setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Showing progress hides the message line; hiding it does not bring the message back.
     */
    public void showProgress(boolean show) {
        if (show) {
            showErrorMessage(false);
        }
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only toggles visibility, so text set earlier shows again.
     */
    public void showErrorMessage(boolean show) {
        mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setErrorMessage(String message) {
        // Error text is always red here, unlike ActivityGetAttachment, which also offers green
        // messages.
        mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.red));
        mTextViewErrorMessage.setText(message);
        showErrorMessage(true);
    }

    public void setErrorMessage(int resId) {
        setErrorMessage(getString(resId));
    }

    public void clearErrorMessage() {
        // Empties the text as well as hiding it, so a later showErrorMessage(true) reveals a blank
        // line.
        mTextViewErrorMessage.setText("");
        showErrorMessage(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
