/*
 * Lets a user record whether a response to their first appeal was received, attach a photo or file
 * of that response, and pay the first-appeal fee. Track data comes in through setTrackData or a
 * saved state and feeds loadData, which shows the expected date and paid status and fetches the
 * payment metadata that the pay button needs. Paying posts the status (plus the reason for a Yes),
 * then requests an order and opens Checkout, setting isPaymentProcessing. A successful
 * PaymentChangedEvent on the event bus then shows a dialog and reloads the track data. Progress
 * and errors are shown by the host activity.
 */
package com.ixrabex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.ActivityFirstAppeal;
import com.ixrabex.android.ActivityTrackData;
import com.ixrabex.android.AppController;
import com.ixrabex.android.Constants;
import com.ixrabex.android.R;
import com.ixrabex.android.UploadActivity;
import com.ixrabex.android.data.FirstAppealData;
import com.ixrabex.android.data.PaymentChangedEvent;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;
import com.razorpay.Checkout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FragmentApplicationFirstAppeal extends Fragment {
    /**
     * Request code for the permission prompt; onRequestPermissionsResult only reacts to results
     * carrying this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 0xa;
    private static final String ANALYTICS_STRING = "FirstAppeal_";
    private static final String TAG = "OI:FragmentApFA";


    /**
     * Application context set in onAttach, so it is not bound to the activity's lifetime; used for
     * strings, the connectivity check and resolving picked file paths.
     */
    Context mContext;

    /**
     * Set by captureImage before the camera starts and read by launchUploadActivity when the
     * result returns; it is saved in the instance state so a recreated fragment still finds it.
     */
    private Uri fileUri; // file uri to store the captured image

    private RadioGroup mRadioGroupResponseForFirstAppeal;

    private TextView mExpectedDateView;

    /**
     * Holds the user's Yes/No choice, the price and the description; written by the radio listener
     * and again by postFirstAppeal.
     */
    private FirstAppealData mFirstAppealData = new FirstAppealData(null);

    /**
     * The application being appealed; null until setTrackData or a restored state provides it, and
     * loadData does nothing while it is null.
     */
    private TrackData mTrackData;
    private View mFirstAppealDetails;
    /**
     * Hidden by updateStatus once the fee is paid, in favour of the success view.
     */
    View mFirstAppealDetailsHolder;


    /**
     * Set true only after Checkout opens and reset after the first successful payment event.
     * Success events that arrive while it is false get no dialog and no reload.
     */
    private boolean isPaymentProcessing = false;
    /**
     * Its key id is set by getPaymentMetadata; getOrderDetails opens it with the order options.
     */
    private Checkout checkout = new Checkout();

    /**
     * These three stay null until the metadata response arrives. The pay button fetches the
     * metadata again while any of them is empty.
     */
    private String mLogoURL;
    private String mThemeColor;
    private String mMerchantName;


    /**
     * May run before the view exists. loadData then does nothing, because mExpectedDateView is
     * still null, and onActivityCreated calls it again later. getLatestData also calls this after
     * a reload.
     */
    public void setTrackData(TrackData trackData) {
        mTrackData = trackData;
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view itself.
        return inflater.inflate(R.layout.holder_first_appeal_details, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The camera can outlive the host; the capture target and the application come back here.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            mTrackData = savedInstanceState.getParcelable("track_data");
        }

        // Loads Checkout resources early so that opening a payment later is quicker.
        Checkout.preload(getActivity().getApplicationContext());
        // initViews must come before loadData, which does nothing until mExpectedDateView is
        // found.
        initViews();
        loadData();
        // Asks for the permissions when the screen first shows; the result is ignored here.
        askPermission();
    }


    private void initViews() {
        mExpectedDateView = (TextView) getView().findViewById(R.id.expected_date_view);
        mRadioGroupResponseForFirstAppeal = (RadioGroup) getView().findViewById(R.id.radio_group_response_received);
        mFirstAppealDetails = getView().findViewById(R.id.first_appeal_details);
        mFirstAppealDetailsHolder = getView().findViewById(R.id.first_appeal_details_holder);
        mRadioGroupResponseForFirstAppeal.setOnCheckedChangeListener(mOnCheckedChangeListenerCheckFirstAppeal);
        ((Button) (getView().findViewById(R.id.capture_image))).setOnClickListener(mOnClickListener);
        ((Button) (getView().findViewById(R.id.upload_file))).setOnClickListener(mOnClickListener);
        ((Button) (getView().findViewById(R.id.first_appeal_payment))).setOnClickListener(mOnClickListener);
    }

    /**
     * Hides the host's error for either host type that has one. Each button click calls this
     * first, so an old error does not stay next to a new action.
     */
    private void clearErrorMessage() {
        if (getActivity() == null)
            return;

        if (getActivity() instanceof ActivityTrackData) {
            ((ActivityTrackData) getActivity()).showErrorMessage(false);
        }

        if (getActivity() instanceof ActivityFirstAppeal) {
            ((ActivityFirstAppeal) getActivity()).showErrorMessage(false);
        }
    }

    /**
     * Any choice reveals the pay button, its description and the amount, and resets the price. Yes
     * stores the current overview text and shows the details. No clears the description and hides
     * them. The amount reads as the rupee symbol, the price, " + " and the GST label.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListenerCheckFirstAppeal = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            ((Button) (getView().findViewById(R.id.first_appeal_payment))).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_first_appeal_payment_desc).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.text_first_appeal_payment_amount).setVisibility(View.VISIBLE);
            mFirstAppealData.setPrice(Constants.FIRST_APPEAL_PRICE);
            switch (checkedId) {
                case R.id.yes:
                    mFirstAppealData.setGotResponse(true);
                    mFirstAppealData.setDescription(((TextView) mFirstAppealDetails.findViewById(R.id.overview)).getText().toString());
                    mFirstAppealDetails.setVisibility(View.VISIBLE);
                    break;
                case R.id.no:
                    mFirstAppealData.setGotResponse(false);
                    mFirstAppealData.setDescription("");
                    mFirstAppealDetails.setVisibility(View.GONE);
                    break;
            }
            ((TextView) getView().findViewById(R.id.text_first_appeal_payment_amount)).setText(getString(R.string.Rs_symbol) + " "
                    + mFirstAppealData.getPrice() + " + " + getString(R.string.GST_18_bracket));

        }
    };

    /**
     * Capture and upload run only when the permissions are already held. Otherwise askPermission
     * prompts, and the user must tap again after granting.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            clearErrorMessage();
            switch (v.getId()) {
                case R.id.capture_image:
                    if (askPermission()) {
                        captureImage();
                    }
                    break;
                case R.id.upload_file:
                    if (askPermission()) {
                        pickFile();
                    }
                    break;
                case R.id.first_appeal_payment:

                    // While the metadata is incomplete, this click only fetches it and posts
                    // nothing. A later click, after the response fills the fields, goes on to
                    // postFirstAppeal.
                    if (TextUtils.isEmpty(mMerchantName)
                            || TextUtils.isEmpty(mLogoURL)
                            || TextUtils.isEmpty(mThemeColor)) {
                        getPaymentMetadata();
                    } else {
                        postFirstAppeal();
                    }

                    break;

            }
        }

    };

    /**
     * Lets the user pick an openable image; the choice comes back to onActivityResult under
     * PICK_FILE_RESULT_CODE.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.upload_file_from)), Constants.PICK_FILE_RESULT_CODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation, because the host may be destroyed while the
        // camera app is in front.
        outState.putParcelable("file_uri", fileUri);
        outState.putParcelable("track_data", mTrackData);
    }

    /**
     * Makes the output file first, then hands the camera a content URI built from that file's
     * path. The path is read back from fileUri when the result arrives.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(Constants.MEDIA_TYPE_IMAGE); // create a file to save the image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getContentUri(new File(fileUri.getPath()))); // set the image file name
        // start the image capture Intent
        startActivityForResult(intent, Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Only called here with the image type, for which getOutputMediaFile returns a file.
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Only an image has an output file; any other type yields null.
     */
    private static File getOutputMediaFile(int type) {
        if (type == Constants.MEDIA_TYPE_IMAGE) {
            return Util.getImageMediaFile();
        } else {
            return null;
        }
    }

    /**
     * Camera path only: sends the captured file's path, the application id as a string, type
     * "image" and category "firstAppeal".
     */
    private void launchUploadActivity(boolean isImage) {
        Intent i = new Intent(getActivity(), UploadActivity.class);
        i.putExtra("filePath", fileUri.getPath());
        i.putExtra("app_no", "" + mTrackData.getId());
        i.putExtra("type", "image");
        i.putExtra("category", "firstAppeal");
        i.putExtra("isImage", isImage);
        startActivity(i);
    }

    /**
     * File-picker path: the file path is resolved from the content URI, and Util decides from the
     * URI whether it is an image.
     */
    private void launchFileUploadActivity(Uri uri, String filePath) {
        Intent i = new Intent(getActivity(), UploadActivity.class);
        i.putExtra("filePath", filePath);
        i.putExtra("app_no", "" + mTrackData.getId());
        boolean isImage = Util.isImage(mContext, uri);
        i.putExtra("isImage", isImage);
        i.putExtra("type", "file");
        i.putExtra("category", "firstAppeal");
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Image capture
            case Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                // if the result is capturing Image
                if (resultCode == getActivity().RESULT_OK) {
                    // successfully captured the image
                    // launching upload activity
                    launchUploadActivity(true);
                } else if (resultCode == getActivity().RESULT_CANCELED) {
                    // user cancelled Image capture
                    showErrorMessage(R.string.capture_user_cancelled);
                } else {
                    // failed to capture image
                    showErrorMessage(R.string.failed_to_capture);
                }
                break;

            // A cancelled pick, or an OK result without a URI, is ignored without a message.
            case Constants.PICK_FILE_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri _uri = data.getData();

                    if (_uri != null) {
                        launchFileUploadActivity(data.getData(), Util.getRealPathFromUri(mContext, data.getData()));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the overview text again at click time, so edits made after choosing Yes are included.
     * A Yes with an empty description stops with an error before any request is sent. The status
     * request is queued without waiting for its result, and the next step does not depend on it.
     */
    private void postFirstAppeal() {

        mFirstAppealData.setDescription(((TextView) mFirstAppealDetails.findViewById(R.id.overview)).getText().toString());

        if (mFirstAppealData.isGotResponse() && TextUtils.isEmpty(mFirstAppealData.getDescription())) {
            setErrorMessage(R.string.please_enter_response_description);
            return;
        }

        // The status request's callbacks hide this progress again.
        showProgress(true);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                NetworkUtil.URL_POST_FIRST_APPEAL_STATUS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                showProgress(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error" + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                setErrorMessage(mContext.getString(R.string.error));
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + mTrackData.getId());
                // Sends "YES" or "NO" with the application id.
                params.put("status", mFirstAppealData.isGotResponse() ? "YES" : "NO");
                return params;

            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "");

        // For a No there is no reason to send, so the order is requested at once. For a Yes, the
        // order is requested only after the reason request succeeds.
        if (!mFirstAppealData.isGotResponse()) {
            getOrderDetails();
            return;
        }

        showProgress(true);
        StringRequest strReq1 = new StringRequest(Request.Method.POST,
                NetworkUtil.URL_POST_FIRST_APPEAL_REASON, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                getOrderDetails();
                showProgress(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error" + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                setErrorMessage(mContext.getString(R.string.error));
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("id", "" + mTrackData.getId());
                params.put("appealReason", mFirstAppealData.getDescription());
                return params;

            }

        };

        AppController.getInstance().addToRequestQueue(strReq1, "");

    }

    /**
     * Asks the server to create an order for this application. The reply supplies the order id,
     * currency and amount, which go into Checkout together with the stored metadata and the user's
     * email and phone. Checkout opens on the activity captured when the request was built.
     */
    private void getOrderDetails() {

        showProgress(true);

        final Activity activity = getActivity();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                NetworkUtil.URL_POST_ORDER_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response : " + response);

                JSONObject mJsonObject = Util.getJSONFromString(response);
                String pack_name = Util.getStringFromJson(mJsonObject, "pack_name");
                String order_id = Util.getStringFromJson(mJsonObject, "order_id");
                String currency = Util.getStringFromJson(mJsonObject, "currency");
                String amount = Util.getStringFromJson(mJsonObject, "final_amount_in_paisa");

                // Example: a pack name of "X" gives the description "X Application"; an empty one
                // gives "FA Application".
                if (!TextUtils.isEmpty(pack_name)) {
                    pack_name += " Application";
                } else {
                    pack_name = "FA" + " Application";
                }


                // Without an order id, currency and amount, checkout is not opened and an error is
                // shown instead.
                if (TextUtils.isEmpty(order_id)
                        || TextUtils.isEmpty(currency)
                        || TextUtils.isEmpty(amount)) {
                    Log.d(TAG, "invalid order info");
                    showProgress(false);
                    setErrorMessage(mContext.getString(R.string.error));
                    return;
                }


                /**
                 * Pass your payment options to the Razorpay Checkout as a JSONObject
                 */
                try {
                    JSONObject options = new JSONObject();
                    options.put("name", mMerchantName);
                    options.put("description", pack_name);
                    options.put("image", mLogoURL);
                    options.put("order_id", order_id);
                    options.put("theme.color", mThemeColor);
                    options.put("currency", currency);
                    // The amount is passed on unchanged from the "final_amount_in_paisa" field.
                    options.put("amount", amount);

                    options.put("prefill.email", mTrackData.getEmail());
                    options.put("prefill.contact", mTrackData.getPhone());

                    JSONObject retryObj = new JSONObject();
                    retryObj.put("enabled", true);
                    // Lets Checkout retry a failed payment up to six times.
                    retryObj.put("max_count", 6);
                    options.put("retry", retryObj);

                    Util.trackEvent("FIRST_APPEAL","FIRST_APPEAL_PAYMENT","Request Razorpay");
                    checkout.open(activity, options);
                    // Set only once open returns. If open throws, the flag stays false, and
                    // payment events are then ignored.
                    isPaymentProcessing = true;

                    showProgress(false);

                } catch (Exception e) {
                    Log.e(TAG, "Error in starting Razorpay Checkout", e);
                    showProgress(false);
                    setErrorMessage(mContext.getString(R.string.error));
                }
                // Logged for every reply that passes the order check, including one where Checkout
                // failed to open.
                Util.trackEvent("FIRST_APPEAL","CLICK","PayNow");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showProgress(false);
                setErrorMessage(mContext.getString(R.string.error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return getNameValuepareForOrder();

            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "");


    }

    /**
     * Order request body: the application id plus type "FA".
     */
    public Map<String, String> getNameValuepareForOrder() {
        final Map<String, String> params = new HashMap<String, String>();

        params.put("id", "" + mTrackData.getId());
        params.put("type", "FA");

        return params;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and unregistered in onDestroy, so events arrive
        // even while the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Failure events are ignored. Every success is tracked, but only a payment this fragment
     * opened gets the dialog and the reload.
     */
    @Subscribe
    public void onPaymentChangedEvent(PaymentChangedEvent event) {

        if (event.paymentSuccess) {

            Util.trackEvent("FIRST_APPEAL","FIRST_APPEAL_PAYMENT_STATUS_TO_IXRABEX","SUCCESS");

            if (isPaymentProcessing) {
                // show confirmation and reload the application data
                showPaymentSuccessful();
                getLatestData();
                isPaymentProcessing = false;
            }
        }
    }

    private void showPaymentSuccessful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.payment_successful));
        builder.setMessage(getString(R.string.fa_paid));


        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()

                {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing but close the dialog
                    }
                }

        );

        // Dialog buttons exist only once the dialog is shown, so the positive button's listener is
        // replaced after show; the replacement simply dismisses.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        alertDialog.

                getButton(AlertDialog.BUTTON_POSITIVE).

                setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }


    private void getLatestData() {
        String get_url = NetworkUtil.URL_GET_TRACK + mTrackData.getId() + "/" + mTrackData.getEmail() + "/";
        // prepare the Request

        showProgress(true);
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, get_url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {

                        // Runs on the data held before the copy. setTrackData then runs loadData,
                        // which updates the status from the new data and fetches the payment
                        // metadata again.
                        updateStatus();
                        showProgress(false);
                        try {
                            TrackData data = TrackData.getTrackData(response);
                            mTrackData.copyTrackData(data);

                        } catch (Exception e) {
                            // If parsing fails, the old data is kept and still passed to
                            // setTrackData.
                            Log.e(TAG, "Exception", e);
                        }

                        setTrackData(mTrackData);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, " Error " + error.getMessage());
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        showProgress(false);
                    }
                }
        );


        // add it to the RequestQueue
        AppController.getInstance().addToRequestQueue(getRequest, "");

    }

    /**
     * Callbacks can arrive after the fragment is detached, so each host call is skipped when there
     * is no activity.
     */
    private void showProgress(boolean show) {
        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).showProgress(show);
    }

    private void setErrorMessage(String message) {
        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).setErrorMessage(message);
    }

    private void setErrorMessage(int resId) {
        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).setErrorMessage(resId);
    }

    private void updateStatus() {
        // Without a view (its tab is away) there is nothing to update; onActivityCreated shows the
        // status once the view is back.
        if (getView() == null)
            return;

        // A value of 1 means paid; any other value shows the form again.
        if (mTrackData.getFaPaid() == 1) {
            mFirstAppealDetailsHolder.setVisibility(View.GONE);
            getView().findViewById(R.id.first_appeal_filled_success).setVisibility(View.VISIBLE);
        } else {
            mFirstAppealDetailsHolder.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.first_appeal_filled_success).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when both the track data and the views exist. Of setTrackData and
     * onActivityCreated, in whichever order they come, the call that finds both does the work.
     */
    private void loadData() {
        if (mTrackData != null &&
                mExpectedDateView != null) {

            mExpectedDateView.setText(getString(R.string.apply_after, mTrackData.getExpectedDate()));

            updateStatus();

            getPaymentMetadata();
        }
    }

    /**
     * Offline, this shows an error and sends nothing. The key is required; without it an error
     * shows and the stored fields stay as they were. With a key, the name, logo and theme are
     * stored even if empty, so the pay button may fetch them again.
     */
    private void getPaymentMetadata() {

        if (!Util.isConnectingToInternet(mContext)) {
            setErrorMessage(R.string.no_internet);
        } else {

            // Clears any earlier error before the request goes out.
            showErrorMessage(false);
            showProgress(true);

            StringRequest strReq = new StringRequest(Request.Method.GET,
                    NetworkUtil.URL_GET_PAYMENT_METADATA, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "--------------------------" + response);

                    JSONObject mJsonObject = Util.getJSONFromString(response);

                    try {
                        String key = Util.getStringFromJson(mJsonObject, "key_id");
                        String merchantName = Util.getStringFromJson(mJsonObject, "name");
                        String logoURL = Util.getStringFromJson(mJsonObject, "logoURL");
                        String themeColor = Util.getStringFromJson(mJsonObject, "themeColor");


                        if (TextUtils.isEmpty(key)) {
                            setErrorMessage("Could not get payment information ");
                            showProgress(false);
                            return;
                        }

                        mMerchantName = merchantName;
                        mLogoURL = logoURL;
                        mThemeColor = themeColor;
                        checkout.setKeyID(key);


                    } catch (Exception e) {
                        Log.e(TAG, "Exception ", e);
                        setErrorMessage(mContext.getString(R.string.error));

                    }

                    showProgress(false);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    showProgress(false);
                    setErrorMessage(mContext.getString(R.string.error));
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "");

        }

    }

    private void showErrorMessage(boolean showError) {
        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).showErrorMessage(showError);
    }

    private void showErrorMessage(int resId) {
        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).setErrorMessage(getString(resId));
    }

    private boolean askPermission() {
        // Checks read and write storage only, but the prompt also asks for the camera. It returns
        // false whenever it prompts, so the caller takes no action on that click.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_WRITE_STORAGE);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The three results match the three permissions requested, in order. An empty result (the
        // request was cancelled) counts as a denial.
        if (requestCode == REQUEST_WRITE_STORAGE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
            // A warning toast is the only reaction; a grant does not resume the capture or pick
            // that asked for it.
            Util.toast(R.string.write_storage_permission_warning);
        }
    }
}
