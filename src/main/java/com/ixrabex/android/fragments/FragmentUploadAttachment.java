/*
 * Lets the user pick an image and/or a PDF or Word document for one tracked application and sends
 * them in a single multipart POST, showing the upload as a percentage. Picking goes through
 * chooser intents. onActivityResult copies each pick into a temp file through Util and sets the
 * fileSelected or pdfSelected flag. The upload task reads those flags later, on its worker thread,
 * to decide which parts to send. Its String result, either the server's body or an error text,
 * goes to the host activity's info or error banner, because the fragment forwards all messages and
 * progress to MainActivity or ActivityGetAttachment. Storage permissions are asked for when the
 * activity is created, before the views are wired.
 */
package com.ixrabex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixrabex.android.ActivityGetAttachment;
import com.ixrabex.android.AndroidMultiPartEntity;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.RateThisApp;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Works with MainActivity or ActivityGetAttachment as host; with any other host the message and
 * progress forwarders below do nothing.
 */
public class FragmentUploadAttachment  extends Fragment {
    private static final String TAG = "OI:FragmentUploadResponse";
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, so the
     * two must stay distinct.
     */
    public static final int KEY_LAUNCH_LOAD_IMAGE = 1212;
    public static final int KEY_LAUNCH_MODE_PDF = 1213;
    /**
     * Request code for the permission request; onRequestPermissionsResult acts on this code only.
     */
    private static final int REQUEST_WRITE_STORAGE = 10;
    private TextView mAppNo;
    private ImageView mImageView;
    private Button mButtonUpload;
    private TextView mTextViewPercentage;
    private ImageView mImageClearFile;
    private ImageView mImageClearPdf;
    private View mProgressHolder;
    private ProgressWheel mProgressWheel;
    private TrackData mTrackData;
    /**
     * True only while a picked image has been copied into the temp image file; the clear icon
     * resets it, which alone stops the image part from being sent.
     */
    private boolean fileSelected = false;
    /**
     * Byte length of the whole multipart body, set just before the request so the progress
     * listener can turn bytes sent into a percentage.
     */
    private long mTotalSize = 0L;
    private Context mContext;
    /**
     * Set once an accepted document has been picked; together with a non-null docURI it adds the
     * "document" part.
     */
    private boolean pdfSelected;
    private Uri docURI;
    private TextView textSelectPdf;

