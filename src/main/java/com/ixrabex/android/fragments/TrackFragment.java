/*
 * Asks for an application id and email. Then, depending on the launch page chosen through
 * setLaunchPage before display, it opens the tracking screen, opens the first-appeal screen, or
 * fetches the application's track data and passes it to an upload fragment. onActivityCreated
 * binds the views, wires the submit button, prefills the stored email for non-guests, and feeds
 * previously stored application ids to the id field's autocomplete. Submit runs validate first and
 * then branches on mLaunchPage; the two upload pages go through postData, which issues a Volley
 * GET and routes the parsed TrackData in its response callback. Results from the started
 * activities come back through onActivityResult, which forwards their message to MainActivity.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrabex.android.ActivityFirstAppeal;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.AppController;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.Set;

import org.json.JSONObject;

public class TrackFragment extends Fragment {

    private static final String TAG = "OI:TrackFragment:";

    /**
     * Selects what a valid submit does; TRACK_PAGE is the default when setLaunchPage is never
     * called.
     */
    public enum LaunchPage {TRACK_PAGE, UPLOAD_PAGE, UPLOAD_SIGNATURE, FIRST_APPEAL}

    private Context mContext;
    private LaunchPage mLaunchPage = LaunchPage.TRACK_PAGE;
    private MainActivity mMainActivity;
    private AutoCompleteTextView mEditTextApplicationID;
    private EditText mEditTextEmailId;
    private Button mButtonSubmit;

    public void setLaunchPage(LaunchPage launchPage) {
        mLaunchPage = launchPage;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach supplies the contexts used by every later step; a host other than MainActivity
        // makes the cast throw.
        mContext = activity.getApplicationContext();
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_track, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEditTextApplicationID = (AutoCompleteTextView) getView().findViewById(R.id.text_application_id);
        mEditTextEmailId = (EditText) getView().findViewById(R.id.text_email);
        mButtonSubmit = (Button) getView().findViewById(R.id.button_submit);

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate()) { // VALID
                    // Hides the keyboard and drops focus before leaving this screen, so the
                    // keyboard isn't left up over the next one.
                    Util.hideKeyBoard(mContext, getView());
                    mEditTextApplicationID.clearFocus();
                    mEditTextEmailId.clearFocus();
                    Log.d("Mass", "mLaunchPage " + mLaunchPage.name());
                    switch (mLaunchPage) {
                        case TRACK_PAGE:
                            // Both started activities receive the id and email under the extras
                            // "app_no" and "key_email"; the distinct request codes let
                            // onActivityResult tell the replies apart.
                            Intent intent = new Intent(getActivity(), ActivityTrackData.class);
                            intent.putExtra("app_no", mEditTextApplicationID.getText().toString());
                            intent.putExtra("key_email", mEditTextEmailId.getText().toString());
                            startActivityForResult(intent, ActivityTrackData.ACTIVITY_START_KEY);
                            break;
                        case UPLOAD_PAGE:
                        case UPLOAD_SIGNATURE:
                            postData();
                            break;
                        case FIRST_APPEAL:
                            Log.wtf("FIRST_APPEAL case");
                            Intent firstAppealIntent = new Intent(getActivity(), ActivityFirstAppeal.class);
                            firstAppealIntent.putExtra("app_no", mEditTextApplicationID.getText().toString());
                            firstAppealIntent.putExtra("key_email", mEditTextEmailId.getText().toString());
                            startActivityForResult(firstAppealIntent, ActivityFirstAppeal.ACTIVITY_START_KEY);
                            break;
                    }
                }
            }
        });

        // Guests get no prefill; signed-in users get the email saved in preferences.
        if (!Util.isGuestLogin()) {
            String emailId = Util.getStringFromPref(mContext, "email");
            mEditTextEmailId.setText(emailId);
        }

        // The watchers attach after the prefill, so setting the stored email does not fire them.
        mEditTextEmailId.addTextChangedListener(mTextWatcher);
        mEditTextApplicationID.addTextChangedListener(mTextWatcher);

        // Application ids saved under "KEY_ALL_APP_IDS" become dropdown suggestions, copied into
        // an array for the adapter; their order follows the set's iteration order.
        Set<String> appIds = Util.getStringSetFromPref(getActivity(), "KEY_ALL_APP_IDS");
        String[] appIdsArray = appIds.toArray(new String[appIds.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, appIdsArray);
        mEditTextApplicationID.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.wtf("inside on Activity Result");
        // Only RESULT_OK is handled; any other result skips straight to refocusing, while an OK
        // result with no intent returns early without refocusing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) {
                    return;
                }
                // A message that either launched activity returns under "KEY_MESSAGE" is passed to
                // MainActivity for display.
                if (requestCode == ActivityTrackData.ACTIVITY_START_KEY || requestCode == ActivityFirstAppeal.ACTIVITY_START_KEY) {
                    String message = data.getStringExtra("KEY_MESSAGE");
                    mMainActivity.setMessage(message);
                }
                break;
        }

        // After returning from the launched activity, the keyboard is shown and the email field
        // takes focus.
        Util.showKeyBoard(mContext, getView());
        mEditTextApplicationID.clearFocus();
        mEditTextEmailId.requestFocus();
    }

    private boolean validate() {
        // The id is checked first, and the email check is skipped while the id is not filled.
        if (Util.isFilled(getActivity().getApplicationContext(), mEditTextApplicationID)) {
            return Util.isEmail(getActivity().getApplicationContext(), mEditTextEmailId);
        }
        return false;
    }

    private void postData() {
        Log.d("Mass", "Inside PostData");

        // Without a connection, the request is skipped only when the host is a MainActivity, after
        // it shows the no-internet message; otherwise execution continues to the request.
        if (!Util.isConnectingToInternet(mContext)) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setErrorMessage(R.string.no_internet);
                return;
            }
        }

        String url = NetworkUtil.URL_GET_TRACK + mEditTextApplicationID.getText().toString() + "/" + mEditTextEmailId.getText().toString() + "/";

        mMainActivity.showProgress(true);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A body that serializes to exactly {"status":0} means no record matched
                        // the id and email; anything else is parsed as track data.
                        if (response.toString().trim().equals("{\"status\":0}")) {
                            mMainActivity.setErrorMessage(mContext.getString(R.string.no_records));
                            mMainActivity.showProgress(false);
                        } else {
                            try {
                                // Progress is hidden only after parsing succeeds; a parse failure
                                // lands in the catch block, which shows the generic error and
                                // hides progress there.
                                TrackData trackData = TrackData.getTrackData(response);
                                mMainActivity.showProgress(false);
                                Log.d("Mass", "Track data " + trackData.toString());
                                // Each upload fragment is handed its data before the switch, so
                                // the data is set when the screen appears; other launch pages do
                                // nothing here, since postData is only called for the two upload
                                // pages.
                                switch (mLaunchPage) {
                                    case UPLOAD_PAGE:
                                        Log.d("Mass", "Doing stuff for Upload");
                                        FragmentUploadAttachment fragmentUploadAttachment = (FragmentUploadAttachment) mMainActivity.getFragment(EnumFragment.UPLOAD);
                                        fragmentUploadAttachment.setTrackData(trackData);
                                        mMainActivity.switchForDrawerItems(EnumFragment.UPLOAD);
                                        break;
                                    case UPLOAD_SIGNATURE:
                                        Log.d("Mass", "Doing stuff for Signature");
                                        FragmentUploadSignatureNew fragmentSignature = (FragmentUploadSignatureNew) mMainActivity.getFragment(EnumFragment.UPLOAD_SIGNATURE);
                                        fragmentSignature.setTrackData(trackData);
                                        mMainActivity.switchForDrawerItems(EnumFragment.UPLOAD_SIGNATURE);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Exception", e);
                                mMainActivity.setErrorMessage(mContext.getString(R.string.error));
                                mMainActivity.showProgress(false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, " Error " + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // A network or server error is shown through setMessage with the no-records text,
                // and progress is hidden.
                mMainActivity.setMessage(mContext.getString(R.string.no_records));
                mMainActivity.showProgress(false);
            }
        });

        // Queued on the app-wide request queue with an empty tag.
        AppController.getInstance().addToRequestQueue(jsonReq, "");
    }

    /**
     * Shared by both fields; the field whose text hash matches the changed sequence has its error
     * cleared.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mEditTextApplicationID.getText().hashCode() == s.hashCode()) {
                mEditTextApplicationID.setError(null);
            }
            if (mEditTextEmailId.getText().hashCode() == s.hashCode()) {
                mEditTextEmailId.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
