/*
 * Screen where an applicant answers a request for more information and may attach an image. The
 * application id and email come from setters or setDataJSON and must be set before
 * onActivityCreated. There initViews binds the views, shows the stored temp image and GETs the
 * applicant name and info. Picking an image goes through a chooser activity and onActivityResult.
 * Submit runs UploadFileToServer, which POSTs a multipart body with id, answer and the optional
 * image, reporting percent progress. Its result string decides between the inherited error message
 * and a success toast followed by the rate dialog.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.AndroidMultiPartEntity;
import com.ixrabex.android.AppController;
import com.ixrabex.android.R;
import com.ixrabex.android.callback.CallbackEndAction;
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
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FragmentMoreInfoNeeded extends MyFragment
{
    private static final String TAG = "OI:FragmentMoreInfoNeeded";
    private EditText mEditTextAnswer;
    private RadioGroup mRadioGroupHasAttachment;
    private String mAppId;
    private String mEmail;
    private ImageView mImageView;
    private Button mButtonSubmit;
    private static final int LOAD_IMAGE = 100;
    private TextView mTextViewName;
    private TextView mTextViewInfo;
    private TextView mTextViewPercentage;
    private View mImageEdit;
    private View mProgressHolder;
    private View mImageHolder;
    private ProgressWheel mProgressWheel;
    /**
     * Given to the rate dialog after a successful upload; it finishes the host activity only while
     * the fragment is still attached.
     */
    private CallbackEndAction callbackEndAction = new CallbackEndAction()
    {
        @Override
        public void endAction()
        {
            if (getActivity() != null)
                getActivity().finish();
        }
    };

    /**
     * Byte length of the multipart body, set just before the POST so the progress callback can
     * turn bytes sent into a percentage.
     */
    private long mTotalSize = 0;

    /**
     * Reads the "email" and "app_id" keys; a null object returns early and keeps any values set
     * earlier through the setters.
     */
    public void setDataJSON(JSONObject dataObject)
    {
        if(dataObject == null)
            return;

        mEmail = Util.getStringFromJson(dataObject, "email");
        mAppId = Util.getStringFromJson(dataObject, "app_id");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_more_infoneeded, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }


    private void initViews(View v)
    {
        Log.wtf("Inside initViews");
        mEditTextAnswer = (EditText)v.findViewById(R.id.answer);
        mImageView = (ImageView)v.findViewById(R.id.image);
        mRadioGroupHasAttachment = (RadioGroup)v.findViewById(R.id.have_attachment);
        mButtonSubmit = (Button)v.findViewById(R.id.submit);
        mTextViewName = (TextView)v.findViewById(R.id.name);
        mTextViewInfo = (TextView)v.findViewById(R.id.info);
        mImageEdit = v.findViewById(R.id.layout_image_edit);
        mProgressHolder = v.findViewById(R.id.progress_wheel_holder);
        mImageHolder = v.findViewById(R.id.image_holder);
        mProgressWheel = (ProgressWheel)v.findViewById(R.id.progress_wheel);
        mTextViewPercentage = (TextView)v.findViewById(R.id.percentage);

        // The image and its holder stay hidden until the user picks "yes" in the attachment group.
        mImageView.setVisibility(View.GONE);
        mImageHolder.setVisibility(View.GONE);
        mImageView.setOnClickListener(mOnClickListener);
        mRadioGroupHasAttachment.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mButtonSubmit.setOnClickListener(mOnClickListener);
        mImageEdit.setOnClickListener(mOnClickListener);

        showInnerProgress(false);

       // Loads whatever is in the shared temp image file into the preview. BitmapFactory returns
       // null when the file is missing or cannot be decoded, which leaves the image view empty.
       File file =   Util.getTempImage();
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                options);

        mImageView.setImageBitmap(bitmap);
        // get status(more info needed) of the app
        getMoreInfoNeededFromServer();
    }


    /**
     * Shows or hides the image preview and its holder together, following the yes/no attachment
     * choice.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.yes:
                    mImageView.setVisibility(View.VISIBLE);
                    mImageHolder.setVisibility(View.VISIBLE);
                    break;

                case R.id.no:
                    mImageView.setVisibility(View.GONE);
                mImageHolder.setVisibility(View.GONE);
                break;
            }
        }
    };

    /**
     * Tapping the image or its edit overlay opens the image chooser; tapping submit starts the
     * upload.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.image:
                case R.id.layout_image_edit:
                    loadImage();
                    break;

                case R.id.submit:
                    postData();
                    break;
            }
        }
    };


    public void setAppId(String appId)
    {
        mAppId = appId;
    }


    public void setEmail(String email)
    {
        mEmail = email;
    }


    /**
     * With no connection an error is shown and nothing is sent. With an empty id or email the
     * method returns quietly, without showing progress or sending a request.
     */
    private void getMoreInfoNeededFromServer()
    {
        if(!Util.isConnectingToInternet(mContext))
        {
            setErrorMessage(R.string.no_internet);
            return;
        }

        Log.wtf("inside getMoreInfoNeededFromServer mAppNo "+mAppId+" mEmial "+mEmail);
        if(TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mEmail))
            return;

        showProgress(true);
         // The id and email go into the path, so an id "A1" and email "x@y" give URL_GET_MORE_INFO
         // + "/A1/x@y".
         String url = NetworkUtil.URL_GET_MORE_INFO + "/" + mAppId +"/"+ mEmail;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
        url, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d(TAG, response.toString());
            showProgress(false);
            processInfoFromServer(response);
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            showProgress(false);
            setErrorMessage(mContext.getString(R.string.error) );
        }
    });
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "");
    }



    /**
     * A JSON "status" of 1 fills the name and info labels; unparsable text or any other status
     * shows the internal error message instead.
     */
    private void processInfoFromServer(String response)
    {
        Log.wtf(" response of MoreInfoNeeded "+response);

        JSONObject responseJson = null;
        try
        {
            responseJson = new JSONObject(response);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception", ex);
            setErrorMessage(R.string.internal_error);
            return;
        }

        if (Util.getIntFromJson(responseJson, "status") == 1)
        {
            mTextViewName.setText(Util.getStringFromJson(responseJson, "name"));
            mTextViewInfo.setText(Util.getStringFromJson(responseJson, "info"));
        }
        else
        {
            setErrorMessage(R.string.internal_error);
        }
    }


    private void loadImage()
    {
        // The LOAD_IMAGE request code is matched in onActivityResult to route the picked image to
        // showImage.
        startActivityForResult(Util.getPickImageChooserIntent(mContext), LOAD_IMAGE);
    }


    private void postData()
    {
        new UploadFileToServer().execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves the current image untouched.
        if (resultCode != Activity.RESULT_OK)
        return;

        if (requestCode == LOAD_IMAGE) {
            showImage(data);
        }
    }


    private void showImage(Intent data)
    {
        try{
            // A failure while resolving the picked URI or setting it on the view is shown as an
            // invalid-file toast instead of crashing.
            Uri imageUri = Util.getPickImageResultUri(mContext, data);
            mImageView.setImageURI(imageUri);
        }
        catch (Exception ex)
        {
            Toast.makeText(mContext, R.string.invalid_file, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Exception ", ex);
        }
    }


    private void showInnerProgress(boolean show)
    {
        // The holder is null until initViews has bound it, so earlier calls do nothing.
        if (mProgressHolder == null)
            return;
        mProgressHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }




    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, and doInBackground
     * runs uploadFile on a worker thread.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            showInnerProgress(true);
            mTextViewPercentage.setText(R.string.uploading);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Making progress bar visible
            showInnerProgress(true);

            // updating progress bar value
            mTextViewPercentage.setText(progress[0] + "%");
        }

        @Override
        protected String doInBackground(Void... params)
        {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile()
        {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(NetworkUtil.getServerUrl(NetworkUtil.URL_POST_MORE_INFO));

            try
            {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener()
                        {

                            @Override
                            public void transferred(long num)
                            {
                               // Bytes written so far over the full body length gives the percent,
                               // so 512 of 2048 bytes publishes 25.
                               publishProgress((int) ((num / (float) mTotalSize) * 100));
                            }
                        });

                if(mRadioGroupHasAttachment.getCheckedRadioButtonId() == R.id.yes)
                {
                    // The shown image is written back to the temp file first; if that fails the
                    // upload is skipped and this error text is returned instead.
                    if(!Util.updateTempImage(mContext, mImageView))
                        return "Error occurred! Please try again!";

                    // Debug logging of the temp file's descriptors before it is added to the body.
                    Log.d("Mass", " " + new FileBody(Util.getTempImage()).toString());
                    Log.d("Mass", " " + Util.getTempImage().getPath());
                    Log.d("Mass", " " + Util.getTempImage().getAbsolutePath());
                    Log.d("Mass", " " + Util.getTempImage().getName());

                    // The part named "image" carries the temp file that updateTempImage has just
                    // refreshed from the view.
                    entity.addPart("image", new FileBody(Util.getTempImage()));
                }


                // The id and the typed answer go in every submission, whether or not an image is
                // attached.
                entity.addPart("id", new StringBody(mAppId));
                entity.addPart("info", new StringBody(mEditTextAnswer.getText().toString()));

                // The length is read after all parts are added, so it covers the optional image as
                // well.
                mTotalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the server body; any other code returns an error string
                // carrying the code, such as "Error occurred! Http Status Code: 500".
                if (statusCode == 200)
                {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }
                else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            }
            catch (ClientProtocolException e)
            {
                // Transport failures return the exception text behind the same prefix.
                responseString = "Error occurred! " + e.toString();
            } catch (IOException e) {
                responseString = "Error occurred! " + e.toString();
            }
            finally
            {
                // Runs on every path, including the early return when updating the temp image
                // fails, so the client's connections are released.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.e(TAG, "Response from server: " + result);
            super.onPostExecute(result);
            showInnerProgress(false);
            // Success is decided by the "Error occurred!" substring, so any server body containing
            // that text is also reported as an error.
            if(result.contains("Error occurred!"))
            {
                setErrorMessage(result);
            }
            else
            {
                Toast.makeText(mContext, R.string.info_sent_successfully, Toast.LENGTH_SHORT).show();
                RateThisApp.showRateDialogAfterTaskSuccess(getActivity(), callbackEndAction);
            }
        }

    }
}
