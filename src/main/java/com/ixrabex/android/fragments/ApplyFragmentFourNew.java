/*
 * Shows the fee summary for a filed application and lets the user pick email or phone consultation
 * before paying. Choosing an option, through its radio button or its card, runs
 * togglePaymentMethodSelected, which rewrites the price lines and stores the total in
 * mPaybleAmount. The application arrives through setData, before or after the views are bound, and
 * loadData fills the screen only once both are present. getNameValuepareForChecksum turns the
 * application and chosen amount into a parameter map with a fresh order id. Progress and error
 * calls reach the host only when it is an ActivityPayment.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixrabex.android.ActivityMorePricingInfo;
import com.ixrabex.android.ActivityPayment;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApplyFragmentFourNew extends Fragment {

    private static final String TAG = "OI:ApplyFragmentFour";
    private static final String ANALYTICS_STRING = "ApplyFragmentFour:";

    /**
     * Set in onAttach only when the host is a MainActivity.
     */
    private MainActivity mMainActivity;
    /**
     * Non-null only under an ActivityPayment host; each forwarding helper below checks it before
     * use.
     */
    private ActivityPayment mActivityPayment;
    /**
     * Supplied by setData; until then loadData does nothing and getNameValuepareForChecksum throws
     * NullPointerException.
     */
    private ApplyData mApplyData;
    private Context mContext;
    private String mChecksumhash;
    /**
     * Rebuilt on every getNameValuepareForChecksum call, so each call yields a new order id.
     */
    private String mOrderID;

    private RadioButton radioButtonEmailConsultation;
    private RadioButton radioButtonPhoneConsultation;
    private TextView textRtiAppNo;

    private TextView textConsultationByEmail;
    private TextView textConsultationByPhone;
    private TextView textEmailConsultationPrice;
    private TextView textPhonePriceConsultation;
    private TextView textShipping;
    private TextView textShippingPrice;
    private TextView textProcessing;
    private TextView textProcessingPrice;
    private TextView textDrafting;
    private TextView textDraftingPrice;
    private TextView textPhoneFromRTI;
    private TextView textPhoneFromRTIPrice;

    private TableRow tableRowPhoneFromRti;
    private Button buttonPayNow;
    private TextView textPayableAmount;
    private View morePricingInfo;
    private CardView cardEmailConsultation;
    private CardView cardPhoneConsultation;


    /**
     * Holds 299 or 499 for the chosen option; stays 0 until initViews has run
     * togglePaymentMethodSelected.
     */
    private float mPaybleAmount;

    /**
     * Radio and card ids share a branch, so tapping either selects the same option; both buttons
     * are set explicitly so exactly one stays checked before the prices are redrawn.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_pay_now:
                    // Pay now only records an analytics event here; no payment is started from
                    // this listener.
                    Util.trackEvent("TRACK_RTI", "CLICK", "PayNow");
                    break;
                case R.id.text_more_pricing_info:
                    launchMorePricingInfo();
                    break;

                case R.id.radio_email_consultation:
                case R.id.card_email_consultation:
                    radioButtonEmailConsultation.setChecked(true);
                    radioButtonPhoneConsultation.setChecked(false);
                    togglePaymentMethodSelected();
                    break;
                case R.id.radio_phone_consultation:
                case R.id.card_phone_consultation:
                    radioButtonEmailConsultation.setChecked(false);
                    radioButtonPhoneConsultation.setChecked(true);
                    togglePaymentMethodSelected();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_four_new, container, false);
    }

    /**
     * Records whichever host types apply and keeps the application context, which outlives the
     * Activity.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        if (context instanceof ActivityPayment) {
            mActivityPayment = (ActivityPayment) context;
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Can be called before the views exist; loadData then returns early and initViews calls it
     * again once they are bound.
     */
    public void setData(ApplyData data) {
        mApplyData = data;
        loadData();
    }

    /**
     * getView() is non-null here because onCreateView has already returned the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews(getView());
    }

    private void initViews(View view) {
        radioButtonEmailConsultation = view.findViewById(R.id.radio_email_consultation);
        radioButtonPhoneConsultation = view.findViewById(R.id.radio_phone_consultation);

        textRtiAppNo = view.findViewById(R.id.text_rti_app_no);
        textConsultationByEmail = view.findViewById(R.id.text_consultation_by_email);
        textConsultationByPhone = view.findViewById(R.id.text_consultation_by_phone);
        textEmailConsultationPrice = view.findViewById(R.id.text_consultation_by_email_price);
        textPhonePriceConsultation = view.findViewById(R.id.text_consultation_by_phone_price);
        textShipping = view.findViewById(R.id.text_shipping_fee);
        textProcessing = view.findViewById(R.id.text_processing_fee);
        textDrafting = view.findViewById(R.id.text_drafting_fee);
        textPhoneFromRTI = view.findViewById(R.id.text_phone_from_rti_fee);
        textShippingPrice = view.findViewById(R.id.text_shipping_price);
        textProcessingPrice = view.findViewById(R.id.text_processing_price);
        textDraftingPrice = view.findViewById(R.id.text_drafting_price);
        textPhoneFromRTIPrice = view.findViewById(R.id.text_phone_from_rti_price);

        tableRowPhoneFromRti = view.findViewById(R.id.table_row_4);
        buttonPayNow = view.findViewById(R.id.button_pay_now);
        textPayableAmount = view.findViewById(R.id.text_payable_amount);
        morePricingInfo = view.findViewById(R.id.text_more_pricing_info);

        cardEmailConsultation = view.findViewById(R.id.card_email_consultation);
        cardPhoneConsultation = view.findViewById(R.id.card_phone_consultation);

        radioButtonEmailConsultation.setOnClickListener(mOnClickListener);
        radioButtonPhoneConsultation.setOnClickListener(mOnClickListener);
        cardEmailConsultation.setOnClickListener(mOnClickListener);
        cardPhoneConsultation.setOnClickListener(mOnClickListener);

        buttonPayNow.setOnClickListener(mOnClickListener);
        morePricingInfo.setOnClickListener(mOnClickListener);

        // Email is the default; togglePaymentMethodSelected must run after this so the price lines
        // match the selection.
        radioButtonEmailConsultation.setChecked(true);
        radioButtonPhoneConsultation.setChecked(false);

        togglePaymentMethodSelected();
        // Picks up data that setData delivered before the views were bound.
        loadData();
    }

    private void loadData() {
        // Needs the data, bound views and an attached fragment, since getString throws when the
        // fragment is not added.
        if (mApplyData == null || textRtiAppNo == null || !isAdded()) {
            return;
        }
        if (mApplyData != null) {
            textRtiAppNo.setText(getString(R.string.rti_app_no) + " " + mApplyData.getAppNo());
        }
    }


    private void launchMorePricingInfo() {
        Intent intent = new Intent(getActivity(), ActivityMorePricingInfo.class);
        startActivity(intent);
    }

    /**
     * Each option colours its own consultation labels with the primary colour and the other in
     * black, then writes fixed prices. The total equals the lines shown: email 49 + 150 + 100 =
     * 299 with the phone-from-RTI row hidden, phone 49 + 150 + 100 + 200 = 499 with that row
     * shown. If neither button is checked nothing changes.
     */
    private void togglePaymentMethodSelected() {
        String rsSymbol = getString(R.string.Rs_symbol);
        if (radioButtonEmailConsultation.isChecked()) {
            textConsultationByEmail.setTextColor(getResources().getColor(R.color.colorPrimary));
            textEmailConsultationPrice.setTextColor(getResources().getColor(R.color.colorPrimary));

            textConsultationByPhone.setTextColor(getResources().getColor(R.color.black));
            textPhonePriceConsultation.setTextColor(getResources().getColor(R.color.black));

            textEmailConsultationPrice.setText(rsSymbol + " 299");
            textShippingPrice.setText(rsSymbol + " 49");
            textProcessingPrice.setText(rsSymbol + " 150");
            textDraftingPrice.setText(rsSymbol + " 100");
            tableRowPhoneFromRti.setVisibility(View.GONE);

            textPayableAmount.setText(rsSymbol + " 299");
            mPaybleAmount = 299;
        } else if (radioButtonPhoneConsultation.isChecked()) {
            textConsultationByPhone.setTextColor(getResources().getColor(R.color.colorPrimary));
            textPhonePriceConsultation.setTextColor(getResources().getColor(R.color.colorPrimary));

            textConsultationByEmail.setTextColor(getResources().getColor(R.color.black));
            textEmailConsultationPrice.setTextColor(getResources().getColor(R.color.black));

            textPhonePriceConsultation.setText(rsSymbol + " 499");
            textShippingPrice.setText(rsSymbol + " 49");
            textProcessingPrice.setText(rsSymbol + " 150");
            textDraftingPrice.setText(rsSymbol + " 100");
            tableRowPhoneFromRti.setVisibility(View.VISIBLE);
            textPhoneFromRTIPrice.setText(rsSymbol + " 200");
            textPayableAmount.setText(rsSymbol + " 499");
            mPaybleAmount = 499;
        }


    }

    /**
     * Needs setData first. The order id joins the app number and the current epoch milliseconds,
     * so app "A1" at 12345 ms gives "A1_12345", and calls in different milliseconds give different
     * ids. The email fills both cust_id and email.
     */
    public Map<String, String> getNameValuepareForChecksum() {

        Date dateNow = new Date();
        mOrderID = mApplyData.getAppNo() + "_" + dateNow.getTime();

        String customerID = mApplyData.getEmail();
        // String.valueOf on the float keeps a decimal point, so 299 becomes "299.0".
        String transactionAmount = String.valueOf(mPaybleAmount);
        String coustomerEmail = mApplyData.getEmail();
        String customerPhNo = mApplyData.getMobile();

        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("order_id", mOrderID);
        paramMap.put("cust_id", customerID);
        paramMap.put("Txn_ammount", transactionAmount);
        paramMap.put("email", coustomerEmail);
        paramMap.put("mobile", customerPhNo);

        return paramMap;
    }

    /**
     * Show progress bar
     *
     * @param show show if true else hide
     */
    private void showProgress(boolean show) {
        // Forwards only when hosted by ActivityPayment; under any other host the call does
        // nothing.
        if (mActivityPayment != null) {
            mActivityPayment.showProgress(show);
        } else if (mActivityPayment != null) {
            mActivityPayment.showProgress(show);
        }
    }

    /**
     * Same forwarding rule: with no ActivityPayment host the message is dropped.
     */
    private void setErrorMessage(String message) {
        if (mActivityPayment != null) {
            mActivityPayment.setErrorMessage(message);
        } else if (mActivityPayment != null) {
            mActivityPayment.setErrorMessage(message);
        }
    }

    /**
     * textID is a string resource id, passed to the host's int overload.
     */
    private void setErrorMessage(int textID) {
        if (mActivityPayment != null) {
            mActivityPayment.setErrorMessage(textID);
        } else if (mActivityPayment != null) {
            mActivityPayment.setErrorMessage(textID);
        }
    }

    /**
     * Toggles the host's error display; nothing happens without an ActivityPayment host.
     */
    private void showErrorMessage(boolean show) {
        if (mActivityPayment != null) {
            mActivityPayment.showErrorMessage(show);
        } else if (mActivityPayment != null) {
            mActivityPayment.showErrorMessage(show);
        }
    }
}
