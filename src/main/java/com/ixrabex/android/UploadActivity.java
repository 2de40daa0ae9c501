/*
 * Shows an image received from the previous screen and uploads it, with its form fields, to the
 * server as a multipart POST while displaying percentage progress. onCreate requests permissions,
 * reads the intent extras into fields, previews the image, and makes the upload button start an
 * UploadFileToServer task. That task builds the body on a background thread and sets totalSize
 * from the body's length before sending, so the progress callback can turn transferred bytes into
 * a percentage. The result string is then shown in a dialog whose OK button hands
 * callbackEndAction, which finishes the activity, to the rate-app dialog.
 */
package com.ixrabex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrabex.android.callback.CallbackEndAction;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.RateThisApp;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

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

public class UploadActivity extends AppCompatActivity {
	/**
	 * Tag used when logging the server's response in onPostExecute.
	 */
	private static final String TAG = "MainActivity";
	private TextView txtPercentage;
	private Button btnUpload;
	private ProgressBar progressBar;
	private ImageView imgPreview;
	/**
	 * Stays null until onCreate reads the "filePath" extra. Both the preview and the upload read
	 * it.
	 */
	private String filePath = null;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the answer to
	 * askPermission's request.
	 */
	private static final int REQUEST_WRITE_STORAGE = 10;
	private String mAppNo;
	private String mType;
	private String mCategory;
	/**
	 * Optional extra. uploadFile sends it only when it is non-empty.
	 */
	private String mSignType;

	/**
	 * Byte length of the whole multipart body, set in uploadFile before the request runs. It is
	 * the divisor for progress: 500,000 of 2,000,000 bytes transferred gives 25%.
	 */
	long totalSize = 0;
	/**
	 * Passed to the rate dialog after the result alert, so the activity is finished once that flow
	 * ends.
	 */
	private CallbackEndAction callbackEndAction = new CallbackEndAction() {
		@Override
		public void endAction() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);

