/*
 * Offers seven tappable rows of social request types and turns a tap into one EnumRTIType value
 * passed to the listener set through setCallbackRTITypeListener. onCreateView inflates the layout,
 * finds each row and attaches one shared click listener. The rows are held only as locals. Taps
 * made while no listener is set are dropped.
 */
package com.ixrabex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.R;
import com.ixrabex.android.callback.CallbackRTITypeListener;
import com.ixrabex.android.data.EnumRTIType;

public class FragmentChooseSocialRTI extends Fragment {

    /**
     * Receiver of the chosen type. It stays null until the host sets it, and while null the click
     * handler returns at once.
     */
    private CallbackRTITypeListener mCallbackRTITypeListener;

    /**
     * One listener for all seven rows. It dispatches on view id, and an id outside the cases does
     * nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCallbackRTITypeListener == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.mp_fund:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.MP_FUND);
                    break;

                case R.id.mla_fund:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.MLA_FUND);
                    break;

                case R.id.gram_panchayat:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.GRAM_PANCHAYAT);
                    break;

                case R.id.fund_utiliztion:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.FUND_UTILIZATION);
                    break;

                case R.id.tender_details:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.TENDER_DETAILS);
                    break;

                case R.id.road_work:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.ROAD_WORK);
                    break;

                // The personal fragment reports the same OTHER_RTI value for this id.
                case R.id.other_rti:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.OTHER_RTI);
                    break;
            }

        }
    };

    /**
     * The listener is read at tap time, so setting it after onCreateView still takes effect, and
     * null turns taps off.
     */
    public void setCallbackRTITypeListener(CallbackRTITypeListener callbackRTITypeListener) {
        this.mCallbackRTITypeListener = callbackRTITypeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_social_rti, container, false);

        // The rows are kept only as locals, since after the listener is attached nothing else
        // touches them. Each id must exist in fragment_social_rti as a LinearLayout.
        LinearLayout linearLayoutMPFund = (LinearLayout) view.findViewById(R.id.mp_fund);
        LinearLayout linearLayoutMLAFund = (LinearLayout) view.findViewById(R.id.mla_fund);
        LinearLayout linearLayoutGramPanchayat = (LinearLayout) view.findViewById(R.id.gram_panchayat);
        LinearLayout linearLayoutFundUtilization = (LinearLayout) view.findViewById(R.id.fund_utiliztion);
        LinearLayout linearLayoutTenderDetails = (LinearLayout) view.findViewById(R.id.tender_details);
        LinearLayout linearLayoutRoadWork = (LinearLayout) view.findViewById(R.id.road_work);
        LinearLayout linearLayoutOtherRTI = (LinearLayout) view.findViewById(R.id.other_rti);

        linearLayoutMPFund.setOnClickListener(mOnClickListener);
        linearLayoutMLAFund.setOnClickListener(mOnClickListener);
        linearLayoutGramPanchayat.setOnClickListener(mOnClickListener);
        linearLayoutFundUtilization.setOnClickListener(mOnClickListener);
        linearLayoutTenderDetails.setOnClickListener(mOnClickListener);
        linearLayoutRoadWork.setOnClickListener(mOnClickListener);
        linearLayoutOtherRTI.setOnClickListener(mOnClickListener);

        return view;
    }
}
