/*
 * Lets the user supply an image or a signature for a tracked application by camera, gallery pick
 * or signature pad, then hands the file path and upload details to UploadActivity. Each button
 * records mType, and for signatures mSignType, in the click listener. onActivityResult later reads
 * those values together with fileUri, so all of them are saved in onSaveInstanceState and restored
 * in onActivityCreated in case the fragment is recreated while the camera or chooser is open. The
 * camera, signature-capture and file buttons first pass askPermission, which starts a request and
 * returns false when storage access is missing, so the user taps again after granting. The
 * signature pad starts ActivitySignature directly, without waiting for a result.
 */
package com.ixrabex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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

/**
 * Error messages reach the host only when it is a MainActivity.
 */
public class FragmentUploadSignature extends Fragment {
    private static final String TAG = "OI:FragmentUpload";
    private static final int REQUEST_WRITE_STORAGE = 10;
    /**
     * The camera writes to this file while this fragment may be recreated, so it is saved under
     * "file_uri" and restored in onActivityCreated, with the upload type and the application.
     */
    private Uri fileUri; // file url to store the captured image
    /**
     * Supplies the application id for every launched intent; set through setTrackData or restored
     * from the saved bundle.
     */
    private TrackData mTrackData;
    private Context mContext;
    /**
     * "image", "signature" or "file", set by the tapped button and forwarded as the "type" extra;
     * mSignType, "Camera" or "signPad", is set only by the two signature buttons.
     */
    private String mType;
    private String mSignType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Mass","FragSig inside OnCreateView");
        return inflater.inflate(R.layout.fragment_upload, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Mass","FragSig inside onActiviyCreated");
        init(getView());
        Util.hideKeyboard(mContext, getView());

        // Present only after recreation; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // get the file url
            fileUri = savedInstanceState.getParcelable("file_uri");
            mType = savedInstanceState.getString("type");
            mSignType = savedInstanceState.getString("signature_type");
            mTrackData = savedInstanceState.getParcelable("track_data");
        }

