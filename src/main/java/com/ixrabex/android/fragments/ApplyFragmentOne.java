/*
 * Runs the first page of a multi-step application form, where the user enters name, email, mobile,
 * address and pincode. The view is inflated and bound in onCreateView, then onActivityCreated
 * fills the fields from stored preferences and clears the name and email for guest logins. One
 * shared text watcher clears a field's error as the user edits it. When next is pressed, validate
 * checks every field, then saveData copies the values into the shared ApplyData and the
 * preferences before the activity moves to page two.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.util.Util;

public class ApplyFragmentOne extends Fragment {
    
    private static final String ANALYTICS_STRING = "ApplyFragmentOne:";
    private static final String TAG = "OI::" + ApplyFragmentOne.class.getSimpleName();
    Button mButtonBack;
    Button mButtonNext;
    EditText mFirstName;
    EditText mLastName;
    EditText mEmail;
    EditText mMobile;
    EditText mAddress;
    EditText mPincode;

    /**
     * Shared form state handed in by setData and also used by the other pages; while it is null,
     * saveData and restoreData return without doing anything.
     */
    private ApplyData mApplyData;
    /**
     * Set in onAttach, so it is ready before onActivityCreated and saveData read or write
     * preferences with it.
     */
    private Context mContext;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefills from the same preference keys that saveData writes, so values from an earlier
        // pass through this page reappear; each setText also runs mTextWatcher, which clears that
        // field's error.
        mFirstName.setText(Util.getStringFromPref(mContext, "fname"));
        mLastName.setText(Util.getStringFromPref(mContext, "lname"));
        mEmail.setText(Util.getStringFromPref(mContext, "email"));
        mMobile.setText(Util.getStringFromPref(mContext, "phone"));
        mAddress.setText(Util.getStringFromPref(mContext, "address"));
        mPincode.setText(Util.getStringFromPref(mContext, "pincode"));
        
        // For guest sessions only the first name, last name and email are blanked after
        // prefilling; mobile, address and pincode keep their stored values.
        if(Util.isGuestLogin()) {
            mFirstName.setText("");
            mLastName.setText("");
            mEmail.setText("");
        }
    }

    public void setData(ApplyData data) { 
        mApplyData = data;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        // Inflated with a null parent, so the container passed in is not used as the root's
        // parent.
        View view = inflater.inflate(R.layout.fragment_apply_one, null);
        // Binding happens here, before onActivityCreated, so the EditText fields are set when the
        // prefill runs.
        init(view);
        return view;
    }
    
    /**
     * initialize
     *
     * @param view - the fragment's root view
     */
    private void init(View view) {
        mButtonBack = (Button)view.findViewById(R.id.button_back);
        mButtonNext = (Button)view.findViewById(R.id.button_next);
        // Back is hidden on this first page, and only the next button gets the click listener.
        mButtonBack.setVisibility(View.GONE);
        mButtonNext.setOnClickListener(mClickListener);

        mFirstName = (EditText)view.findViewById(R.id.text_first_name);
        mLastName = (EditText)view.findViewById(R.id.text_last_name);
        mEmail = (EditText)view.findViewById(R.id.text_email);
        mMobile = (EditText)view.findViewById(R.id.text_mobile);
        mAddress = (EditText)view.findViewById(R.id.text_address);
        mPincode = (EditText)view.findViewById(R.id.text_pincode);

        mFirstName.addTextChangedListener(mTextWatcher);
        mLastName.addTextChangedListener(mTextWatcher);
        mEmail.addTextChangedListener(mTextWatcher);
        mMobile.addTextChangedListener(mTextWatcher);
        mAddress.addTextChangedListener(mTextWatcher);
        mPincode.addTextChangedListener(mTextWatcher);
    }
    
    /**
     * One watcher is shared by all six fields; onTextChanged gets the changed text as s, and each
     * field whose text has the same hash code as s has its error cleared.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mFirstName.getText().hashCode() == s.hashCode()) {
                mFirstName.setError(null);
            } 
            if (mLastName.getText().hashCode() == s.hashCode()) {
                mLastName.setError(null);
            } 
            if (mEmail.getText().hashCode() == s.hashCode()) {
                mEmail.setError(null);
            } 
            if (mMobile.getText().hashCode() == s.hashCode()) {
                mMobile.setError(null);
            } 
            if (mAddress.getText().hashCode() == s.hashCode()) {
                mAddress.setError(null);
            } 
            if (mPincode.getText().hashCode() == s.hashCode()) {
                mPincode.setError(null);
            } 
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    
    /**
     * Save the entered data into the ApplyData and the preferences.
     */
    private void saveData() {
        // Without ApplyData nothing is stored, not even the preferences, although the next step
        // still runs in the click handler.
        if (mApplyData == null) {
            return;
        }
        mApplyData.setFirstName(mFirstName.getText().toString());
        mApplyData.setLastName(mLastName.getText().toString());
        mApplyData.setEmail(mEmail.getText().toString());
        mApplyData.setMobile(mMobile.getText().toString());
        mApplyData.setAddress(mAddress.getText().toString());
        mApplyData.setPincode(mPincode.getText().toString());
        
        
        // These keys must stay the same as the ones read in onActivityCreated, or the prefill
        // would come back empty.
        Util.putStringToPref(mContext, "fname", mFirstName.getText().toString());
        Util.putStringToPref(mContext, "lname", mLastName.getText().toString());
        Util.putStringToPref(mContext, "email", mEmail.getText().toString());
        Util.putStringToPref(mContext, "phone", mMobile.getText().toString());
        Util.putStringToPref(mContext, "address", mAddress.getText().toString());
        Util.putStringToPref(mContext, "pincode", mPincode.getText().toString());
    }

    /**
     * Restore the data from the ApplyData.
     */
    private void restoreData() {
        if (mApplyData == null) {
            return;
        }
        mFirstName.setText(mApplyData.getFirstName());
        mLastName.setText(mApplyData.getLastName());
        mEmail.setText(mApplyData.getEmail());
        mMobile.setText(mApplyData.getMobile());
        mAddress.setText(mApplyData.getAddress());
        mPincode.setText(mApplyData.getPincode());
    }
    
    /**
     * Validate the data.
     *
     * @return true if all fields are valid
     */
    private boolean validate() {
        // The checks use &&, so they run in order and stop at the first field that fails; for
        // example, a bad email means the mobile, address and pincode checks are not run.
        return Util.isFilled(getActivity().getApplicationContext(), mFirstName)
                && Util.isFilled(getActivity().getApplicationContext(), mLastName)
                && Util.isEmail(getActivity().getApplicationContext(), mEmail)
                && Util.isPhone(getActivity().getApplicationContext(), mMobile)
                && Util.isAddress(getActivity().getApplicationContext(), mAddress)
                && Util.isPincode(getActivity().getApplicationContext(), mPincode);
    }

    /**
     * OnClick listener for the next button.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the next button is handled here, because back has no listener on this page.
            if (id == R.id.button_next) {
                if (validate()) {
                    // Saving comes before the page switch, so page two already sees the entered
                    // values in ApplyData.
                    saveData();
                    Util.setApplyFragment(getActivity(), Page.PAGE_TWO);
                    Util.analyticsUIEvent(ANALYTICS_STRING  + "Submit(Valid)");
                } else {
                    // Failed submits only log the event; the fragment stays on this page.
                    Util.analyticsUIEvent(ANALYTICS_STRING + "Submit(InValid)");
                }
            }
        }
    };

}
