/*
 * Shows tracking details as an accordion of five titled sections in which at most one section is
 * expanded at a time. onActivityCreated pairs each title view id with its child panel and arrow
 * image through the parallel arrays parentIds, childIds and imageIds. It stores each section's
 * state in mParentChilds and routes title and back-button clicks into one listener. Clicking a
 * title calls resetViews, which collapses the open section and expands the clicked one with slide
 * animations. The back button returns to the applications list or to the track screen, depending
 * on the flag set through goBacktoMyAppsList.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.TrackData;

import java.util.HashMap;

public class TrackDataFragment extends Fragment {

    private static String TAG = "OI:TrackDataFragment";


    private Context mContext;
    private MainActivity mMainActivity;
    private TrackData mTrackData;
    /**
     * Set by the caller before this fragment is shown; false sends Back to the TRACK screen, true
     * to MY_APPLICATIONS.
     */
    private boolean mGoBackToAppsList = false;

    /**
     * The three arrays are parallel: entry i of each belongs to the same section, so they must
     * keep the same length and order.
     */
    int[] parentIds = {R.id.title_application, R.id.title_status, R.id.title_edit, R.id.title_payment, R.id.title_first_appeal};
    int[] childIds = {R.id.application_child, R.id.status_child, R.id.edit_child, R.id.payment_child, R.id.first_appeal_child};
    int[] imageIds = {R.id.application_image_expand, R.id.status_image_expand, R.id.edit_image_expand, R.id.payment_image_expand, R.id.first_appeal_image_expand};

    /**
     * Keyed by title view id and filled in onActivityCreated; put replaces entries for the same
     * keys, so a second run still leaves five entries.
     */
    HashMap<Integer, StateHolder> mParentChilds = new HashMap<Integer, StateHolder>();


    public void setTrackData(TrackData trackData) {
        mTrackData = trackData;
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity.getApplicationContext();
        mMainActivity = (MainActivity) activity;
    }

    public void goBacktoMyAppsList(boolean back) {
        mGoBackToAppsList = back;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track_data, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides any soft keyboard left open by the previous screen, using this fragment's window
        // token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Each section's state starts as not opened; the panel's actual visibility comes from the
        // layout until a title is clicked.
        for (int i = 0; i < parentIds.length; i++) {
            StateHolder holder = new StateHolder();
            holder.isOpened = false;
            holder.childId = childIds[i];
            holder.imageId = imageIds[i];
            mParentChilds.put(parentIds[i], holder);
            getView().findViewById(parentIds[i]).setOnClickListener(mOnClickListener);
        }

        ((Button) getView().findViewById(R.id.button_next)).setVisibility(View.GONE);
        ((Button) getView().findViewById(R.id.button_next)).setOnClickListener(null);
        ((Button) getView().findViewById(R.id.button_back)).setOnClickListener(mOnClickListener);

        loadData();
    }

    /**
     * Loads the animation resource, rewinds it, clears any animation still running on the view and
     * starts it; a null view or a missing animation is skipped.
     */
    private static void animate(Context context, View child, int id) {
        Animation animation = AnimationUtils.loadAnimation(context, id);
        if (animation != null) {
            animation.reset();
            if (child != null) {
                child.clearAnimation();
                child.startAnimation(animation);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any error banner before handling a click.
            mMainActivity.clearErrorMessage();

            switch (v.getId()) {
                case R.id.button_back:
                    if (mGoBackToAppsList) {
                        mMainActivity.switchForDrawerItems(EnumFragment.MY_APPLICATIONS);
                    } else if (mMainActivity != null) {
                        mMainActivity.switchForDrawerItems(EnumFragment.TRACK);
                    }
                    break;
                case R.id.button_next:
                    if (mMainActivity != null) {
                        mMainActivity.switchForDrawerItems(EnumFragment.MAIN);
                    }
                    break;
                case R.id.title_application:
                    resetViews(mParentChilds.get(R.id.title_application));
                    break;
                case R.id.title_status:
                    resetViews(mParentChilds.get(R.id.title_status));
                    break;
                case R.id.title_edit:
                    resetViews(mParentChilds.get(R.id.title_edit));
                    break;
                case R.id.title_payment:
                    resetViews(mParentChilds.get(R.id.title_payment));
                    break;
                case R.id.title_first_appeal:
                    resetViews(mParentChilds.get(R.id.title_first_appeal));
                    break;
            }
        }
    };

    /**
     * A second click on the open section collapses it without animation. Otherwise the loop closes
     * the first section marked open, which is the only one because every expand goes through here,
     * and then opens the clicked one. Example: with "status" open, clicking "payment" slides
     * status up and hides it, resets its arrow, then shows the payment panel, sets the pressed
     * arrow and slides it down.
     */
    private void resetViews(StateHolder holder) {
        if (holder.isOpened) {
            getView().findViewById(holder.childId).setVisibility(View.GONE);
            holder.isOpened = false;
            ((ImageView) getView().findViewById(holder.imageId)).setImageResource(R.drawable.expand);
        } else {
            // The map size equals parentIds.length, so i always indexes parentIds within bounds.
            for (int i = 0; i < mParentChilds.size(); i++) {
                StateHolder stateHolder = mParentChilds.get(parentIds[i]);
                if (stateHolder.isOpened) {
                    animate(getActivity().getApplicationContext(), getView().findViewById(stateHolder.childId), R.anim.slide_up);
                    getView().findViewById(stateHolder.childId).setVisibility(View.GONE);
                    stateHolder.isOpened = false;
                    ((ImageView) getView().findViewById(stateHolder.imageId)).setImageResource(R.drawable.expand);
                    break;
                }
            }

            holder.isOpened = true;
            getView().findViewById(holder.childId).setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(holder.imageId)).setImageResource(R.drawable.expand_pressed);
            animate(getActivity().getApplicationContext(), getView().findViewById(holder.childId), R.anim.slide_down);
        }
    }

    private void loadData() {
    }

    private void postFirstAppeal() {
    }

    /**
     * Per-section state: the panel and arrow view ids and whether the panel is currently shown.
     */
    class StateHolder {
        int childId;
        int imageId;
        boolean isOpened;
    }
}
