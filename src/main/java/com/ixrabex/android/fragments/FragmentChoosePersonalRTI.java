/*
 * Offers nine tappable rows of personal request types. A tap maps the row's view id to one
 * EnumRTIType value and hands it to the listener set through setCallbackRTITypeListener.
 * onCreateView inflates the layout and initView binds every row to one shared click listener. The
 * listener is read at tap time, so it can be set before or after the views exist, and taps made
 * while it is null are dropped.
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

public class FragmentChoosePersonalRTI extends Fragment {

    /**
     * Receiver of the chosen type. It stays null until the host sets it, and while null every tap
     * is ignored.
     */
    private CallbackRTITypeListener mCallbackRTITypeListener;
    /**
     * Row layouts bound in initView, one per request type, all sharing mOnClickListener.
     */
    LinearLayout passport_delay, incometax_refund, answer_copy, marksheet_verification, fir_status, occupancy_certificate
            , epf_status, pension_status, other_rti;

    /**
     * Shared by all nine rows, so the view id alone decides the type. An id with no matching case
     * does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View mView) {
            if (mCallbackRTITypeListener == null) {
                return;
            }

            switch (mView.getId()) {
                case R.id.passport_delay:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.PASSPORT_DELAY);
                    break;

                case R.id.incometax_refund:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.INCOME_TAX);
                    break;

                case R.id.answer_copy:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.ANSWER_COPY);
                    break;

                case R.id.marksheet_verification:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.MARKSHEET_VERIFICATION);
                    break;

                case R.id.fir_status:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.FIR_STATUS);
                    break;

                case R.id.occupancy_certificate:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.OCCUPANCY_CERTIFICATE);
                    break;

                case R.id.epf_status:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.EPF_STATUS);
                    break;

                case R.id.pension_status:
                    // The pension row reports PERNSION_APPLICATION, the constant name as it
                    // appears in EnumRTIType.
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.PERNSION_APPLICATION);
                    break;

                // The social fragment also maps R.id.other_rti to OTHER_RTI, so the listener gets
                // the same value from either screen.
                case R.id.other_rti:
                    mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.OTHER_RTI);
                    break;
            }

        }
    };

    /**
     * Replaces any earlier listener, and passing null turns taps off.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personal_rti, container, false);
        initView(view);
        return view;
    }

    /**
     * The layout must hold all nine ids as LinearLayouts, since each result is cast and then given
     * the listener.
     */
    private void initView(View view) {
        passport_delay = (LinearLayout) view.findViewById(R.id.passport_delay);
        incometax_refund = (LinearLayout) view.findViewById(R.id.incometax_refund);
        answer_copy = (LinearLayout) view.findViewById(R.id.answer_copy);
        marksheet_verification = (LinearLayout) view.findViewById(R.id.marksheet_verification);
        fir_status = (LinearLayout) view.findViewById(R.id.fir_status);
        occupancy_certificate = (LinearLayout) view.findViewById(R.id.occupancy_certificate);
        epf_status = (LinearLayout) view.findViewById(R.id.epf_status);
        pension_status = (LinearLayout) view.findViewById(R.id.pension_status);
        other_rti = (LinearLayout) view.findViewById(R.id.other_rti);
        passport_delay.setOnClickListener(mOnClickListener);
        incometax_refund.setOnClickListener(mOnClickListener);
        answer_copy.setOnClickListener(mOnClickListener);
        marksheet_verification.setOnClickListener(mOnClickListener);
        fir_status.setOnClickListener(mOnClickListener);
        occupancy_certificate.setOnClickListener(mOnClickListener);
        epf_status.setOnClickListener(mOnClickListener);
        pension_status.setOnClickListener(mOnClickListener);
        other_rti.setOnClickListener(mOnClickListener);
    }
}