    /**
     * May be called before or after the view exists; with no view yet, initViews shows the number
     * from mTrackData once the views are found.
     */
    public void setTrackData(TrackData mTrackData) {
        this.mTrackData = mTrackData;
        if (getView() != null) {
            TextView textAppNo = (TextView) getView().findViewById(R.id.app_no);
            textAppNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context, which outlives the host activity and serves the chooser
        // intents, toasts and Util calls.
        mContext = activity.getApplicationContext();
    }

    private boolean isNullActivity() {
        return getActivity() == null;
    }

    private void showNoInternetErrorMessage() {
        setErrorMessage(R.string.network_error);
    }

    /**
     * Each forwarder returns early when the fragment is detached, and otherwise calls the
     * same-named method on whichever of the two host types is attached.
     */
    public void setInfoMessage(String message) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMessage(message);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).setMessage(message);
        }
    }

    public void setInfoMessage(int id) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMessage(id);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).setMessage(id);
        }
    }

    public void showProgress(boolean show) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgress(show);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).showProgress(show);
        }
    }

    public void setErrorMessage(int id) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(id);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).setErrorMessage(id);
        }
    }

    public void setErrorMessage(String message) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setErrorMessage(message);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).setErrorMessage(message);
        }
    }

    public void showErrorMessage(boolean show) {
        if (isNullActivity()) return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showErrorMessage(show);
        } else if (getActivity() instanceof ActivityGetAttachment) {
            ((ActivityGetAttachment) getActivity()).showErrorMessage(show);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_attachment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Permissions are checked first; initViews can then use getView because onCreateView has
        // already returned the inflated layout.
        super.onActivityCreated(savedInstanceState);
        askPermission();
        initViews(getView());
    }

    private void initViews(View view) {
        mImageView = (ImageView) view.findViewById(R.id.image);
        mAppNo = (TextView)view.findViewById(R.id.app_no);
        textSelectPdf=(TextView)view.findViewById(R.id.text_select_pdf);
        mButtonUpload = (Button) view.findViewById(R.id.button_upload);
        mTextViewPercentage = (TextView) view.findViewById(R.id.percentage);
        mImageClearFile = (ImageView) view.findViewById(R.id.image_clear_file);
        mImageClearPdf = (ImageView) view.findViewById(R.id.image_clear_pdf);
        mProgressHolder = view.findViewById(R.id.progress_wheel_holder);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        mButtonUpload.setOnClickListener(mOnClickListener);
        mImageView.setOnClickListener(mOnClickListener);
        textSelectPdf.setOnClickListener(mOnClickListener);
        mImageClearFile.setOnClickListener(mOnClickListener);
        mImageClearPdf.setOnClickListener(mOnClickListener);

        // The progress holder starts hidden until the upload task shows it in onPreExecute.
        showInnerProgress(false);
        if (mTrackData != null) {
            mAppNo.setText(getString(R.string.app_no_upload, mTrackData.getId()));
        }
    }

    /**
     * Only the preview and the flag are reset; the temp image file is left in place but is no
     * longer sent.
     */
    private void clearSelectedFile() {
        if (fileSelected) {
            mImageView.setImageResource(R.drawable.attachment);
            fileSelected = false;
        }

    }
    private void clearSelectedPdf(){
        if(pdfSelected){
            textSelectPdf.setText(getString(R.string.select_a_document));
            pdfSelected=false;
        }
    }
    /**
     * One listener serves all five clickable views and dispatches by view id; any other id is
     * ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_upload:
                    uploadImageTosServer();
                    break;
                case R.id.image:
                    launchCaptureImage();
                    break;
                case R.id.image_clear_file:
                    clearSelectedFile();
                    break;
                case R.id.text_select_pdf:
                    launchSelectPdf();
                    break;
                case R.id.image_clear_pdf:
                    clearSelectedPdf();
                    break;
            }
        }
    };
    private void launchSelectPdf(){
        startActivityForResult(Util.getPickPdfChooserIntent(mContext), KEY_LAUNCH_MODE_PDF);
    }
    private void launchCaptureImage() {
        startActivityForResult(Util.getPickImageChooserIntent(mContext), KEY_LAUNCH_LOAD_IMAGE);
    }

    /**
     * A new task is created on every tap, because an AsyncTask instance can be executed only once.
     */
    private void uploadImageTosServer() {
        Util.hideKeyBoard(mContext, getView());
        new UploadFileToServer() .execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Mass","inside OnActivityResult");
        // Cancelled or failed picks fall through untouched, so any earlier selection stays as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KEY_LAUNCH_LOAD_IMAGE) {
                try {
                    Uri imageUri = Util.getPickImageResultUri(mContext, data);
                    if (imageUri != null) {
                        // The image is copied into the temp image file that uploadFile sends, then
                        // previewed; it counts as selected only once the copy is made.
                        fileSelected = Util.updateTempImage(mContext, imageUri);
                        showImage(imageUri);

                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.invalid_file, Toast.LENGTH_SHORT).show();
                   Log.e(TAG, "Exception ", e);
                }
            }
            if (requestCode == KEY_LAUNCH_MODE_PDF) {
                try {
                    Uri pdfUri = Util.getPickPdfResultUri(data);
                    if (pdfUri != null) {
                        // Accepts a last path segment ending in .pdf, .doc or .docx, all lower or
                        // all upper case; for example "form.pdf" passes, while "form.Pdf" or a
                        // segment with no extension only gets the toast.
                        if(pdfUri.getLastPathSegment().endsWith(".pdf")||pdfUri.getLastPathSegment().endsWith(".PDF")||
                                pdfUri.getLastPathSegment().endsWith(".doc")||pdfUri.getLastPathSegment().endsWith(".DOC")||
                                pdfUri.getLastPathSegment().endsWith(".docx")||pdfUri.getLastPathSegment().endsWith(".DOCX")){
                            pdfSelected = true;
                            // uploadFile later sends the copy made here, under this URI's name.
                            docURI=pdfUri;
                            Util.updateTempPdf(mContext, pdfUri);
                            showPdfSelected(pdfUri);
                        } else{
                            Util.toast("Please select a pdf or word document");
                        }


                    }
                } catch (Exception e) {
                    // Any exception while resolving or copying the document ends in the
                    // invalid-file toast and a log entry.
                    Toast.makeText(mContext, R.string.invalid_file, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Exception ", e);
                }
            }
        }
    }

    private void showPdfSelected(Uri pdfUri) {
        textSelectPdf.setText("Selected Document: \n"+pdfUri.getLastPathSegment());
    }

    private void showImage(Uri imageUri) {
        Log.d("Mass","URI "+imageUri);
        mImageView.setImageURI(imageUri);
    }

    /**
     * mProgressHolder is null until initViews runs, so calls made before then do nothing.
     */
    private void showInnerProgress(boolean show) {
        if (mProgressHolder == null) return;
        mProgressHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the main thread and update views;
     * doInBackground runs uploadFile off that thread.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            showInnerProgress(true);
            mTextViewPercentage.setText(R.string.uploading);
            showErrorMessage(false);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            showInnerProgress(true);
            // For example, a published value of 25 shows "25%".
            mTextViewPercentage.setText(progress[0] + "%");
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString;

            // Upload when a picked image is shown, or when a document is selected
            if (!(mImageView != null && mImageView.getDrawable() != null && fileSelected || pdfSelected)) {
                // This text contains no "Success", so onPostExecute shows it in the error banner.
                return "Please try again";
            }

            // A fresh client is made for each upload, and the finally block shuts down its
            // connection manager on every path.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(NetworkUtil.getServerUrl(NetworkUtil.FILE_UPLOAD_URL));

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Worked example: with mTotalSize 2000 and num 500, 500 / 2000f =
                                // 0.25, times 100 gives 25. The float cast keeps the fraction;
                                // long division would give 0 until the end.
                                publishProgress((int) ((num / (float) mTotalSize) * 100));
                            }
                        });

                // An image and a document can both go in one request when both are selected.
                if (fileSelected) {
                    File sourceFile = Util.getTempImage();
                    entity.addPart("image", new FileBody(sourceFile));

                }
                if(pdfSelected && docURI !=null){
                    File docFile= Util.getTempPdf();
                    // The temp copy is sent under the picked URI's file name, so a last segment
                    // "report.docx" becomes the part's filename "report.docx", with the generic
                    // binary content type.
                    entity.addPart("document", new FileBody(docFile, ContentType.DEFAULT_BINARY, new File(docURI.getLastPathSegment()).getName()));
                }

                // Without track data the form carries only the file parts; with it, "type" is
                // "image" even when only a document is attached.
                if (mTrackData != null) {
                    entity.addPart("app_no", new StringBody("" + mTrackData.getId()));
                    entity.addPart("type", new StringBody("image"));
                    entity.addPart("category",new StringBody("rti"));
                }

                // The length is read after every part has been added and before execute, so the
                // listener's denominator covers the whole body.
                mTotalSize = entity.getContentLength();
                Log.i(TAG, entity.toString());
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the server's body; any other code gives a message
                // carrying it, for example 500 gives "Error occurred! Http Status Code: 500".
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Protocol and I/O failures become the exception's text, so the task always
                // delivers a String.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "Response from server: " + result);
            super.onPostExecute(result);
            showInnerProgress(false);
            // Success is decided by substring: any result containing "Success" goes to the info
            // banner and may trigger the rate dialog, and everything else goes to the error
            // banner, including "Please try again" and exception texts.
            if (result.contains("Success")) {
                setInfoMessage(result);
                RateThisApp.showRateDialogAfterTaskSuccess(getActivity());
            } else {
                setErrorMessage(result);
            }

        }

    }


    private void askPermission() {
        // Only write and read storage are checked; camera is requested along with them whenever
        // either is missing, and never on its own.
        boolean write = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        write = write && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (!write) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // All three permissions must be granted; any denial shows a warning and finishes
                // the host activity.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), R.string.write_storage_permission_warning, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                return;
            }
        }
    }
}