		txtPercentage = (TextView) findViewById(R.id.txtPercentage);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);

		// The permission request is asynchronous, so onCreate carries on at once. A denial
		// finishes the activity later, in onRequestPermissionsResult.
		askPermission();

		// Receiving the data from previous activity
		Intent i = getIntent();

		// image or video path that is captured in previous activity
		filePath = i.getStringExtra("filePath");
		//recieve app_no type and category
		mAppNo = i.getStringExtra("app_no");
		mType = i.getStringExtra("type");
		mCategory = i.getStringExtra("category");
		mSignType = i.getStringExtra("signatureType");
		TextView textView = (TextView) findViewById(R.id.file_path);
		textView.setText(filePath);

		// The equalsIgnoreCase call is made on the literal, so a null filePath does not throw
		// here. Null is handled by the check further down.
		if ("unknown".equalsIgnoreCase(filePath)) {
			Toast.makeText(getApplicationContext(),
					R.string.file_path_missing, Toast.LENGTH_LONG).show();
			finish();
			// finish() does not stop execution, so the return keeps the rest of onCreate from
			// running.
			return;
		}

		// boolean flag to identify the media type, image or video
		boolean isImage = i.getBooleanExtra("isImage", true);

		if (filePath != null) {
			// Displaying the image or video on the screen
			previewMedia(isImage);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.file_path_missing, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Uploading the file to server
		btnUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button stops a second concurrent upload. Nothing here enables it
				// again, because the result dialog leads to the activity finishing.
				btnUpload.setEnabled(false);
				new UploadFileToServer().execute();
			}
		});

	}

	/**
	 * Displaying captured image/video on the screen
	 */
	private void previewMedia(boolean isImage) {
		// Checking whether captured media is image or video
		if (isImage) {
			imgPreview.setVisibility(View.VISIBLE);

			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = null;
			// Signature images are decoded at full size. Any other image uses inSampleSize 8,
			// which divides width and height by 8: a 4000x3000 photo decodes to 500x375, about
			// 1/64 of the pixels.
			if (mType.equalsIgnoreCase("signature")) {
				bitmap = BitmapFactory.decodeFile(filePath);
			} else {
				// down sizing image
				options.inSampleSize = 8;

				bitmap = BitmapFactory.decodeFile(filePath, options);
			}

			imgPreview.setImageBitmap(bitmap);
		}
	}

	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								RateThisApp.showRateDialogAfterTaskSuccess(UploadActivity.this, callbackEndAction);
							}
						});
		AlertDialog alert = builder.create();
		// The result can arrive after the user has left the screen, and a dialog is not shown on a
		// finishing activity.
		if (!isFinishing())
			alert.show();
	}

	/**
	 * Respond the results of request permission dialog
	 *
	 * @param requestCode
	 * @param permissions {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}
	 * @param grantResults one result per requested permission
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result indexes follow the order of the permissions array in askPermission: write
		// storage, read storage, camera. All three must be granted, or the activity closes.
		if (requestCode == REQUEST_WRITE_STORAGE) {
			// Check if all requested permissions have been granted
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED
					|| grantResults[1] != PackageManager.PERMISSION_GRANTED
					|| grantResults[2] != PackageManager.PERMISSION_GRANTED) {
				// Permission request was denied.
				Toast.makeText(this, R.string.write_storage_permission_warning,  Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Request dynamic permissions
	 */
	private void askPermission() {
		// Check if the storage permissions have been granted
		boolean hasWriteStoragePermission =
				(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
						&&
						(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		// Only the two storage permissions decide whether to ask, but the camera permission is
		// requested with them.
		if (!hasWriteStoragePermission) {
			// Permission is missing and must be requested.
			String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
			ActivityCompat.requestPermissions(this, permissions, REQUEST_WRITE_STORAGE);
		}
	}

	/**
	 * Uploading the file to server
	 * */
	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
		/**
		 * Runs on the UI thread before doInBackground, so the bar starts at zero for this upload.
		 */
		@Override
		protected void onPreExecute() {
			// setting progress bar to zero
			progressBar.setProgress(0);
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread for each publishProgress call. The bar becomes visible only at the
		 * first update.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Making progress bar visible
			progressBar.setVisibility(View.VISIBLE);

			// updating progress bar value
			progressBar.setProgress(progress[0]);

			// updating percentage value
			txtPercentage.setText(String.valueOf(progress[0]) + "%");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread. Its return value goes to onPostExecute.
			return uploadFile();
		}

		private String uploadFile() {
			Util.trackEvent("Upload","Request Server","Request");
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(NetworkUtil.getServerUrl(NetworkUtil.FILE_UPLOAD_URL));

			try {
				// The listener runs on the upload thread during execute. publishProgress moves
				// each value to onProgressUpdate.
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// The float cast avoids integer division, which would give 0 until
								// the last byte. For example, 750,000 of 3,000,000 gives 0.25 *
								// 100 = 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// The file travels as the "image" part. The text fields follow as separate parts.
				File sourceFile = new File(filePath);
				// Adding file data to http body
				entity.addPart("image", new FileBody(sourceFile));

				// Extra parameters if you want to pass to server
				entity.addPart("app_no", new StringBody(mAppNo));
				entity.addPart("type", new StringBody(mType));
				entity.addPart("category", new StringBody(mCategory));
				if (!TextUtils.isEmpty(mSignType)) {
					entity.addPart("signatureType", new StringBody(mSignType));
				}
				// The length is read only after every part has been added, and before execute, so
				// the progress divisor covers the whole body.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// The body is read only on HTTP 200. Any other status becomes a message string, so
				// the alert always gets text.
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
					Util.trackEvent("Upload","Request Server","SUCCESS");
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
					Util.trackEvent("Upload","Request Server", "FAILED" + " statusCode: "+statusCode);
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
				Util.trackEvent("Upload","Request Server", "FAILED"+ " " + e.getMessage());
			} catch (IOException e) {
				responseString = e.toString();
				Util.trackEvent("Upload","Request Server", "FAILED"+ " " + e.getMessage());
			} finally {
				// Runs on success, on an error status and on a caught exception, which releases
				// the connection each time.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);

			// The raw result is shown whether it is a success or an error, and the dialog's OK
			// button leads to the activity closing.
			showAlert(result);

			super.onPostExecute(result);
		}

	}

}
