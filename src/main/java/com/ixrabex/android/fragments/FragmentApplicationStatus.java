/*
 * Shows the progress of one TrackData record. It fills six date texts and six status images loaded
 * over the network, and shows or hides the appeal section, the tracking number and the signature
 * button. It also wires two floating buttons that open other activities with the record. The
 * record and the views can arrive in either order: setTrackData stores the record, and
 * onActivityCreated binds the views, and both then call loadData. loadData does nothing until both
 * are present, so whichever call comes last draws the screen.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixrabex.android.ActivityGetAttachment;
import com.ixrabex.android.ActivityGetSignature;
import com.ixrabex.android.AppController;
import com.ixrabex.android.R;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.NetworkUtil;

/**
 * The host must hand in the record through setTrackData, since the fragment reads no arguments or
 * saved state.
 */
public class FragmentApplicationStatus extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = "OI:FragmentApplicationDetails";

    /**
     * Date text and status image for each of the three main application steps.
     */
    private TextView mTextViewAppRegDate;
    private TextView mTextViewAppFiledByRTIDate;
    private TextView mTextViewReplyFromGovDate;
    private NetworkImageView mNetworkImageViewAppRegStatus;
    private NetworkImageView mNetworkImageViewAppFiledStatus;
    private NetworkImageView mNetworkImageViewAppReplyFromGovStatus;

    /**
     * The same three steps for the appeal. They sit inside mFirstAppealStatusHolder, so they are
     * seen only when that holder is visible.
     */
    private TextView mTextViewFAAppRegDate;
    private TextView mTextViewFAAppFiledByRTIDate;
    private TextView mTextViewFAReplyFromGovDate;
    private NetworkImageView mNetworkImageViewFAAppRegStatus;
    private NetworkImageView mNetworkImageViewFAAppFiledStatus;
    private NetworkImageView mNetworkImageViewFAAppReplyFromGovStatus;

    private View mFirstAppealStatusHolder;
    private TextView mTextViewFirstAppealSuggest;
    private TextView mTextViewTrackNo, mTextViewTrackNoLabel;
    private FloatingActionButton mFabAttachment, mFabSignature;

    private FloatingActionMenu mFloatingActionMenu;
    /**
     * Application context saved in onAttach; loadData uses it only to format the suggestion
     * string.
     */
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Record on display. It is null until setTrackData is called, and both floating buttons pass
     * it on as an intent extra.
     */
    private TrackData mTrackData;

    /**
     * May run before the views exist, in which case loadData returns early and onActivityCreated
     * draws later. A second call with another record redraws every field.
     */
    public void setTrackData(TrackData trackData) {
        this.mTrackData = trackData;
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity, so the stored context outlives
        // the activity it was attached to.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The loader is set here, before onActivityCreated runs loadData, so setImageUrl always
        // gets a non-null loader from the shared AppController.
        mImageLoader = AppController.getInstance().getImageLoader();

        return inflater.inflate(R.layout.holder_status, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadData, because loadData tests mTextViewAppRegDate to tell
        // whether the views are bound.
        initViews();
        loadData();
    }

    private void initViews() {
        mTextViewAppRegDate = (TextView) getView().findViewById(R.id.application_registered_date);
        mTextViewAppFiledByRTIDate = (TextView) getView().findViewById(R.id.application_filed_by_rti_date);
        mTextViewReplyFromGovDate = (TextView) getView().findViewById(R.id.expected_reply_from_govt_date);
        mNetworkImageViewAppRegStatus = (NetworkImageView) getView().findViewById(R.id.application_registered_status);
        mNetworkImageViewAppFiledStatus = (NetworkImageView) getView().findViewById(R.id.application_filed_by_rti_status);
        mNetworkImageViewAppReplyFromGovStatus = (NetworkImageView) getView().findViewById(R.id.expected_reply_from_govt_status);

        mTextViewFAAppRegDate = (TextView) getView().findViewById(R.id.fa_application_registered_date);
        mTextViewFAAppFiledByRTIDate = (TextView) getView().findViewById(R.id.fa_application_filed_by_rti_date);
        mTextViewFAReplyFromGovDate = (TextView) getView().findViewById(R.id.fa_expected_reply_from_govt_date);
        mNetworkImageViewFAAppRegStatus = (NetworkImageView) getView().findViewById(R.id.fa_application_registered_status);
        mNetworkImageViewFAAppFiledStatus = (NetworkImageView) getView().findViewById(R.id.fa_application_filed_by_rti_status);
        mNetworkImageViewFAAppReplyFromGovStatus = (NetworkImageView) getView().findViewById(R.id.fa_expected_reply_from_govt_status);

        mFirstAppealStatusHolder = getView().findViewById(R.id.first_appeal_status_holder);
        mTextViewFirstAppealSuggest = (TextView) getView().findViewById(R.id.textView_first_appeal_suggestion);

        mTextViewTrackNo = (TextView) getView().findViewById(R.id.track_no);
        mTextViewTrackNoLabel = (TextView) getView().findViewById(R.id.track_no_label);
        mFabAttachment = (FloatingActionButton) getView().findViewById(R.id.fab_attachment);
        mFabSignature = (FloatingActionButton) getView().findViewById(R.id.fab_signature);

        // One listener serves both buttons and picks the target activity by view id. Each intent
        // carries the current mTrackData under "key_extra_track_data", read at click time, so a
        // later setTrackData changes what is sent.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fab_attachment: {
                        Intent intent = new Intent(getActivity(), ActivityGetAttachment.class);
                        intent.putExtra("key_extra_track_data", mTrackData);
                        startActivity(intent);
                        break;
                    }
                    case R.id.fab_signature: {
                        Intent intent = new Intent(getActivity(), ActivityGetSignature.class);
                        intent.putExtra("key_extra_track_data", mTrackData);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };
        mFabSignature.setOnClickListener(onClickListener);
        mFabAttachment.setOnClickListener(onClickListener);
    }

    private void loadData() {
        // The check passes only once both the record and the views are set. mTextViewAppRegDate
        // marks all the views because initViews assigns them together.
        if (mTrackData == null || mTextViewAppRegDate == null) return;

        // getFaPaid() must be exactly 1 to show the appeal section. Any other value, for example 0
        // or 2, hides it and removes its space from the layout.
        mFirstAppealStatusHolder.setVisibility(mTrackData.getFaPaid() == 1
                ? View.VISIBLE
                : View.GONE);
        // The raw values are shown as given, including a "-" placeholder, before the status images
        // are chosen below.
        mTextViewAppRegDate.setText(mTrackData.getRegisteredDate());
        mTextViewAppFiledByRTIDate.setText(mTrackData.getFiledDate());
        mTextViewReplyFromGovDate.setText(mTrackData.getExpectedDate());
        mTextViewFAAppRegDate.setText(mTrackData.getFaPaidDate());
        mTextViewFAAppFiledByRTIDate.setText(mTrackData.getFaFiledDate());
        mTextViewFAReplyFromGovDate.setText(mTrackData.getFaExpectedDate());

        // set status images; "-" means the step is not done yet
        if (!TextUtils.isEmpty(mTrackData.getRegisteredDate())) {
            // 'Application Registered Date' has some value so show image accordingly ...
            mNetworkImageViewAppRegStatus.setImageUrl(
                    mTrackData.getRegisteredDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }
        // Same rule as for the registered date. A null or empty value skips the call, so the image
        // keeps what it showed before. A trimmed "-", such as " - ", picks the no image, and any
        // other text picks the yes image.
        if (!TextUtils.isEmpty(mTrackData.getFiledDate())) {
            mNetworkImageViewAppFiledStatus.setImageUrl(
                    mTrackData.getFiledDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }
        if (!TextUtils.isEmpty(mTrackData.getExpectedDate())) {
            mNetworkImageViewAppReplyFromGovStatus.setImageUrl(
                    mTrackData.getExpectedDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }
        // The three appeal steps follow the same rule, keyed on the appeal paid, filed and
        // expected dates.
        if (!TextUtils.isEmpty(mTrackData.getFaPaidDate())) {
            mNetworkImageViewFAAppRegStatus.setImageUrl(
                    mTrackData.getFaPaidDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }
        if (!TextUtils.isEmpty(mTrackData.getFaFiledDate())) {
            mNetworkImageViewFAAppFiledStatus.setImageUrl(
                    mTrackData.getFaFiledDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }
        if (!TextUtils.isEmpty(mTrackData.getFaExpectedDate())) {
            mNetworkImageViewFAAppReplyFromGovStatus.setImageUrl(
                    mTrackData.getFaExpectedDate().trim().equalsIgnoreCase("-")
                            ? NetworkUtil.URL_NO_IMAGE
                            : NetworkUtil.URL_YES_IMAGE,
                    mImageLoader);
        }

        // Inserts getGovtDate() into the rti_date_condition format string. mContext must be set,
        // which onAttach guarantees before onActivityCreated.
        mTextViewFirstAppealSuggest.setText(mContext.getString(R.string.rti_date_condition, mTrackData.getGovtDate()));
        // The tracking number shows only when the filed date is non-null, non-empty, not "-" and
        // not the text "null". Unlike the image check there is no trim, so " - " counts as filed
        // here and shows the number.
        if (mTrackData.getFiledDate() != null && !mTrackData.getFiledDate().isEmpty() && !mTrackData.getFiledDate().equals("-") && !mTrackData.getFiledDate().equals("null")) {
            mTextViewTrackNoLabel.setVisibility(View.VISIBLE);
            mTextViewTrackNo.setVisibility(View.VISIBLE);
            mTextViewTrackNo.setText(mTrackData.getTrackingNumber());
        } else {
            mTextViewTrackNoLabel.setVisibility(View.GONE);
            mTextViewTrackNo.setVisibility(View.GONE);
        }

        // show or hide signature fab
        if(mTrackData.getPayment() == 1) {
            // Reached only when getPayment() is exactly 1. The attachment button is never hidden
            // here, so only the signature button depends on payment.
            mFabSignature.setVisibility(View.VISIBLE);
        } else {
            mFabSignature.setVisibility(View.GONE);
        }
    }
}
