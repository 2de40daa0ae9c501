/*
 * Fills a pricing card for either an email or a phone consultation, chosen by the
 * KEY_CONSULTATION_TYPE argument. Once the activity is created, the argument is read, the views
 * are found, and loadViews sets the illustration and price texts for that type. A link on the card
 * opens ActivityMorePricingInfo.
 */
package com.ixrabex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.ActivityMorePricingInfo;
import com.ixrabex.android.R;

public class FragmentPricingCard extends Fragment {

    /**
     * Accepted values for the KEY_CONSULTATION_TYPE argument; loadViews matches on exactly these
     * strings.
     */
    public static final String VALUE_CONSULTATION_TYPE_PHONE = "consultation_phone";
    public static final String VALUE_CONSULTATION_TYPE_EMAIL = "consultation_email";

    public static final String TAG = "ORti:frfmntprcrd";

    public static final String KEY_CONSULTATION_TYPE = "consultation_type";

    private View morePricingInfo;
    private TextView textConsultationPrice;
    //shipping fee
    private TextView textShipping;
    private TextView textShippingPrice;
    //processing fee
    private TextView textProcessing;
    private TextView textProcessingPrice;
    //drafting fee
    private TextView textDrafting;
    private TextView textDraftingPrice;

    private TextView textPhoneFromRTI;
    private TextView textPhoneFromRTIPrice;
    private TableRow tableRowPhoneFromRti;

    private ImageView imageConsultationIllustration;

    /**
     * Read from the arguments; stays null when the argument or the key is absent.
     */
    private String mConsultationType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pricing_card, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments()!=null)
            mConsultationType = getArguments().getString(KEY_CONSULTATION_TYPE);

        // Without a type no view is looked up, so the card keeps its layout defaults and the
        // pricing link does nothing.
        if(mConsultationType!=null)
            initViews(getView());
    }

    private void initViews(View view) {
        textConsultationPrice = (TextView) view.findViewById(R.id.text_consultation_price);

        textShipping = (TextView) view.findViewById(R.id.text_shipping_fee);
        textProcessing = (TextView) view.findViewById(R.id.text_processing_fee);
        textDrafting = (TextView) view.findViewById(R.id.text_drafting_fee);
        textPhoneFromRTI = (TextView) view.findViewById(R.id.text_phone_from_rti_fee);

        textShippingPrice = (TextView) view.findViewById(R.id.text_shipping_price);
        textProcessingPrice = (TextView) view.findViewById(R.id.text_processing_price);
        textDraftingPrice = (TextView) view.findViewById(R.id.text_drafting_price);
        textPhoneFromRTIPrice = (TextView) view.findViewById(R.id.text_phone_from_rti_price);

        tableRowPhoneFromRti = (TableRow) view.findViewById(R.id.table_row_4);

        morePricingInfo = view.findViewById(R.id.text_more_pricing_info);

        imageConsultationIllustration = (ImageView) view.findViewById(R.id.image_consultation_illustration);
        morePricingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityMorePricingInfo.class);
                startActivity(intent);
            }
        });

        // Runs after all views are found, since loadViews writes to them.
        loadViews();
    }

    private void loadViews() {
        // Each price is the currency symbol, a space and the amount, for example the symbol
        // followed by " 299".
        String symbols = getString(R.string.Rs_symbol);

        // Never null here, because initViews only runs with a type set. A non-null value that
        // matches neither case sets nothing.
        switch (mConsultationType){
            case VALUE_CONSULTATION_TYPE_EMAIL:
                // The email card hides the phone-from-RTI row, though its price text is still set.
                tableRowPhoneFromRti.setVisibility(View.GONE);
                imageConsultationIllustration.setImageResource(R.drawable.email_consultation_illustration);

                textConsultationPrice.setText(symbols + " 299");
                textShippingPrice.setText(symbols + " 49");
                textProcessingPrice.setText(symbols + " 150");
                textDraftingPrice.setText(symbols + " 100");
                textPhoneFromRTIPrice.setText(symbols + " 200");
                break;

            case VALUE_CONSULTATION_TYPE_PHONE:
                // Only the phone card shows that row. Apart from the consultation price, 499
                // against 299, both cards set the same amounts.
                tableRowPhoneFromRti.setVisibility(View.VISIBLE);
                imageConsultationIllustration.setImageResource(R.drawable.phone_consultation_illustration);
                textConsultationPrice.setText(symbols + " 499");
                textShippingPrice.setText(symbols + " 49");
                textProcessingPrice.setText(symbols + " 150");
                textDraftingPrice.setText(symbols + " 100");
                textPhoneFromRTIPrice.setText(symbols + " 200");
                break;

        }
    }
}
