/*
 * Runs the second-appeal step for one tracked application. It shows the expected date and the
 * payment state, asks whether the first appeal got a reply, lets the user attach a photo or an
 * image file, and takes the second-appeal fee. Payment uses two server calls: getPaymentMetadata
 * fetches the key id, merchant name, logo and theme color and caches them in fields, then
 * getOrderDetails requests an order and opens the Razorpay checkout with it. The outcome arrives
 * as a PaymentChangedEvent on the EventBus; if this fragment opened the checkout, it shows a
 * dialog and reloads the application, which re-renders the status through setTrackData. Captures
 * and picked files go to UploadActivity with the application id and the category "secondAppeal".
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

import androidx.annotation.Nullable;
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
import com.ixrabex.android.util.Util;
import com.razorpay.Checkout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FragmentApplicationSecondAppeal extends Fragment {
    /**
     * Stores the application and re-renders it. loadData returns early until initViews has run, so
     * a call made before the view exists only keeps the data for onActivityCreated.
     */
    public void setTrackData(TrackData trackData) {
        this.mTrackData = trackData;
        loadData();
    }

    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult reacts only to this code.
     */
    private static final int REQUEST_WRITE_STORAGE = 10;

    private static final String TAG = "OI:FragmentApFA";

    private static final String ANALYTICS_STRING = "FirstAppeal_";

    /**
     * Collects what the user chooses on screen (price, whether a reply came, its description);
     * initViews and the radio listener fill it in.
     */
    private FirstAppealData mFirstAppealData = new FirstAppealData(null);

    private TextView mExpectedDateView;

    private TrackData mTrackData;

    private RadioGroup mRadioGroupResponseForFirstAppeal;

    private View mFirstAppealDetails;
    /**
     * Container of the whole form; updateStatus hides it once the second appeal is paid.
     */
    View mFirstAppealDetailsHolder;

    Context mContext;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The application context outlives the host activity, so the Volley callbacks can still
        // read strings and call Util with it after the host is gone.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.holder_second_appeal_details,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State from onSaveInstanceState is restored before loadData runs, so a camera result that
        // arrives after recreation still finds fileUri and mTrackData.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            mTrackData = savedInstanceState.getParcelable("track_data");
        }

        // The order matters: initViews sets mExpectedDateView, which loadData needs to be
        // non-null, and askPermission asks early so the upload buttons usually find permission
        // already granted.
        initViews();
        loadData();
        askPermission();
    }

    private void initViews(){
        mExpectedDateView = getView().findViewById(R.id.expected_date_view);
        mRadioGroupResponseForFirstAppeal = getView().findViewById(R.id.radio_group_response_received);
        mFirstAppealDetails = getView().findViewById(R.id.first_appeal_details);
        mFirstAppealDetailsHolder = getView().findViewById(R.id.first_appeal_details_holder);

        mRadioGroupResponseForFirstAppeal.setOnCheckedChangeListener(mOnCheckedChangeListenerCheckFirstAppeal);
        ((Button)getView().findViewById(R.id.capture_image)).setOnClickListener(mOnClickListener);
        ((Button)getView().findViewById(R.id.upload_file)).setOnClickListener(mOnClickListener);
        ((Button)getView().findViewById(R.id.first_appeal_payment)).setOnClickListener(mOnClickListener);

        // The amount line reads rupee symbol, price, " + ", then the GST text; with a price of 500
        // it would read "<symbol> 500 + <GST text>".
        mFirstAppealData.setPrice(Constants.SECOND_APPEAL_PRICE);
        ((TextView)getView().findViewById(R.id.text_first_appeal_payment_amount))
                .setText(getString(R.string.Rs_symbol)+ " " + mFirstAppealData.getPrice()
                        + " + " + getString(R.string.GST_18_bracket));
    }

    /**
     * Any choice reveals the payment button and its two texts. "Yes" marks a reply and copies the
     * overview field into the description; "no" clears both and hides the details.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListenerCheckFirstAppeal =
            new RadioGroup.OnCheckedChangeListener() {
                @Override

                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    getView().findViewById(R.id.first_appeal_payment).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.text_first_appeal_payment_desc).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.text_first_appeal_payment_amount).setVisibility(View.VISIBLE);

                    mFirstAppealData.setPrice(Constants.SECOND_APPEAL_PRICE);

                    switch (checkedId) {
                        case R.id.yes:
                            mFirstAppealData.setGotResponse(true);
                            // The description is read once, at the moment "yes" is checked, so
                            // later edits to the overview field are not picked up by this
                            // listener.
                            mFirstAppealData.setDescription(((TextView)(mFirstAppealDetails.findViewById(R.id.overview)))
                                    .getText().toString());
                            mFirstAppealDetails.setVisibility(View.VISIBLE);
                            break;
                        case R.id.no:
                            mFirstAppealData.setGotResponse(false);
                            mFirstAppealData.setDescription("");
                            mFirstAppealDetails.setVisibility(View.GONE);
                            break;
                    }

                    ((TextView)getView().findViewById(R.id.text_first_appeal_payment_amount))
                    .setText(getString(R.string.Rs_symbol)+ " " + mFirstAppealData.getPrice()
                        + " + " + getString(R.string.GST_18_bracket));
                }
            };

    /**
     * Hides the error banner on either of the two known host types; any other host is left alone.
     */
    private void clearErrorMessage(){
        if(getActivity()==null)
            return;

        if(getActivity() instanceof ActivityTrackData)
            ((ActivityTrackData) getActivity()).showErrorMessage(false);

        if(getActivity() instanceof ActivityFirstAppeal)
            ((ActivityFirstAppeal) getActivity()).showErrorMessage(false);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearErrorMessage();
            switch (v.getId()) {
                // Paying needs the merchant name, logo URL and theme color. If any is empty, only
                // the metadata is fetched, and the user must tap again after it arrives, because
                // getPaymentMetadata does not go on to the order.
                case R.id.first_appeal_payment:
                    if(TextUtils.isEmpty(mMerchantName)
                        || TextUtils.isEmpty(mLogoURL)
                        || TextUtils.isEmpty(mThemeColor))
                    {
                        getPaymentMetadata();
                    }else{
                        getOrderDetails();
                    }

                    break;

                case R.id.upload_file:
                    // When permission is missing, askPermission starts the request and this tap is
                    // dropped; the user taps again after granting.
                    if (!askPermission()) {
                        return;
                    }

                    pickFile();
                    break;

                case R.id.capture_image:
                    if (!askPermission())
                        return;

                    captureImage();
                    break;
            }
        }
    };

    /**
     * Opens a chooser for openable images; the result comes back to onActivityResult under
     * PICK_FILE_RESULT_CODE.
     */
    private void pickFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent,
                mContext.getString(R.string.upload_file_from)), Constants.PICK_FILE_RESULT_CODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture target and the application are saved so that they survive the host being
        // recreated while the camera is open; onActivityCreated restores them.
        outState.putParcelable("file_uri", fileUri);
        outState.putParcelable("track_data", mTrackData);
    }

    /**
     * File of the pending camera capture. captureImage sets it, onSaveInstanceState keeps it
     * across recreation, and launchUploadActivity reads it.
     */
    private Uri fileUri;

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // fileUri must be set before the camera starts. The camera writes to EXTRA_OUTPUT, the
        // provider's uri of the same file, and launchUploadActivity reads this field when the
        // capture result arrives.
        fileUri = getOutputMediaFileUri(Constants.MEDIA_TYPE_IMAGE);

        // The camera is given a content uri built from the file's path rather than the file uri
        // itself.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getContentUri(new File(fileUri.getPath())));

        startActivityForResult(intent, Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }

    /**
     * Create a file Uri for saving an image
     */
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile(int type) {

        // Only MEDIA_TYPE_IMAGE yields a file; any other type leaves the result null.
        File mediaFile = null;

        if (type == Constants.MEDIA_TYPE_IMAGE) {
            mediaFile = Util.getImageMediaFile();

        }

        return mediaFile;
    }

    /**
     * Sends the captured photo to UploadActivity as type "image". It relies on fileUri from
     * captureImage, or on the copy restored in onActivityCreated.
     */
    private void launchUploadActivity(boolean isImage) {
        Intent uploadIntent = new Intent(getActivity(), UploadActivity.class);

        uploadIntent.putExtra("filePath", fileUri.getPath());
        uploadIntent.putExtra("app_no", String.valueOf(mTrackData.getId()));
        uploadIntent.putExtra("type", "image");
        uploadIntent.putExtra("category", "secondAppeal");
        uploadIntent.putExtra("isImage", isImage);

        startActivity(uploadIntent);
    }

    /**
     * For picked content, the path comes from resolving the uri, and isImage is decided from the
     * uri itself.
     */
    private void launchFileUploadActivity(Uri uri, String filePath) {
        Intent uploadIntent = new Intent(getActivity(), UploadActivity.class);

        uploadIntent.putExtra("filePath", filePath);
        uploadIntent.putExtra("app_no", String.valueOf(mTrackData.getId()));
        uploadIntent.putExtra("isImage", Util.isImage(mContext, uri));
        uploadIntent.putExtra("type", "file");
        uploadIntent.putExtra("category", "secondAppeal");

        startActivity(uploadIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results: OK uploads, while cancel and any other code each show their own message.
        // Picking: only OK with a data uri goes on; anything else is ignored without a message.
        switch (requestCode) {
            case Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {

                    launchUploadActivity(true);
                } else if (resultCode == getActivity().RESULT_CANCELED) {
                    showErrorMessage(R.string.capture_user_cancelled);

                } else {
                    showErrorMessage(R.string.failed_to_capture);
                }
                break;

            case Constants.PICK_FILE_RESULT_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    if (data.getData() != null) {
                        String filePath = Util.getRealPathFromUri(mContext, data.getData());
                        launchFileUploadActivity(data.getData(), filePath);
                    }
                }


        }
    }

    /**
     * Payment metadata cached by getPaymentMetadata; the pay button goes straight to
     * getOrderDetails only when all three are non-empty.
     */
    private String mLogoURL, mMerchantName, mThemeColor;

    private Checkout checkout = new Checkout();
    /**
     * Set only after checkout.open returns and cleared by the first success event. A success event
     * that this fragment's checkout did not start shows no dialog and causes no reload.
     */
    private boolean isPaymentProcessing = false;

    /**
     * Requests an order of type "SA" for this application and opens the checkout with it. The
     * checkout key id must already be set by getPaymentMetadata.
     */
    private void getOrderDetails() {
        showProgress(true);
        // Captured now because the checkout is opened with this activity later, inside the
        // response callback.
        final Activity activity = getActivity();

        StringRequest req = new StringRequest(Request.Method.POST,
                "https://portal.example/mobile/getOrderDetails",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response : " + response);

                        JSONObject orderDetailsJSON = Util.getJSONFromString(response);
                        String packName = Util.getStringFromJson(orderDetailsJSON, "pack_name");
                        String currency = Util.getStringFromJson(orderDetailsJSON, "currency");
                        String orderId = Util.getStringFromJson(orderDetailsJSON, "order_id");
                        String amount = Util.getStringFromJson(orderDetailsJSON, "final_amount_in_paisa");

                        String description;
                        // For example, pack_name "Basic" gives "Basic Application", and an empty
                        // pack_name gives "FA Application".
                        if (!TextUtils.isEmpty(packName))
                            description = packName + " Application";
                        else
                            description = "FA" + " Application";

                        // Order id, currency and amount are all required; if any is missing, the
                        // generic error shows and no checkout opens.
                        if (TextUtils.isEmpty(orderId)
                                || TextUtils.isEmpty(currency)
                                || TextUtils.isEmpty(amount)) {
                            Log.d(TAG, "invalid order info");
                            showProgress(false);
                            setErrorMessage(mContext.getString(R.string.error));
                            return;
                        }


                        try {
                            JSONObject options = new JSONObject();

                            options.put("name", mMerchantName);
                            options.put("description", description);
                            options.put("image", mLogoURL);

                            options.put("order_id", orderId);
                            options.put("theme.color", mThemeColor);
                            options.put("currency", currency);
                            // The amount is passed on unchanged; a final_amount_in_paisa of 59000
                            // stands for 590.00 rupees.
                            options.put("amount", amount);
                            //pass amount in currency subunits

                            options.put("prefill.email", mTrackData.getEmail());
                            options.put("prefill.contact", mTrackData.getPhone());

                            // Lets the checkout allow the user up to 6 payment retries.
                            JSONObject retry = new JSONObject();
                            retry.put("enabled", true);
                            retry.put("max_count", 6);
                            options.put("retry", retry);

                            Util.trackEvent("FIRST_APPEAL", "FIRST_APPEAL_PAYMENT", "Request Razorpay");

                            checkout.open(activity, options);

                            // Set only after open succeeds; if open throws, the catch runs and the
                            // flag stays false.
                            isPaymentProcessing = true;

                            showProgress(false);

                        } catch (Exception e) {
                            Log.e(TAG, "Error in starting Razorpay Checkout", e);
                            showProgress(false);
                            setErrorMessage(mContext.getString(R.string.error));
                        }

                        // Tracked after both the success path and the catch path, but not when
                        // validation returned early.
                        Util.trackEvent("FIRST_APPEAL", "CLICK", "PayNow");
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        showProgress(false);
                        setErrorMessage(mContext.getString(R.string.error));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // The POST form body is built when the request is sent, from the current
                // mTrackData.
                return getNameValuepareForOrder();
            }
        };
        AppController.getInstance().addToRequestQueue(req, "");
    }

    /**
     * Sends the application id as a decimal string and the type "SA", which marks this as a
     * second-appeal order.
     */
    public Map<String, String> getNameValuepareForOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + mTrackData.getId());
        params.put("type", "SA");

        return params;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy rather than with the view, so payment results
        // still arrive while the view is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onPaymentChangedEvent(PaymentChangedEvent paymentChangedEvent) {

        // Only successes are handled; a failure event leaves isPaymentProcessing set.
        if (paymentChangedEvent.paymentSuccess) {
            Util.trackEvent("SECOND_APPEAL",
                    "SECOND_APPEAL_PAYMENT_STATUS_TO_IXRABEX",
                    "SUCCESS");

            if (isPaymentProcessing) {
                showPaymentSuccessful();

                // The reload brings the server's paid state, so updateStatus then swaps the form
                // for the success text.
                getLatestData();

                isPaymentProcessing = false;
            }
        }
    }

    private void showPaymentSuccessful(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.payment_successful));

        builder.setMessage(getString(R.string.sa_paid));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // getButton works only after show, so the positive button's handler is replaced here; it
        // just dismisses the dialog.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void getLatestData(){

        // The application id and the email form the path of the lookup URL.
        String url = "https://portal.example/mobile/information/" + mTrackData.getId() + "/" + mTrackData.getEmail() + "/";
        showProgress(true);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // This renders the data from before the copy below; setTrackData then runs
                        // updateStatus again through loadData with the copied fields.
                        updateStatus();
                        showProgress(false);
                        try {
                            TrackData newTrackData = TrackData.getTrackData(response);
                            // Fields are copied into the existing object rather than replacing it;
                            // if parsing throws, the old data stays and setTrackData still runs.
                            mTrackData.copyTrackData(newTrackData);
                        } catch (Exception ex) {
                            Log.e(TAG, "Exception", ex);
                        }

                        // Re-rendering through loadData also fetches the payment metadata again.
                        setTrackData(mTrackData);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, " Error " + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showProgress(false);
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "");

    }

    /**
     * Progress goes through the host cast to ActivityTrackData; with no host attached, the call is
     * dropped.
     */
    private void showProgress(boolean show){

        if (getActivity() == null)
            return;

        ((ActivityTrackData) getActivity()).showProgress(show);
    }

    private void setErrorMessage(String message){
        if (getActivity() == null)
            return;
        ((ActivityTrackData) getActivity()).setErrorMessage(message);
    }

    private void setErrorMessage(int messageId){
        if (getActivity() == null)
            return;
        ((ActivityTrackData) getActivity()).setErrorMessage(messageId);
    }

    /**
     * Shows either the form or the success text, depending on whether the second appeal is paid.
     */
    private void updateStatus(){
        // Without a view (its tab is away) there is nothing to update; onActivityCreated shows the
        // status once the view is back.
        if (getView() == null)
            return;

        // A saPaid of 1 hides the form and shows the success view. The text becomes "payment
        // received" only while isSaFiled is not 1; otherwise the layout's own text stays.
        if(mTrackData.getSaPaid()==1){
            mFirstAppealDetailsHolder.setVisibility(View.GONE);
            getView().findViewById(R.id.first_appeal_filled_success).setVisibility(View.VISIBLE);
            if(mTrackData.getIsSaFiled()!=1){
                ((TextView)getView().findViewById(R.id.first_appeal_filled_success))
                        .setText(getString(R.string.second_appeal_payment_received));
            }
        }else{
            mFirstAppealDetailsHolder.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.first_appeal_filled_success).setVisibility(View.GONE);
        }

    }//updateStatus()

    /**
     * Needs both the data and the views, and returns until both exist. That is why both
     * setTrackData and onActivityCreated call it.
     */
    private void loadData(){
        if(mTrackData==null || mExpectedDateView==null)
            return;

        mExpectedDateView.setText(getString(R.string.apply_after_second_appeal, mTrackData.getExpectedDate()));

        updateStatus();

        // Every load refreshes the payment metadata, so the cached merchant fields are usually
        // ready before the user taps pay.
        getPaymentMetadata();
    }


    /**
     * When offline, it shows the no-internet error and sends nothing. Otherwise it fetches the key
     * id and branding, caches the branding in fields and sets the key on the checkout.
     */
    private void getPaymentMetadata() {
        if (!Util.isConnectingToInternet(mContext)) {
            setErrorMessage(R.string.no_internet);
            return;
        }

        showErrorMessage(false);

        showProgress(true);

        StringRequest req = new StringRequest(Request.Method.GET, "https://portal.example/mobile/getPaymentMetaData/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "--------------------------" + response);

                        JSONObject paymentMetadataResponse = Util.getJSONFromString(response);
                        try {
                            String key = Util.getStringFromJson(paymentMetadataResponse, "key_id");
                            String merchantName = Util.getStringFromJson(paymentMetadataResponse, "name");
                            String logoURL = Util.getStringFromJson(paymentMetadataResponse, "logoURL");
                            String themeColor = Util.getStringFromJson(paymentMetadataResponse, "themeColor");

                            // An empty key id aborts before any cached field or the checkout key
                            // is changed, so any earlier values stay.
                            if (TextUtils.isEmpty(key)) {
                                setErrorMessage("Could not get payment information ");
                                showProgress(false);
                                return;
                            }

                            // Stored even when empty; the pay button then fetches the metadata
                            // again instead of ordering.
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

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        showProgress(false);
                        setErrorMessage(mContext.getString(R.string.error));
                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "");

    }

    private void showErrorMessage(boolean show){
        if (getActivity() == null)
            return;
        ((ActivityTrackData) getActivity()).showErrorMessage(show);
    }

    private void showErrorMessage(int messageId){
        if (getActivity() == null)
            return;
        ((ActivityTrackData) getActivity()).setErrorMessage(getString(messageId));
    }

    /**
     * Returns true only when both storage permissions are granted; camera permission is requested
     * but not checked here. Otherwise it asks for all three together and returns false, so the
     * caller stops.
     */
    private boolean askPermission(){

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            return true;
        }

        requestPermissions(

                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},

                REQUEST_WRITE_STORAGE);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // All three permissions must be granted; otherwise a warning toast shows. Nothing
            // resumes in either case, and the user repeats the tap.
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Only warns; the permission is not asked again until the next button tap or
                    // view creation.
                    Util.toast(R.string.write_storage_permission_warning);
                    return;
                }
                return;
            }
        }
    }
}
