/*
 * Shows whether an application's payment is refunded, received or pending, and lets the user start
 * a payment. A TrackData given through setTrackData and the views found in onActivityCreated both
 * feed loadData, which does nothing until both exist, so the two calls may come in either order.
 * Tapping pay now fetches payment metadata over the network; a non-empty key id opens
 * ActivityPayment, and an OK result updates the payment flag, posts a PaymentChangedEvent and
 * redraws. Errors and progress are passed to the host activity, which is cast to
 * ActivityTrackData.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.ActivityPayment;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.AppController;
import com.ixrabex.android.R;
import com.ixrabex.android.data.PaymentChangedEvent;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FragmentApplicationPayment extends Fragment {

    private static final String TAG = "OI:FragmentApplicationPayment";

    /**
     * Application context taken in onAttach; it backs the connectivity check and the error strings
     * read inside the network callbacks.
     */
    Context mContext;

    private TrackData mTrackData;

    private Button mButtonPaynow;
    private TextView tvPaymentMessage;
    private ImageView imagePaymentStatus;

    /**
     * May be called before the views exist; loadData then returns early, and onActivityCreated
     * calls it again once the views are found.
     */
    public void setTrackData(TrackData trackData) {
        mTrackData = trackData;
        loadData();
    }

    private void loadData() {
        // The three views are all assigned together in initViews, so a null message view means
        // none of them are ready yet.
        if (mTrackData == null || tvPaymentMessage == null) {
            return;
        }
        // A current status of "Refunded", in any letter case, takes priority over the payment
        // flag: status "REFUNDED" with payment 1 still shows the refunded message and keeps the
        // pay button visible.
        if (mTrackData.getCurrentStatus() != null && !TextUtils.isEmpty(mTrackData.getCurrentStatus()) && mTrackData.getCurrentStatus().equalsIgnoreCase("Refunded")) {
            tvPaymentMessage.setText(R.string.payment_refunded);
            imagePaymentStatus.setImageResource(R.drawable.payment_refunded);
            imagePaymentStatus.setVisibility(View.VISIBLE);
            mButtonPaynow.setVisibility(View.VISIBLE);
        } else {
            // Only the value 1 counts as received and hides the pay button; any other value, 0
            // included, shows pending with the button visible.
            if (mTrackData.getPayment() == 1) {
                tvPaymentMessage.setText(R.string.payment_recieved);
                imagePaymentStatus.setImageResource(R.drawable.payment_received);
                imagePaymentStatus.setVisibility(View.VISIBLE);
                mButtonPaynow.setVisibility(View.GONE);
            } else {
                mButtonPaynow.setVisibility(View.VISIBLE);
                imagePaymentStatus.setImageResource(R.drawable.payment_pending);
                imagePaymentStatus.setVisibility(View.VISIBLE);
                tvPaymentMessage.setText(R.string.payment_not_recieved);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.holder_payment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first, because loadData returns early while the message view is still
        // null.
        initViews();
        loadData();
    }

    private void initViews() {
        mButtonPaynow = (Button) getView().findViewById(R.id.button_pay_now);
        tvPaymentMessage = (TextView) getView().findViewById(R.id.payment_status);
        imagePaymentStatus = (ImageView) getView().findViewById(R.id.image_payment_status);
        mButtonPaynow.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears any earlier error in the host before the new metadata request starts.
            if (getActivity() != null) {
                ((ActivityTrackData) getActivity()).clearErrorMessage();
            }
            getPaymentMetadata();
        }
    };

    /**
     * Hands the application id, converted to a string, the email, the phone and the merchant
     * metadata to ActivityPayment; its reply arrives in onActivityResult under ACTIVITY_START_KEY.
     */
    private void getPayment(String keyId, String merchantName, String logoUrl, String themeColor) {
        if (mTrackData == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityPayment.class);
        intent.putExtra("app_no", "" + mTrackData.getId());
        intent.putExtra("key_email", mTrackData.getEmail());
        intent.putExtra("phone", mTrackData.getPhone());
        intent.putExtra("payment_key_id", keyId);
        intent.putExtra("payment_merchant_name", merchantName);
        intent.putExtra("payment_logo_url", logoUrl);
        intent.putExtra("payment_theme_color", themeColor);
        startActivityForResult(intent, ActivityPayment.ACTIVITY_START_KEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityPayment.ACTIVITY_START_KEY) {
            if (resultCode == Activity.RESULT_OK) {
                // The new payment flag is read from the result extra "phone", defaulting to 0 when
                // absent; e.g. an extra of 1 stores payment 1, posts an event with true, and
                // loadData shows received.
                mTrackData.setPayment(data.getIntExtra("phone", 0));
                boolean status = data.getIntExtra("phone", 0) == 1;
                EventBus.getDefault().post(new PaymentChangedEvent(status));
                loadData();
            }
        }
    }

    private void getPaymentMetadata() {
        // When offline, the no-internet error is shown and no request is queued.
        if (!Util.isConnectingToInternet(mContext)) {
            setErrorMessage(R.string.no_internet);
            return;
        }
        // Hides any old error and shows progress; each callback path below turns progress off
        // again.
        showErrorMessage(false);
        showProgress(true);
        StringRequest mStringRequest = new StringRequest(Request.Method.GET,
                NetworkUtil.URL_GET_PAYMENT_METADATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "--------------------------" + response);
                JSONObject responseJSONObj = Util.getJSONFromString(response);
                try {
                    String key_id = Util.getStringFromJson(responseJSONObj, "key_id");
                    String merchant_name = Util.getStringFromJson(responseJSONObj, "name");
                    String logo_url = Util.getStringFromJson(responseJSONObj, "logoURL");
                    String theme_color = Util.getStringFromJson(responseJSONObj, "themeColor");
                    // Payment opens only with a non-empty key id; otherwise an error is shown,
                    // progress stops, and the return skips the later showProgress call.
                    if (!TextUtils.isEmpty(key_id)) {
                        getPayment(key_id, merchant_name, logo_url, theme_color);
                    } else {
                        setErrorMessage("Could not get payment information ");
                        showProgress(false);
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception ", e);
                    setErrorMessage(mContext.getString(R.string.error));
                }
                // Reached both after a successful launch and after a caught exception.
                showProgress(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure stops progress and shows the generic error.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showProgress(false);
                setErrorMessage(mContext.getString(R.string.error));
            }
        });
        // Queued with an empty tag.
        AppController.getInstance().addToRequestQueue(mStringRequest, "");
    }

    /**
     * This and the helpers below return quietly when the fragment has no activity, since a network
     * callback can arrive after it has left its host.
     */
    private void setErrorMessage(String message) {
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).setErrorMessage(message);
    }

    private void setErrorMessage(int resId) {
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).setErrorMessage(resId);
    }

    private void showErrorMessage(boolean show) {
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).showErrorMessage(show);
    }

    /**
     * Unlike showErrorMessage(boolean), this resolves the string resource here and sets it as the
     * host's error text.
     */
    private void showErrorMessage(int resId) {
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).setErrorMessage(getString(resId));
    }

    /**
     * Toggles the host's progress indicator.
     */
    private void showProgress(boolean show) {
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).showProgress(show);
    }
}
