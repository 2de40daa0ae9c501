/*
 * Lets the user attach a signature, a camera photo or a picked image file to an application held
 * in mTrackData, then passes the result to UploadActivity. Button clicks go through
 * mOnClickListener, which starts the signature pad, the camera or a file chooser and records mType
 * and mSignType. Camera and chooser results come back to onActivityResult, which forwards the file
 * path, type, signature type and application number. fileUri, mType, mSignType and mTrackData are
 * saved in onSaveInstanceState and restored in onActivityCreated. mTrackData must be set, through
 * setTrackData or restored state, before the signature pad opens or any result arrives, because
 * those paths read its id.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.ActivitySignature;
import com.ixrabex.android.Constants;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.UploadActivity;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.io.File;

public class FragmentUpload extends Fragment {
    private static final String TAG = "OI:FragmentUpload";
    /**
     * Target file of the camera capture; set in captureImage and read in launchUploadActivity once
     * the camera returns.
     */
    private Uri fileUri;
    private Context mContext;
    private TrackData mTrackData;
    /**
     * One of "signature", "image" or "file", set by the click that started the current action.
     */
    private String mType;
    /**
     * Either "signPad" or "Camera", and set only on the two signature paths. It keeps its old
     * value otherwise: after capture_signature and then capture_image, mType is "image" but
     * mSignType is still "Camera", and both are sent on.
     */
    private String mSignType;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context is kept for string lookups, hiding the keyboard and resolving
        // paths.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Mass", "FragUpload inside OnCreateView");
        // With a null root, the layout's root element gets no layout parameters from a parent.
        return inflater.inflate(R.layout.fragment_upload, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Mass", "FragUpload inside onActivityCreated");
        init(getView());

        Util.hideKeyboard(mContext, getView());

        // The camera app can run while this fragment is recreated. The capture target, the upload
        // type and the application are restored here so that onActivityResult can still send the
        // photo.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            mType = savedInstanceState.getString("type");
            mSignType = savedInstanceState.getString("signature_type");
            mTrackData = savedInstanceState.getParcelable("track_data");
        }
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ((MainActivity) getActivity()).clearErrorMessage();

            // Each case starts its activity and then records the type. Results arrive later, so
            // the fields are already set when onActivityResult reads them.
            switch (view.getId()) {
                case R.id.signature_pad:

                    launchSignatureActivity();
                    mType = "signature";
                    mSignType = "signPad";
                    break;
                case R.id.capture_image:
                    captureImage();
                    mType = "image";
                    break;
                case R.id.upload_file:
                    pickFile();
                    mType = "file";
                    break;
                case R.id.capture_signature:
                    // A camera signature uses the same capture flow as a photo and differs only in
                    // the type values passed to UploadActivity.
                    captureImage();
                    mType = "signature";
                    mSignType = "Camera";
                    break;
            }
        }
    };

    /**
     * Initialize UI Traits
     *
     * @param v The rootView from onCreateView()
     */
    private void init(View v) {

        Button b;
        b = (Button) v.findViewById(R.id.signature_pad);
        b.setOnClickListener(mOnClickListener);

        b = (Button) v.findViewById(R.id.capture_signature);
        b.setOnClickListener(mOnClickListener);

        b = (Button) v.findViewById(R.id.upload_file);
        b.setOnClickListener(mOnClickListener);

        b = (Button) v.findViewById(R.id.capture_image);
        b.setOnClickListener(mOnClickListener);

        Log.d("Mass", "FragUpload inside initView");
        // The label is filled here only if mTrackData is already set when init runs. Otherwise
        // setTrackData fills it once it is called.
        if (mTrackData != null) {
            Log.d("Mass", "FragUpload inside if mTrackData " + mTrackData);
            TextView appNo = (TextView) v.findViewById(R.id.app_no);
            appNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    /**
     * Launch SignatureActivity and pass the app no.
     */
    private void launchSignatureActivity() {
        Intent i = new Intent(getActivity(), ActivitySignature.class);
        // Appending "" sends the id as a String extra.
        i.putExtra("app_no", mTrackData.getId() + "");
        startActivity(i);
    }

    /**
     * Show a chooser and make user to pick a file
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Only images are offered, and CATEGORY_OPENABLE limits the choices to items that can be
        // opened as a stream.
        intent.setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);

        // The launched activity is cleared from the task if the task is reset from the launcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.upload_file_from)), Constants.PICK_FILE_RESULT_CODE);
    }


    /**
     * Setting up the track data.
     */
    public void setTrackData(TrackData trackData) {
        mTrackData = trackData;
        // Before the view exists, only the field is stored, and init shows the label later.
        if (getView() != null) {
            TextView appNo = (TextView) getView().findViewById(R.id.app_no);
            appNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read back in onActivityCreated.
        outState.putParcelable("file_uri", fileUri);
        outState.putString("type", mType);
        outState.putString("signature_type", mSignType);
        outState.putParcelable("track_data", mTrackData);
    }

    /**
     * Capturing Camera Image will lauch camera app requrest image capture
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in the field because the camera result carries no path, and launchUploadActivity
        // reads fileUri.getPath().
        fileUri = getOutputMediaFileUri(Constants.MEDIA_TYPE_IMAGE);
        // The camera writes the photo to fileUri's file, through the provider's uri, and does not
        // return it in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getContentUri(new File(fileUri.getPath())));

        // start the image capture Intent
        startActivityForResult(intent, Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        // Callers pass MEDIA_TYPE_IMAGE, because any other type gives a null File, on which
        // Uri.fromFile throws.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        if (type == Constants.MEDIA_TYPE_IMAGE) {
            // Only an image maps to a file. Every other type gives null.
            return Util.getImageMediaFile();
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result, RESULT_OK opens UploadActivity with fileUri's path, and
        // cancellation or any other code shows a message. It then returns so that the file-pick
        // check is not reached.
        if (requestCode == Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            // Check the returned resultCode
            if (resultCode == Activity.RESULT_OK) {
                // Show the Activity for naming with path
                launchUploadActivity(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showErrorMessage(R.string.capture_user_cancelled);
            } else {
                showErrorMessage(R.string.failed_to_capture);
            }

            return;
        }

        // Chooser results other than RESULT_OK are ignored without a message.
        if (requestCode == Constants.PICK_FILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getData() == null) {
                return;
            }

            Uri uri = data.getData();

            // Only content:// Uris are accepted
            if (!uri.toString().startsWith("content://")) {
                showErrorMessage(R.string.invalid_file);
                return;
            }

            // The resolved path is what is uploaded, while the original Uri is passed on so that
            // Util.isImage can decide the isImage flag.
            String path = Util.getRealPathFromUri(mContext, uri);
            launchFileUploadActivity(data.getData(), path);
        }
    }

    private void launchUploadActivity(boolean isImage) {
        Intent i = new Intent(getActivity(), UploadActivity.class);
        // isImage is always true on the camera path, and category is fixed to "rti" on both upload
        // paths.
        i.putExtra("filePath", fileUri.getPath());
        i.putExtra("isImage", isImage);
        i.putExtra("app_no", mTrackData.getId() + "");
        i.putExtra("type", mType);
        i.putExtra("signatureType", mSignType);

        i.putExtra("category", "rti");
        startActivity(i);
    }

    /**
     * Launch UploadActivity for a file picked by the user
     */
    private void launchFileUploadActivity(Uri uri, String path) {
        Intent i = new Intent(getActivity(), UploadActivity.class);
        i.putExtra("filePath", path);
        // Unlike the camera path, isImage here is computed from the picked Uri.
        i.putExtra("isImage", Util.isImage(mContext, uri));
        i.putExtra("app_no", mTrackData.getId() + "");
        i.putExtra("type", mType);
        i.putExtra("signatureType", mSignType);
        i.putExtra("category", "rti");
        startActivity(i);
    }

    private void showErrorMessage(int messageRes) {
        // The message is shown only when the host is a MainActivity and is dropped otherwise.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(messageRes);
        }
    }

}