        // The returned flag is ignored here; this call only raises the request early.
        askPermission();
    }

    private void init(View view) {
        Button signPad = (Button) view.findViewById(R.id.signature_pad);
        signPad.setOnClickListener(mOnClickListener);
        Button captureSignature = (Button) view.findViewById(R.id.capture_signature);
        captureSignature.setOnClickListener(mOnClickListener);
        Button uploadFile = (Button) view.findViewById(R.id.upload_file);
        uploadFile.setOnClickListener(mOnClickListener);
        Button captureImage = (Button) view.findViewById(R.id.capture_image);
        captureImage.setOnClickListener(mOnClickListener);
        Log.d("Mass","FragSig inside init");
        if (mTrackData != null) {
            Log.d("Mass","FragSig inside if mTrackData " +mTrackData.toString());
            TextView textAppNo = (TextView) view.findViewById(R.id.app_no);
            textAppNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).clearErrorMessage();
            // On a missing permission each guarded case starts a request and returns before
            // launching anything or changing mType.
            switch (v.getId()) {
                case R.id.capture_image:
                    if (!askPermission()) return;
                    captureImage();
                    mType = "image";
                    break;
                case R.id.capture_signature:
                    if (!askPermission()) return;
                    captureImage();
                    mType = "signature";
                    mSignType="Camera";
                    break;
                case R.id.signature_pad:
                    launchSignatureActivity();
                    mType = "signature";
                    mSignType = "signPad";
                    break;
                case R.id.upload_file:
                    if (!askPermission()) return;
                    pickFile();
                    mType = "file";
                    break;
            }
        }
    };

    private void launchSignatureActivity() {
        Intent i = new Intent(getActivity(), ActivitySignature.class);
        // The id is sent as a string, for example id 42 becomes "42".
        i.putExtra("app_no", "" + mTrackData.getId());
        startActivity(i);
    }

    /**
     * Accepts images only; the result comes back under PICK_FILE_RESULT_CODE.
     */
    private void pickFile() {
        // CATEGORY_OPENABLE limits the pick to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.upload_file_from)), Constants.PICK_FILE_RESULT_CODE);
    }

    /**
     * Like the view-less path in init, the label is set here only if the view already exists.
     */
    public void setTrackData(TrackData app) {
        mTrackData = app;
        Log.d("Mass","inside setTrackData "+mTrackData.toString());
        if (getView() != null) {
            Log.d("Mass","indide getView setting AppNo "+mTrackData.getId());
            TextView textAppNo = (TextView) getView().findViewById(R.id.app_no);
            textAppNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
        outState.putString("type", mType);
        outState.putString("signature_type", mSignType);
        // putParcelable requires TrackData to be Parcelable; the same key is read back in
        // onActivityCreated.
        outState.putParcelable("track_data", mTrackData);
    }

    private void captureImage() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Set before the camera starts and read again in launchUploadActivity once the result
        // arrives.
        fileUri = getOutputMediaFileUri(Constants.MEDIA_TYPE_IMAGE);
        // Without an output location the camera is not started at all.
        if (fileUri == null) {
            return;
        }

        // The camera writes the photo to fileUri's file, through the provider's uri, so
        // launchUploadActivity uses that path rather than the result intent.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Util.getContentUri(new File(fileUri.getPath())));

        // start the image capture Intent
        startActivityForResult(intent, Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        // Wraps the file as a file-scheme Uri; captureImage converts its path into a content Uri
        // through Util before handing it to the camera.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    private static File getOutputMediaFile(int type) {
        // Only MEDIA_TYPE_IMAGE yields a file; any other type gives null.
        if (type == Constants.MEDIA_TYPE_IMAGE) {
            return Util.getImageMediaFile();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                // RESULT_OK sends fileUri's path with isImage true; cancellation and any other
                // code show different error strings.
                if (resultCode == getActivity().RESULT_OK) {
                    launchUploadActivity(true);
                } else if (resultCode == getActivity().RESULT_CANCELED) {
                    // user cancelled Image capture
                    showErrorMessage(R.string.capture_user_cancelled);
                } else {
                    // failed to capture image
                    showErrorMessage(R.string.failed_to_capture);
                }
                break;

            case Constants.PICK_FILE_RESULT_CODE:
                //picked image from file browser
                if (resultCode == getActivity().RESULT_OK) {
                    if (data.getData() == null) return;
                    if (data.getData().toString().startsWith("content://")) {
                        launchFileUploadActivity(data.getData(), Util.getRealPathFromUri(mContext, data.getData()));
                    } else {
                        showErrorMessage(R.string.invalid_file);
                    }

                }
                break;
        }
    }

    private void launchUploadActivity(boolean isImage) {
        // Passes the path, the isImage flag, the id, mType, mSignType and the fixed category
        // "rti"; UploadActivity receives everything it needs through these extras.
        Intent i = new Intent(getActivity(), UploadActivity.class);
        i.putExtra("filePath", fileUri.getPath());
        i.putExtra("isImage", isImage);
        i.putExtra("app_no", "" + mTrackData.getId());
        i.putExtra("type", mType);
        i.putExtra("signatureType",mSignType);
        i.putExtra("category","rti");
        startActivity(i);

    }

    private void launchFileUploadActivity(Uri data, String filePath) {
        // Differs from launchUploadActivity only in where the path comes from and in asking
        // Util.isImage about the picked URI.
        Intent i = new Intent(getActivity(), UploadActivity.class);
        i.putExtra("filePath", filePath);
        i.putExtra("isImage", Util.isImage(mContext, data));
        i.putExtra("app_no", "" + mTrackData.getId());
        i.putExtra("type", mType);
        i.putExtra("signatureType",mSignType);
        i.putExtra("category","rti");
        startActivity(i);
    }

    /**
     * Under any other host type the message is dropped.
     */
    private void showErrorMessage(int id) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(id);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // A denial leaves the user on this screen with a toast and a banner; the buttons
                // keep asking again through askPermission.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), R.string.write_storage_permission_warning, Toast.LENGTH_SHORT).show();
                    showErrorMessage(R.string.write_storage_permission_warning);
                }
                return;
            }
        }
    }

    private boolean askPermission() {
        // Returns true only when both storage permissions are held; camera is not checked here.
        boolean write = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        write = write && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        if (write) return true;

        // Asked through the fragment, so that the answer reaches onRequestPermissionsResult here.
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, REQUEST_WRITE_STORAGE);
        return false;

    }
}
