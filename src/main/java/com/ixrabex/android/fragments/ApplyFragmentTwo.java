/*
 * Runs the second application page, where the user picks a query type, a state and an optional PIO
 * office address. Choosing a new query in the spinner stores its label in ApplyData and opens
 * QueryDescriptionActivity. onActivityResult then stores the returned description and list, or on
 * cancel returns the spinner to the last accepted choice. The stored query position acts as a
 * guard: restore and the cancel path set the spinner to it, and the select listener ignores it, so
 * neither reopens the activity. Next checks the description, the state and the address before
 * moving to page three, and back returns to page one.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.MainActivity;
import com.ixrabex.android.QueryDescriptionActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.States;
import com.ixrabex.android.util.Util;

public class ApplyFragmentTwo extends Fragment {
    
    private static final String ANALYTICS_STRING = "ApplyFragmentTwo:";
    private static final String TAG = "OI::" + ApplyFragmentTwo.class.getSimpleName();
    /**
     * Request code for QueryDescriptionActivity; onActivityResult handles only results that carry
     * this code.
     */
    public static final int CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY = 3000;

    private EditText mOfficeAddress;
    Spinner mSpinnerQuery;
    private Spinner mSpinnerStates;

    RadioGroup mRadioGroupGovt;
    RadioGroup mRadioGroupGovtAddress;
    private View mDescriptionHolder;
    private View mContentHolder;
    private TextView mDescription;
    
    private Button mButtonBack;
    private Button mButtonNext;
    /**
     * Shared form state set through setData; the listeners and validate read it directly, so it
     * must be set before the user uses the page.
     */
    private ApplyData mApplyData;
    private Context mContext;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike the other pages, this keeps the context that is passed in rather than the
        // application context.
        mContext = context;
    }
    
    public void setData(ApplyData data) { 
        mApplyData = data;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_apply_two, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(getView());
    }
    
    /**
     * Save the PIO address into the ApplyData if it is known.
     */
    private void saveData() {
        // Only the PIO address is copied here; the query, description and state are written into
        // ApplyData directly by the listeners and onActivityResult.
        if (mApplyData.isKnowPIOAddress()) {
            mApplyData.setPIOAddress(mOfficeAddress.getText().toString());
        }
    }

    /**
     * initialize
     *
     * @param view - the fragment's root view
     */
    private void init(View view) {
        mButtonBack = (Button)view.findViewById(R.id.button_back);
        mButtonNext = (Button)view.findViewById(R.id.button_next);
        mSpinnerQuery = (Spinner)view.findViewById(R.id.spinner_query);
        mSpinnerStates = (Spinner)view.findViewById(R.id.spinner_states);
        mDescription = (TextView)view.findViewById(R.id.description);
        mDescriptionHolder = view.findViewById(R.id.description_holder);
        mContentHolder = view.findViewById(R.id.content_holder);
        mOfficeAddress = (EditText)view.findViewById(R.id.office_address);
        
        //Listener
        mDescriptionHolder.setOnClickListener(mClickListener);
        mButtonBack.setOnClickListener(mClickListener);
        mButtonNext.setOnClickListener(mClickListener);

        // Clearing the listener first means a stale listener is not left in place while init
        // rebinds the spinners.
        mSpinnerQuery.setOnItemSelectedListener(null);
        mSpinnerQuery.setOnItemSelectedListener(mQuerySelectListener);
        mSpinnerStates.setOnItemSelectedListener(mStateChangeListener);
        restore();
    }

    /**
     * Restore data.
     *
     */
    private void restore() {
        
        if (mApplyData == null) {
            return;
        }
        // No description means no query has been accepted yet, so the description area stays as
        // laid out and the spinner keeps its default.
        if (TextUtils.isEmpty(mApplyData.getDescription())) {
            return;
        }
        mDescriptionHolder.setVisibility(View.VISIBLE);
        mContentHolder.setVisibility(View.VISIBLE);
        mDescription.setText(mApplyData.getDescription());
        
        //Set the selection with the query listener detached.
        mSpinnerQuery.setOnItemSelectedListener(null);
        mSpinnerQuery.setSelection(mApplyData.getQueryPosition());
        mSpinnerQuery.setOnItemSelectedListener(mQuerySelectListener);
    }
    
    /**
     * Launch the Query Activity for detailed info.
     *
     * @param showLastValues: true if it should show last values, false
     * otherwise.
     */
    private void launchQueryActivity(boolean showLastValues) {
        Intent intent = new Intent(getActivity(), QueryDescriptionActivity.class);
        // The query label serves as the screen title, and the previous list is passed along with
        // it.
        intent.putExtra("KEY_INTENT_TITLE", mApplyData.getQuery());
        intent.putExtra("KEY_INTENT_DATA_LIST", mApplyData.getQueryStrings());
        // true when the description area is tapped to edit the existing values; false when a newly
        // selected query opens the screen.
        intent.putExtra("KEY_INTENT_SHOW_LAST_VALUES", showLastValues);
        intent.putExtra("KEY_INTENT_QUERY", Util
                .getQueryForItem(getActivity()
                        .getApplicationContext(), mApplyData.getQuery()));
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with the request code above.
        startActivityForResult(intent, CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY);
    }
    
    /**
     * Validate the data.
     *
     * @return true if the data is valid
     */
    private boolean validate() {
        //Query is empty.
        if (TextUtils.isEmpty(mApplyData.getDescription())) {
            // An empty description means no query was accepted through QueryDescriptionActivity.
            Toast.makeText(getActivity(), R.string.field_select_query, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The state is needed only when the government choice equals the localized state string; a
        // null state comes from picking spinner position 0.
        if (mApplyData.getGovernment().equals(getString(R.string.state))) {
            if (mApplyData.getState() == null
                    || mApplyData.getState().equals(States.SELECT_STATE)) {
                Toast.makeText(getActivity(), R.string.field_select_state,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (mApplyData.isKnowPIOAddress()) {
            // The office address is checked only when the user said they know the PIO address,
            // which matches the condition in saveData.
            return Util.isAddress(getActivity(), mOfficeAddress);
        } else {
            return true;
        }
    }

    /**
     * OnClick listener for the description holder, back and next buttons.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is hidden before every click is handled, including the one that opens
            // QueryDescriptionActivity.
            hideKeyBoard();
            int id = view.getId();
            if (id == R.id.description_holder) {
                launchQueryActivity(true);
                Util.analyticsUIEvent(ANALYTICS_STRING  + "DescriptionClick");
            } else if(id == R.id.button_back) {
                Util.setApplyFragment(getActivity(), Page.PAGE_ONE);
                Util.analyticsUIEvent(ANALYTICS_STRING  + "BackClick");
            } else if (id == R.id.button_next) {
                if (validate()) {
                    // Saving only after validation means an address that fails the check is never
                    // written into ApplyData.
                    saveData();
                    Util.setApplyFragment(getActivity(), Page.PAGE_THREE);
                    Util.analyticsUIEvent(ANALYTICS_STRING  + "Submit(Valid)");
                } else {
                    Util.analyticsUIEvent(ANALYTICS_STRING  + "Submit(InValid)");
                }
            }
        }
    };
    
    RadioGroup.OnCheckedChangeListener mRadioCheckedChangeListner = 
            new RadioGroup.OnCheckedChangeListener() {  
        
        @Override
        public void onCheckedChanged(RadioGroup group, int mCurrentSelectedId) {
        }
    };
    
    AdapterView.OnItemSelectedListener mStateChangeListener = 
            new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is treated as the placeholder and clears the state, so validate rejects
            // it; any other position is mapped through States.getValue.
            if (position != 0) {
                mApplyData.setState(States.getValue(position));
            } else {
                mApplyData.setState(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    /**
     * Listener interface for Spinner.
     */
    AdapterView.OnItemSelectedListener mQuerySelectListener =  
            new AdapterView.OnItemSelectedListener() {
        
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Starting activity from selection.
            if (position != 0 && position != mApplyData.getQueryPosition() ) {
                
                mApplyData.setQuery(parent.getSelectedItem().toString());
                launchQueryActivity(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the office address error when the changed text matches that field by hash
            // code.
            if (mOfficeAddress.getText().hashCode() == s.hashCode()) {
                mOfficeAddress.setError(null);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, " requestCode : " + requestCode + " resultCode " + resultCode);
        
        if (requestCode == CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY) {
            // The spinner's current position is recorded as accepted, so the select listener will
            // not reopen the screen for it, and the shared data is also pushed to MainActivity
            // when that is the host.
            if (resultCode == Activity.RESULT_OK) {
                //Data ArrayList.
                mApplyData.setQueryStrings(data.getStringArrayListExtra(
                        "KEY_INTENT_DATA_LIST"));
                mApplyData.setDescription(data.getStringExtra(
                        "KEY_INTENT_DESCRIPTION"));
                mApplyData.setQueryPosition(mSpinnerQuery.getSelectedItemPosition());
                mDescriptionHolder.setVisibility(View.VISIBLE);
                mContentHolder.setVisibility(View.VISIBLE);
                mDescription.setText(mApplyData.getDescription());
                if (getActivity() != null && getActivity() instanceof MainActivity ) {
                    ((MainActivity)getActivity()).setApplyData(mApplyData);
                }
            } 
            if (resultCode == Activity.RESULT_CANCELED) {
                // Example: if 2 was accepted and the user picked 4 and then cancelled, the spinner
                // returns to 2 and the earlier description is shown again.
                if (mApplyData.getQueryPosition() != 0) {
                    mSpinnerQuery.setSelection(mApplyData.getQueryPosition());
                    mDescriptionHolder.setVisibility(View.VISIBLE);
                    mContentHolder.setVisibility(View.VISIBLE);
                    mDescription.setText(mApplyData.getDescription());
                }
                // This runs even when the stored position is 0, which puts the spinner back on the
                // placeholder and sets the query to the placeholder's label.
                mSpinnerQuery.setSelection(mApplyData.getQueryPosition());
                mApplyData.setQuery(mSpinnerQuery.getSelectedItem().toString());
            }
        }
    }
    
    /**
     * Method used for hiding the keyboard 
     * hides the keyboard 
     */
    private void hideKeyBoard() {
        // Needs the fragment to be attached and to have a view; it is called only from the click
        // listener, while the page is on screen.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    
    /**
     * Stores a fixed marker entry in the state bundle before saving it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        final String KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
        // The fixed entry is put in before the superclass writes its own state into the same
        // bundle.
        outState.putString(KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }
}
