/*
 * Shows a price breakdown of shipping, processing, legal and total fees that changes with the
 * state chosen in a spinner, plus an apply button that asks MainActivity to switch to the APPLY
 * item. Position 0 and any state not listed show the Constants defaults. The five listed states
 * set the processing and shipping fields, and loadPrice then displays them with the default legal
 * fee and their sum. Views are bound in onActivityCreated before the listener is attached.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.Constants;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.util.States;
import com.ixrabex.android.util.Util;

public class PricingFragment extends Fragment {

	private Button mButtonApply;
    private Context mContext;

    private Spinner mSpinnerState;

	private TextView mTextViewProcessingFee;
	private TextView mTextViewShippingFee;
	private TextView mTextViewLegalFee;
	private TextView mTextViewTotal;

	/**
	 * Both fee fields are set by every listed-state branch before loadPrice reads them.
	 */
	private int mShippingFees = 50;
	private int mProcessingFees = 49;

    public PricingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is what Util.setPrice receives for formatting.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pricing, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mButtonApply = (Button) getView().findViewById(R.id.button_apply);
        mButtonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchForDrawerItems(EnumFragment.APPLY);
            }
        });

        mSpinnerState = (Spinner) getView().findViewById(R.id.spinner_states);

	    mTextViewProcessingFee = (TextView) getView().findViewById(R.id.text_view_processing_price);
	    mTextViewShippingFee = (TextView) getView().findViewById(R.id.text_view_shipping_price);
	    mTextViewLegalFee = (TextView) getView().findViewById(R.id.text_view_legal_charges_price);
	    mTextViewTotal = (TextView) getView().findViewById(R.id.textview_total);

	    // A Spinner reports its initial selection once laid out, which fills in the prices on
	    // first display.
	    mSpinnerState.setOnItemSelectedListener(mStateSelectListner);
    }

    AdapterView.OnItemSelectedListener mStateSelectListner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is treated as no state chosen.
            if(position == 0){
                loadDefault();
            } else {
	            // The raw spinner position goes straight to States.getValue, so the spinner's
	            // entry order must match what that lookup expects.
	            States state = States.getValue(position);
	            switch(state){
		            case GUJARAT:
			            // For example, GUJARAT shows 59 processing and 50 shipping, with a total
			            // of 109 plus Constants.DEFAULT_LEGAL_FEE.
			            mProcessingFees = 59;
			            mShippingFees = 50;
			            loadPrice();
			            break;
		            case HARYANA:
			            mProcessingFees = 89;
			            mShippingFees = 50 ;
			            loadPrice();
			            break;
		            case SIKKIM:
			            mProcessingFees = 139;
			            mShippingFees = 50 ;
			            loadPrice();
			            break;
		            case ARUNACHAL_PRADESH :
			            mProcessingFees = 89;
			            mShippingFees = 50 ;
			            loadPrice();
			            break;
		            case CHANDHIGARH:
			            mProcessingFees = 89;
			            mShippingFees = 50 ;
			            loadPrice();
			            break;
		            default:
			            // States without their own case fall back to the default prices.
			            loadDefault();
	            }

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void loadDefault(){
	    Util.setPrice(mContext, mTextViewShippingFee,Constants.DEFAULT_SHIPPING_FEE);
	    Util.setPrice(mContext, mTextViewProcessingFee, Constants.DEFAULT_PROCESSING_FEE);
	    Util.setPrice(mContext, mTextViewLegalFee, Constants.DEFAULT_LEGAL_FEE);
	    // This total is the literal 249, not a sum of the three constants above.
	    Util.setPrice(mContext, mTextViewTotal, 249);
    }
    private void loadPrice(){

	    Util.setPrice(mContext, mTextViewShippingFee, mShippingFees);
	    Util.setPrice(mContext, mTextViewProcessingFee, mProcessingFees);
	    Util.setPrice(mContext, mTextViewLegalFee, Constants.DEFAULT_LEGAL_FEE);
	    // The total is recomputed from the current fields, so it always matches the three fee
	    // lines shown.
	    Util.setPrice(mContext,mTextViewTotal,mShippingFees+mProcessingFees+Constants.DEFAULT_LEGAL_FEE);
    }

}
