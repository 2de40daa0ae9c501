/*
 * Edits an application's applicant details: first name, last name, email, phone and address. A tap
 * on the button clears errors and validates the fields. If validation passes, the fields are
 * POSTed as a form, and on success the TrackData is fetched again by id and the typed email, after
 * which loadData refills the fields. The hosting activity must be ActivityTrackData, because
 * progress and error display are cast to it. Like the details fragment, setTrackData may arrive
 * before or after the views exist.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.AppController;
import com.ixrabex.android.R;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentApplicationEdit extends Fragment {

    private static final String TAG = "OI:FragmentApplicationEdit";

    Context mContext;

    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextPhone;
    private EditText mEditTextEmail;
    private EditText mEditTextAddress;

    private Button mButtonEditDetails;

    /**
     * May be called before onActivityCreated. loadData then waits until the views exist.
     */
    public void setTrackData(TrackData trackData) {
        mTrackData = trackData;
        loadData();
    }

    private TrackData mTrackData;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.holder_applicant_details, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadData();
    }

    private void initViews() {
        mEditTextFirstName = (EditText) getView().findViewById(R.id.text_first_name);
        mEditTextLastName = (EditText) getView().findViewById(R.id.text_last_name);
        mEditTextPhone = (EditText) getView().findViewById(R.id.text_mobile);
        mEditTextEmail = (EditText) getView().findViewById(R.id.text_email);
        mEditTextAddress = (EditText) getView().findViewById(R.id.text_address);

        mButtonEditDetails = (Button) getView().findViewById(R.id.edit_details);

        mButtonEditDetails.setOnClickListener(mOnClickListener);


    }

    private void loadData() {

        // mEditTextFirstName is null until initViews runs, and initViews sets all five fields
        // together.
        if (mTrackData != null && mEditTextFirstName != null) {
            // Watchers from an earlier load come off first, so they neither run for the setText
            // calls below nor pile up.
            mEditTextFirstName.removeTextChangedListener(mTextWatcher);
            mEditTextLastName.removeTextChangedListener(mTextWatcher);
            mEditTextEmail.removeTextChangedListener(mTextWatcher);
            mEditTextPhone.removeTextChangedListener(mTextWatcher);
            mEditTextAddress.removeTextChangedListener(mTextWatcher);
            mEditTextFirstName.setText(mTrackData.getFirstName());
            mEditTextLastName.setText(mTrackData.getLastName());
            mEditTextEmail.setText(mTrackData.getEmail());
            mEditTextPhone.setText(mTrackData.getPhone());
            mEditTextAddress.setText(mTrackData.getAddress());

            mEditTextFirstName.addTextChangedListener(mTextWatcher);
            mEditTextLastName.addTextChangedListener(mTextWatcher);
            mEditTextEmail.addTextChangedListener(mTextWatcher);
            mEditTextPhone.addTextChangedListener(mTextWatcher);
            mEditTextAddress.addTextChangedListener(mTextWatcher);

        }

    }

    /**
     * Added by loadData, after which it clears the error on the edited field as the user types.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Finds the edited field by comparing the hash of each field's current text with the
            // hash of the changed text, and clears the error on every field that matches.
            if (mEditTextFirstName.getText().hashCode() == charSequence.hashCode()) {
                mEditTextFirstName.setError(null);
            }
            if (mEditTextLastName.getText().hashCode() == charSequence.hashCode()) {
                mEditTextLastName.setError(null);
            }
            if (mEditTextEmail.getText().hashCode() == charSequence.hashCode()) {
                mEditTextEmail.setError(null);
            }
            if (mEditTextPhone.getText().hashCode() == charSequence.hashCode()) {
                mEditTextPhone.setError(null);
            }
            if (mEditTextAddress.getText().hashCode() == charSequence.hashCode()) {
                mEditTextAddress.setError(null);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Errors from the previous attempt are cleared before validating, so a retry does not
            // keep showing old messages.
            clearErrorMessage();
            updateApplicantDetails();
        }
    };

    /**
     * Validation of data
     */
    private boolean validate() {
        // The && chain stops at the first check that fails, so the fields after it are not checked
        // on that tap.
        return (Util.isFilled(getActivity().getApplicationContext(), mEditTextFirstName)) && (Util.isFilled(getActivity().getApplicationContext(), mEditTextLastName))
                && (Util.isEmail(getActivity().getApplicationContext(), mEditTextEmail))
                && (Util.isPhone(getActivity().getApplicationContext(), mEditTextPhone))
                && (Util.isAddress(getActivity().getApplicationContext(), mEditTextAddress));
    }

    /**
     * Update Applicants details
     */
    private void updateApplicantDetails() {
        if (!validate())
            return;
        postData();
    }

    private void updateUIData() {
        showProgress(true);
        String url = NetworkUtil.URL_GET_TRACK + mTrackData.getId() + "/" + mEditTextEmail.getText().toString().trim() + "/";

        showProgress(true);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            showProgress(false);
                            // If parsing throws, mTrackData keeps its old value. loadData below
                            // runs in both cases, redrawing either the fresh data or the old data.
                            mTrackData = TrackData.getTrackData(response);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception ", e);
                            setErrorMessage(mContext.getString(R.string.error));
                            showProgress(false);
                        }
                        loadData();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Progress is only turned off here and in onResponse, so every path that
                        // finishes the request must call showProgress(false).
                        Log.d(TAG, " Error " + error.getMessage());
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        setErrorMessage(mContext.getString(R.string.error));
                        showProgress(false);
                    }
                });

        // Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(jsObjRequest, "");
    }

    private void launchNewTrackPage() {

        Intent intent = new Intent(getActivity(), ActivityTrackData.class);
        intent.putExtra("app_no", mTrackData.getId());
        intent.putExtra("key_email", mEditTextEmail.getText().toString());
        startActivity(intent);
        getActivity().finish();

    }

    private void setErrorMessage(String message) {
        // Volley callbacks can arrive after the fragment has left its activity; the message is
        // then dropped. The cast throws ClassCastException if the host is not ActivityTrackData.
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).setErrorMessage(message);

    }

    private void showProgress(boolean show) {

        if (getActivity() == null) {
            return;
        }

        ((ActivityTrackData) getActivity()).showProgress(show);
    }

    /**
     * Volley POST
     */
    private void postData() {

        showProgress(true);
        // Volley sends the map from getParams as a form-encoded body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                NetworkUtil.URL_POST_UPDATE_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response body is not read; reaching this callback counts as saved. The
                // progress indicator stays on until updateUIData's GET finishes.
                updateUIData();
                Toast.makeText(mContext, R.string.changes_saved, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                setErrorMessage(mContext.getString(R.string.error));
                showProgress(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the EditText values are
                // read at that point and not when the request object is created.
                return getNameValuepareForUpdateApplicantDetails();
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "");
    }

    /**
     * For Update Details
     */
    public Map<String, String> getNameValuepareForUpdateApplicantDetails() {
        // The map keys are the form field names the server receives.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + mTrackData.getId());
        params.put("id", "" + mTrackData.getId());
        params.put("first_name", mEditTextFirstName.getText().toString());
        params.put("last_name", mEditTextLastName.getText().toString());
        params.put("email", mEditTextEmail.getText().toString());
        params.put("phone", mEditTextPhone.getText().toString());
        params.put("address", mEditTextAddress.getText().toString());
        return params;
    }

    private void clearErrorMessage() {
        // Same detach guard and ActivityTrackData cast as setErrorMessage and showProgress.
        if (getActivity() == null) {
            return;
        }
        ((ActivityTrackData) getActivity()).clearErrorMessage();
    }

}
