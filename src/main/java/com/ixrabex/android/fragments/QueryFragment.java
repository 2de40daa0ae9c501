/*
 * Collects a name, email and message from the user and posts them to the server as a contact
 * query. onActivityCreated binds the three fields and the submit button, prefills name and email
 * from stored preferences, and attaches one shared TextWatcher that clears a field's error as it
 * is edited. Submitting runs validate, and only when all three checks pass does postData send a
 * Volley POST. On success it hands a thanks message to the MESSAGE fragment and switches to it; on
 * failure it shows an error on MainActivity. onAttach must run first, because the listeners depend
 * on mContext and mMainActivity, which it sets.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.AppController;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.QueryData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.Map;

public class QueryFragment extends Fragment {

    private static final String TAG = "OI:QueryFragment";

    private Context mContext;
    private MainActivity mMainActivity;
    private EditText mEditTextName;
    private EditText mEditTextEmail;
    private EditText mEditTextMessage;
    private Button mButtonSubmit;

    /**
     * One watcher instance is shared by all three fields, so onTextChanged works out which field
     * changed by comparing the hash code of each field's text with that of the changed sequence,
     * and clears the error shown on the match.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEditTextName.getText().hashCode() == s.hashCode()) {
                mEditTextName.setError(null);
            }
            if (mEditTextEmail.getText().hashCode() == s.hashCode()) {
                mEditTextEmail.setError(null);
            }
            if (mEditTextMessage.getText().hashCode() == s.hashCode()) {
                mEditTextMessage.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_query, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context is used for preference reads and string lookups, while the
        // activity is kept cast to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        mContext = activity.getApplicationContext();
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEditTextName = (EditText) getView().findViewById(R.id.text_name);
        mEditTextEmail = (EditText) getView().findViewById(R.id.text_email);
        mEditTextMessage = (EditText) getView().findViewById(R.id.text_message);
        mButtonSubmit = (Button) getView().findViewById(R.id.button_submit);

        // Prefilling runs before the watcher is attached, so setting the stored text does not
        // trigger the error-clearing callback.
        loadDataFromPref();

        mEditTextName.addTextChangedListener(mTextWatcher);
        mEditTextEmail.addTextChangedListener(mTextWatcher);
        mEditTextMessage.addTextChangedListener(mTextWatcher);

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate()) { // VALID
                    postData();
                }
            }
        });
    }

    /**
     * Guests get a blank name and email; signed-in users get "fname" and "lname" joined by a
     * space, plus the stored email. Focus then moves to the first field that likely still needs
     * typing; for example, a signed-in user with a stored email lands on the message field. In the
     * signed-in branch the name holds at least the joining space, so it is never empty there and
     * focus always moves past the name.
     */
    private void loadDataFromPref() {
        if (Util.isGuestLogin()) {
            mEditTextName.setText("");
            mEditTextEmail.setText("");
        } else {
            String name = Util.getStringFromPref(mContext, "fname") + " "
                    + Util.getStringFromPref(mContext, "lname");
            mEditTextName.setText(name);

            String email = Util.getStringFromPref(mContext, "email");
            mEditTextEmail.setText(email);
        }

        if (!TextUtils.isEmpty(mEditTextName.getText().toString())) {
            mEditTextEmail.requestFocus();

            if (!TextUtils.isEmpty(mEditTextEmail.getText().toString())) {
                mEditTextMessage.requestFocus();
            }
        }
    }

    private boolean validate() {
        // The && chain short-circuits, so the checks run name, email, message and stop at the
        // first one that fails.
        return Util.isFilled(getActivity().getApplicationContext(), mEditTextName) && Util.isEmail(getActivity().getApplicationContext(), mEditTextEmail)
                && Util.isFilled(getActivity().getApplicationContext(), mEditTextMessage);
    }

    private void postData() {
        // Clears any earlier error banner and shows progress before the request; both callbacks
        // hide progress again.
        mMainActivity.showErrorMessage(false);
        mMainActivity.showProgress(true);

        // Field values are copied into QueryData now, so edits made while the request is in flight
        // don't change what is sent.
        final QueryData queryData = new QueryData(null);
        queryData.setName(mEditTextName.getText().toString());
        queryData.setEmail(mEditTextEmail.getText().toString());
        queryData.setQuery(mEditTextMessage.getText().toString());

        StringRequest strReq = new StringRequest(Request.Method.POST, NetworkUtil.URL_POST_QUERY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The response can arrive after the user has left; calling getString or using the
                // activity on a detached fragment would throw, so the callback quits early.
                if ((getActivity() == null) || (mMainActivity == null) || isDetached() || !isAdded()) {
                    return;
                }

                Log.d(TAG, response.toString());

                // The message fragment gets its target (MAIN) and its text before the switch, so
                // both are in place when it is shown.
                FragmentMessage fragmentMessage = (FragmentMessage) mMainActivity.getFragment(EnumFragment.MESSAGE);
                fragmentMessage.setGotoFragment(EnumFragment.MAIN);
                fragmentMessage.setMessage(getString(R.string.thanks_for_Contacting));

                mMainActivity.showProgress(false);
                mMainActivity.switchForDrawerItems(EnumFragment.MESSAGE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                mMainActivity.setErrorMessage(mContext.getString(R.string.error));
                mMainActivity.showProgress(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return NetworkUtil.getNameValuepareForQuery(queryData);
            }
        };

        // Queued on the app-wide request queue with an empty tag.
        AppController.getInstance().addToRequestQueue(strReq, "");

    }
}
