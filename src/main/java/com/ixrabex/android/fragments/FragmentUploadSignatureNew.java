/*
 * Lets the user supply a signature or document image in one of three ways: drawing on a signature
 * pad, taking a camera photo, or picking an image through the system chooser. Each way ends by
 * passing a file path to UploadActivity, together with type, signature-source, application-id and
 * category extras. The save, capture and pick buttons first call askPermission; if storage access
 * is missing, the tap is dropped and the user must tap again. For camera shots, the target is kept
 * in fileUri and read back in onActivityResult, while mType and mSignType carry the chosen kind
 * between the click and the launch. Every launch reads mTrackData's id, so setTrackData must have
 * been called first.
 */
package com.ixrabex.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.ixrabex.android.ActivityGetSignature;
import com.ixrabex.android.ActivitySignature;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.UploadActivity;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FragmentUploadSignatureNew extends Fragment {

	private static final String TAG = "OI:FragmentUpload";

	/**
	 * Request code for the permission request; onRequestPermissionsResult only reacts to this
	 * value.
	 */
	private static final int REQUEST_WRITE_STORAGE = 10;

	/**
	 * Distinguishes camera results from picker results in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA = 100;
	private static final int REQUEST_CODE_UPLOAD = 101;

	/**
	 * The only type getOutputMediaFile handles; any other value gives it a null file.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	private Button mButtonOK, mButtonClear;
	private SignaturePad mSignaturePad;
	private TrackData mTrackData;
	private Uri fileUri;
    private Context mContext;
    /**
     * "signature", "image" or "file", depending on which button was tapped last.
     */
    private String mType;
    /**
     * "signPad" or "Camera"; image and file picks leave it unchanged, so it keeps the value from
     * an earlier tap.
     */
    private String mSignType;

	@Override
    public void onAttach(Activity activity) {
	    super.onAttach(activity);
        // The application context is kept, not the activity, and is used for toasts, strings and
        // Util calls.
        mContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        Log.d("Mass", "FragSig inside OnCreateView");
		return inflater.inflate(R.layout.fragment_upload_signature, null);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
        Log.d("Mass", "FragSig inside onActiviyCreated");
        // getView() is non-null here because onCreateView has already returned the layout.
        init(getView());
        Util.hideKeyboard(mContext,getView());
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("file_uri");
		}
		// Permissions are requested as soon as the screen is created, so that later taps usually
		// pass askPermission at once.
		askPermission();
	}
	/**
	 * The application number is only shown if setTrackData ran before the view existed; otherwise
	 * setTrackData fills it in itself.
	 */
	private void init(View root) {
		((Button) root.findViewById(R.id.capture_signature)).setOnClickListener(mOnClickListener);
		((Button) root.findViewById(R.id.upload_file)).setOnClickListener(mOnClickListener);
		((Button) root.findViewById(R.id.capture_image)).setOnClickListener(mOnClickListener);
		mButtonOK = (Button) root.findViewById(R.id.button_ok);
		mButtonClear = (Button) root.findViewById(R.id.button_cancel);
		mSignaturePad = (SignaturePad) root.findViewById(R.id.signature_pad);

		mButtonOK.setText(R.string.save_signature);
		mButtonClear.setText(R.string.clear_pad);
		mButtonOK.setOnClickListener(mOnClickListener);
		mButtonClear.setOnClickListener(mOnClickListener);
        Log.d("Mass", "FragSig inside init");

        if (mTrackData != null){
            Log.d("Mass", "FragSig inside if mTrackData "+mTrackData.toString());
			((TextView) root.findViewById(R.id.app_no)).setText(
					getString(R.string.app_no_upload, mTrackData.getId()));
		}
	}

	/**
	 * A single listener serves all five buttons and dispatches on the view id.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Clears any error left on the host before acting, so an old message does not stay
			// beside a new action.
			if (getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).clearErrorMessage();
			} else if (getActivity() instanceof ActivityGetSignature) {
				((ActivityGetSignature) getActivity()).clearErrorMessage();
			}

			switch (view.getId()) {
				case R.id.button_ok:

					// When permission is missing, askPermission has just issued the request, so
					// this tap does nothing further.
					if (!askPermission()) {
						return;
					}

					try {
						// isEmpty is checked first, so an untouched pad yields null and the user
						// is asked to sign.
						Bitmap bitmap = mSignaturePad.isEmpty() ? null : mSignaturePad.getSignatureBitmap();
						if (bitmap == null) {
							Toast.makeText(mContext, R.string.please_sign, Toast.LENGTH_SHORT).show();
						} else {
							Util.trackEvent("Upload", "Signature", "Signature_OK");
							mType = "signature";
                            mSignType = "signPad";
							// saveBitmapImage returns null when storage is not mounted;
							// launchUploadActivity(String) then returns early, so only the
							// unmounted toast appears.
							String filePath = saveBitmapImage(bitmap);
							launchUploadActivity(filePath);
						}
					} catch (IOException e) {
						Log.e(TAG, "IOException", e);
						Toast.makeText(mContext, R.string.please_try_again, Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.button_cancel:
					mSignaturePad.clear();
					Util.trackEvent("Upload", "Signature", "Signature_Cleared");
					break;

				case R.id.capture_signature:
					if (!askPermission()) {
						return;
					}
					captureImage();
					// Set after captureImage returns, but the camera result arrives later in
					// onActivityResult, so mType and mSignType are already in place when
					// launchUploadActivity(boolean) reads them.
					mType = "signature";
                    mSignType = "Camera";
					break;

				case R.id.capture_image:
					if (!askPermission()) {
						return;
					}
					captureImage();
					mType = "image";
					break;

				case R.id.upload_file:
					if (!askPermission()) {
						return;
					}
					pickFile();
					// Set after pickFile in the same way; the picker result arrives later.
					mType = "file";
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Saves the bitmap as a JPEG media file.
	 *
	 * @param bitmap the signature bitmap
	 * @return the path of the saved file, or null if external storage is not mounted
	 * @throws IOException
	 */
	private String saveBitmapImage(Bitmap bitmap) throws IOException {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage there is nowhere to write, so the user is told and null
		// is returned.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Util.toast(R.string.sdcard_unmounted);
			return null;
		}

		File file = Util.getImageMediaFile();
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			// JPEG at quality 90; the finally block closes the stream even if compress or flush
			// throws, and the IOException then reaches onClick, which shows the retry toast.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}

		return file.getPath();
	}


	/**
	 * Opens ActivitySignature with the application id as a string extra.
	 */
	private void launchSignatureActivity() {

		Intent intent = new Intent(getActivity(), ActivitySignature.class);
		intent.putExtra("app_no", "" + mTrackData.getId());
		startActivity(intent);
	}

	private void pickFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Limits the picker to openable image content; the choice comes back under
		// REQUEST_CODE_UPLOAD.
		intent.setType("image/*")
				.addCategory(Intent.CATEGORY_OPENABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		startActivityForResult(Intent.createChooser(intent,
				mContext.getString(R.string.upload_file_from)), REQUEST_CODE_UPLOAD);
	}
	/**
	 * trackData must be non-null, since the log line calls toString on it; the label is updated
	 * only when the view already exists.
	 */
	public void setTrackData(TrackData trackData) {
		mTrackData = trackData;
        Log.d("Mass","inside setTrackData "+mTrackData.toString());
        if(getView() != null){
            Log.d("Mass","indide getView setting AppNo "+mTrackData.getId());
            ((TextView) getView().findViewById(R.id.app_no)).setText(
                    getString(R.string.app_no_upload, mTrackData.getId()));
        }

	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; onActivityCreated reads it back.
		outState.putParcelable("file_uri", fileUri);
	}

	private void captureImage() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Stored in the field before launching, because the camera's result intent is not used to
		// find the image.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			return;
		}

		// The camera writes the full image to fileUri's file, through the provider's uri. The
		// result intent is not read for the image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getContentUri(new File(fileUri.getPath())));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);

	}

	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	private static File getOutputMediaFile(int type) {
		File mediaFile = null;

		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = Util.getImageMediaFile();
		}

		return mediaFile;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case REQUEST_CODE_CAMERA:

				if (resultCode == Activity.RESULT_OK) {
					// Uploads the file at fileUri's path, marked as an image, with the type and
					// source chosen at click time.
					launchUploadActivity(true);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// User cancelled the image capture
					showErrorMessage(R.string.capture_user_cancelled);
				} else {
					// Image capture failed, advise user
					showErrorMessage(R.string.failed_to_capture);
				}
				break;

			case REQUEST_CODE_UPLOAD:

				// A picker result that is not OK, or that has no data Uri, is ignored without a
				// message.
				if (resultCode == Activity.RESULT_OK) {

					if (data.getData() != null) {
						if (!data.getData().toString().startsWith("content://")) {
							showErrorMessage(R.string.invalid_file);
						} else {
							// The Uri is passed for the image check, and the path resolved by
							// Util.getRealPathFromUri is used as filePath.
							launchFileUploadActivity(data.getData(),
									Util.getRealPathFromUri(mContext, data.getData()));
						}
					}
				}
				break;
		}
	}
	/**
	 * The signature-pad launch uses fixed "signature" and "signPad" values instead of the mType
	 * and mSignType fields.
	 */
	private void launchUploadActivity(String filePath) {

		// A null path means the bitmap was not saved, so nothing is launched.
		if (filePath == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), UploadActivity.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("isImage", true);
		intent.putExtra("type", "signature");
		intent.putExtra("app_no", "" + mTrackData.getId());
        intent.putExtra("signatureType", "signPad");
		intent.putExtra("category", "rti");
		startActivity(intent);
	}

	/**
	 * The camera launch takes the path from fileUri and the type and source from the fields set at
	 * click time.
	 */
	private void launchUploadActivity(boolean isImage) {
		Intent intent = new Intent(getActivity(), UploadActivity.class);
		intent.putExtra("filePath", fileUri.getPath());
		intent.putExtra("isImage", isImage);
		intent.putExtra("app_no", "" + mTrackData.getId());
		intent.putExtra("type", mType);
        intent.putExtra("signatureType", mSignType);
		intent.putExtra("category", "rti");
		startActivity(intent);
	}

	private void launchFileUploadActivity(Uri uri, String realPath) {

		Intent intent = new Intent(getActivity(), UploadActivity.class);
		intent.putExtra("filePath", realPath);
		// Whether the file counts as an image is decided from the Uri by Util.isImage, not
		// assumed.
		intent.putExtra("isImage", Util.isImage(mContext, uri));
		intent.putExtra("app_no", "" + mTrackData.getId());
		intent.putExtra("type", mType);
        intent.putExtra("signatureType", mSignType);
		intent.putExtra("category", "rti");
		startActivity(intent);
	}

	// Shows the error message on the hosting activity
	private void showErrorMessage(int messageId) {
		// Only these two host types can show the message; under any other host it is dropped.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setErrorMessage(messageId);
		} else if (getActivity() instanceof ActivityGetSignature) {
			((ActivityGetSignature) getActivity()).setErrorMessage(messageId);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_WRITE_STORAGE) {
			// Indexes 0 to 2 follow the requested order (write storage, read storage, camera); any
			// denial shows both a toast and the host's error message.
			if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(getActivity(), R.string.write_storage_permission_warning,
						Toast.LENGTH_SHORT).show();
				showErrorMessage(R.string.write_storage_permission_warning);
			}
		}
	}

	private boolean askPermission() {

		// Only the two storage permissions decide the result; CAMERA is requested alongside them
		// but not checked here.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			//don't ask
			return true;
		}

		// Asked through the fragment, so that the answer reaches onRequestPermissionsResult here;
		// the request code must match its check.
		requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		}, REQUEST_WRITE_STORAGE);

		return false;
	}
}
