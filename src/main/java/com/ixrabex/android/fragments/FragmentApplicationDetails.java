/*
 * Shows the title and description of one application from TrackData, with an edit button that
 * opens a separate editing activity. The edited description comes back through onActivityResult.
 * setTrackData may run before or after the views exist: loadData skips until both data and views
 * are present, and onActivityCreated calls it again, so either order ends with the data shown. The
 * fragment listens on EventBus from onCreate to onDestroy, so a payment event hides the edit
 * button.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrabex.android.ActivityEditApplicationDescription;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.R;
import com.ixrabex.android.data.PaymentChangedEvent;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentApplicationDetails extends Fragment {

    private static final String TAG = "OI:FragmentApplicationDetails";

    Context mContext;
    ActivityTrackData mActivityTrackData;

    private TextView mTitle;
    private TextView mDescription;
    private FloatingActionButton fabEdit;

    /**
     * onActivityResult uses this request code to recognise results from the edit activity. The
     * editing activity must return the new text under KEY_EXTRA_UPDATED_APP_DESCRIPTION.
     */
    public static final int requestCodeEdit = 5462;
    public static final String KEY_EXTRA_UPDATED_APP_DESCRIPTION = "KEY_EXTRA_UPDATED_APP_DESCRIPTION";

    /**
     * Safe to call before the views exist. In that case loadData does nothing, and
     * onActivityCreated draws the data later.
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
        // Inflates without a parent; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.holder_application_details, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadData();
    }

    private void initViews() {
        mTitle = (TextView) getView().findViewById(R.id.application_title);
        mDescription = (TextView) getView().findViewById(R.id.application_description);

        fabEdit = (FloatingActionButton) getView().findViewById(R.id.fab_edit);

        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityEditApplicationDescription.class);
                // Putting TrackData in an extra requires it to be Serializable or Parcelable.
                intent.putExtra("KEY_EXTRA_APP_TRACK_DATA", mTrackData);
                // The fragment's own startActivityForResult is used so that the result is
                // delivered to this fragment's onActivityResult.
                startActivityForResult(intent, requestCodeEdit);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, other request codes and a null intent are ignored. The new text is
        // stored as the modified description, which loadData prefers, and shown as is, without
        // replaceBr.
        if (requestCode == requestCodeEdit && resultCode == Activity.RESULT_OK && data != null) {

            String modifiedDescription = data.getStringExtra(KEY_EXTRA_UPDATED_APP_DESCRIPTION);

            mTrackData.setModifiedDesription(modifiedDescription);
            mDescription.setText(modifiedDescription);

        }
    }


    private void loadData() {

        // A null mTitle means initViews has not run yet. Once mTitle is set, mDescription and
        // fabEdit are set too.
        if (mTrackData != null && mTitle != null) {
            // A non-empty modified value takes priority over the original. For example, an empty
            // modified title shows the original title, passed through replaceBr.
            mTitle.setText(Util.replaceBr(Util.isEmpty(mTrackData.getModifiedTitle()) ? mTrackData.getTitle() : mTrackData.getModifiedTitle()));
            mDescription.setText(Util.replaceBr(Util.isEmpty(mTrackData.getModifiedDesription()) ? mTrackData.getDescription() : mTrackData.getModifiedDesription()));

            // A payment value of 1 hides editing. Any other value, including 0, shows the edit
            // button.
            if (mTrackData.getPayment() == 1) {
                fabEdit.setVisibility(View.GONE);
            } else {
                fabEdit.setVisibility(View.VISIBLE);
            }

        }

    }

    @Subscribe
    public void onPaymentChangedEvent(PaymentChangedEvent event) {
        // Only successful payments act; a failed event changes nothing. The null checks cover
        // events that arrive before the data or the views exist.
        if (event.paymentSuccess) {
            if (mTrackData != null) {
                mTrackData.setPayment(1);
            }
            if (fabEdit != null) {
                fabEdit.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while started. EventBus throws on
        // register if the class has no @Subscribe method, so onPaymentChangedEvent must keep its
        // annotation.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
