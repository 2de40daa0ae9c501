/*
 * Runs the third application page, a read-only summary of the data gathered so far, followed by
 * the POST that submits it. The layout is inflated without binding; init binds views and restores
 * from ApplyData, and it is called both from setData and from onActivityCreated, because either
 * may come first and init does nothing while there is no view. Next sends the request through
 * Volley, using the params built from ApplyData. A reply with an order id is stored as the
 * application number and moves the activity to page four, while failures show an error message.
 * Back returns to page two.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.AppController;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.Map;

import org.json.JSONObject;

public class ApplyFragmentThree extends Fragment {

    private static final String ANALYTICS_STRING = "ApplyFragmentThree:";
    private static final String TAG = "OI:" + ApplyFragmentThree.class.getSimpleName();
    /**
     * Host activity kept from onAttach; postData and its callbacks use it for progress, error
     * messages and page switching.
     */
    private MainActivity mMainActivity;
    private ApplyData mApplyData;
    
    
    private Button mButtonNext;
    private Button mButtonBack;
    private Button mButtonAttachment;
    
    private Context mContext;

    private TextView mFirstName;
    private TextView mLastName;
    /**
     * Shows the mobile number from ApplyData.
     */
    private TextView mPone;
    private TextView mEmail;
    private TextView mAddress;
    private TextView mPincode;
    private TextView mDescription;
    private TextView mPIOAddress;
    private TextView mPIOAddressTitle;
    
    public void setData(ApplyData data) {
        mApplyData = data;
        // If the view does not exist yet, getView returns null and init returns at once;
        // onActivityCreated then calls init again and restores the data.
        init(getView());
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = ((MainActivity)activity);
        mContext = activity.getApplicationContext();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_apply_three, null);
    }
    
    /**
     * initialize layout.
     *
     * @param view - the fragment's root view, may be null
     */
    public void init(View view) {
        // setData can run before onCreateView, when there is no view yet.
        if (view == null) {
            return;
        }    
        mButtonNext = (Button)view.findViewById(R.id.button_next);
        mButtonBack = (Button)view.findViewById(R.id.button_back);
        mFirstName = (TextView)view.findViewById(R.id.first_name);
        mLastName = (TextView)view.findViewById(R.id.last_name);
        mPone = (TextView)view.findViewById(R.id.phone);
        mEmail = (TextView)view.findViewById(R.id.email);
        mAddress = (TextView)view.findViewById(R.id.address);
        mPincode = (TextView)view.findViewById(R.id.pincode);
        mDescription = (TextView)view.findViewById(R.id.description);
        mPIOAddress = (TextView)view.findViewById(R.id.pio_address);
        mPIOAddressTitle = (TextView)view.findViewById(R.id.pio_address_title);
        mButtonAttachment = (Button)view.findViewById(R.id.attachemt);
        // The listener is set up again on each call; one handler covers all three buttons.
        mButtonNext.setOnClickListener(mClickListener);
        mButtonBack.setOnClickListener(mClickListener);
        mButtonAttachment.setOnClickListener(mClickListener);
        
        // Restoring runs after binding, because restoreData writes straight into these views.
        restoreData();
    }

    /**
     * Restore the data from the ApplyData.
     */
    private void restoreData() {
        // With no ApplyData the views keep their layout contents and the attachment button stays
        // visible.
        if (mApplyData == null) {
            return;
        }
        //Disable now.
        mButtonAttachment.setVisibility(View.GONE);
        mFirstName.setText(mApplyData.getFirstName());
        mLastName.setText(mApplyData.getLastName());
        mPone.setText(mApplyData.getMobile());
        mEmail.setText(mApplyData.getEmail());
        mAddress.setText(mApplyData.getAddress());
        mPincode.setText(mApplyData.getPincode());
        mDescription.setText(mApplyData.getDescription());
        // The PIO address and its title are shown only when an address was given; when it is
        // empty, their visibility is left unchanged.
        if (!TextUtils.isEmpty(mApplyData.getPIOAddress())) {
            mPIOAddress.setVisibility(View.VISIBLE);
            mPIOAddressTitle.setVisibility(View.VISIBLE);
            mPIOAddress.setText(mApplyData.getPIOAddress());
        }
    }
    
    /**
     * OnClick listener for the attachment, back and next buttons.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The attachment button only logs an event.
            if (id == R.id.attachemt) {
                Util.analyticsUIEvent(ANALYTICS_STRING  + "Attachment");
            } else if(id == R.id.button_back) {
                Util.setApplyFragment(getActivity(), Page.PAGE_TWO);
                Util.analyticsUIEvent(ANALYTICS_STRING  + "BackClick");
            } else if(id == R.id.button_next) {
                // postData only queues the request; the page changes in its response callback, not
                // here.
                postData();
                Util.analyticsUIEvent(ANALYTICS_STRING  + "ButtonNext");
            }
        }
    };

    /**
     * Post the data to server. POST REQUEST
     */
    private void postData() {
        // When there is no connection and the fragment is attached, the no-internet message is
        // shown and nothing is sent.
        if (!Util.isConnectingToInternet(mContext) && getActivity() != null) {
            ((MainActivity)getActivity()).setErrorMessage(R.string.no_internet);
            return;
        }
        // Any earlier error is hidden and the progress indicator shown; both response callbacks
        // hide progress again.
        mMainActivity.showErrorMessage(false);
        mMainActivity.showProgress(true);
        StringRequest strReq = new StringRequest(Request.Method.POST, NetworkUtil.URL_POST_APPLY, 
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response : " + response);
                // Example: a reply of {"order_id":"","status":"1"} has an empty order id with
                // status 1, so it is treated as a token mismatch and page four is not shown.
                JSONObject jsonObject = Util.getJSONFromString(response);
                try {
                    String orderId = Util.getStringFromJson(jsonObject, "order_id");
                    if (TextUtils.isEmpty(orderId) && Util.getStringFromJson(jsonObject,
                            "status").equalsIgnoreCase("1")) {
                        // This path hides progress itself, because the return skips the hide call
                        // at the end of the method.
                        mMainActivity.setErrorMessage("Token mismatch, Please logout and login!");
                        mMainActivity.showProgress(false);
                        return;
                    }
                    // An empty order id with any status other than 1 still reaches here and is
                    // stored as the application number.
                    mApplyData.setAppNo(orderId);
                    mMainActivity.setApplyData(mApplyData);
                    mMainActivity.switchApplyFragment(Page.PAGE_FOUR);
                } catch (Exception e) {
                    Log.e(TAG, "Exception ", e);
                    mMainActivity.setErrorMessage(mContext.getString(R.string.error));
                }
                mMainActivity.showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, " Error " + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(TAG, "Error: " + error.getMessage());
                //Handle error 
                mMainActivity.setErrorMessage(mContext.getString(R.string.error));
                mMainActivity.showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = NetworkUtil
                        .getMapPostApply(mApplyData);
                Util.displayMap(params);
                // The map is logged before checkParams is applied, and the result of checkParams
                // is what gets sent.
                return Util.checkParams(params);
            }
        };
        // The request is queued with an empty tag.
        AppController.getInstance().addToRequestQueue(strReq, "");
    }
    
}
