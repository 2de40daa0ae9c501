package com.ixrabex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixrabex.android.data.GCMessageData;
import com.ixrabex.android.fragments.FragmentAboutUs;
import com.ixrabex.android.fragments.FragmentMoreInfoNeeded;
import com.ixrabex.android.util.Util;

/**
 * Opened from a notification; shows FragmentMoreInfoNeeded and toasts the data read from the
 * intent.
 */
public class ActivityGCMHandle extends AppCompatActivity {

	private static final String TAG = "OI:ActivityGCMHandle";
	private static final String ANALYTICS_STRING =  "GCM";
	private GCMessageData mGCMessageData;

	private Fragment		mContent;
	private FragmentMoreInfoNeeded mFragmentMoreInfoNeeded = new FragmentMoreInfoNeeded();
	private FragmentAboutUs mFragmentAboutUs = new FragmentAboutUs();
	private CharSequence mTitle;

	private Context mContext;

	private TextView      	mTextViewErrorMessage;
	private View 			mProgressView;

	/**
	 * Set a message from Resources on screen
	 * @param stringId Message as Resource String Id
	 */
	public void setMessage(int stringId) {
		if (null == mTextViewErrorMessage)
			return;

		setMessageTextColor(getResources().getColor(R.color.green));
		mTextViewErrorMessage.setText(stringId);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Set a message on screen
	 * @param message Message is a String
	 */
	public void setMessage(String message) {
		if (null == mTextViewErrorMessage)
			return;
		// A null or empty message is ignored, leaving any previous text in place.
		if (TextUtils.isEmpty(message))
			return;

		setMessageTextColor(getResources().getColor(R.color.green));
		mTextViewErrorMessage.setText(message);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Set the color of the message text view
	 * @param color Resolved color value
	 */
	public void setMessageTextColor(int color) {
		mTextViewErrorMessage.setTextColor(color);
	}

	/**
	 * Set an error message from Resources on the screen
	 * @param stringId Error message as Resource String Id
	 */
	public void setErrorMessage(int stringId) {
		if (null == mTextViewErrorMessage)
			return;

		setMessageTextColor(getResources().getColor(R.color.red));
		mTextViewErrorMessage.setText(stringId);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Set an error message on the screen
	 * @param message Error message is a String
	 */
	public void setErrorMessage(String message) {
		if (null == mTextViewErrorMessage)
			return;

		setMessageTextColor(getResources().getColor(R.color.red));
		mTextViewErrorMessage.setText(message);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Show/Hide the error message on screen
	 * @param show true = Show, false = Hide
	 */
	public void showErrorMessage(boolean show) {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clear the existing error message from the screen
	 */
	public void clearErrorMessage() {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setText("");
		mTextViewErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Show/Hide the progress wheel on the screen. Error message is hidden when the wheel is shown
	 * @param show If true, the progress bar is shown. If false, the progress bar is not shown.
	 */
	public void showProgress(boolean show) {
		// Views come from initViews; a missing view makes this a no-op.
		if (null == mProgressView)
			return;

		if (show) { // If progress is being shown, close the error message
			showErrorMessage(false);
		}

		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Runs when a new notification intent reaches this running instance. setIntent is not
		// called, so getIntent() still returns the first intent.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Each intent replaces the previous message data.
		mGCMessageData = GCMessageData.getGcMessageData(intent);
		Toast.makeText(this, mGCMessageData.getNotificationMessage() + " " + mGCMessageData.getHashTAG() + " " + mGCMessageData.getEnumGCMessageWhere().name(), Toast.LENGTH_SHORT).show();
	}

	@Override
  	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_fragment_holder);

    	mContext = getApplicationContext();
		initViews();

		// The fragment is shown regardless of what the intent carries, then the intent is handled.
		fragmentMoreInfoNeeded();

		handleIntent(getIntent());
  	}

	private void fragmentMoreInfoNeeded() {
		mContent = mFragmentMoreInfoNeeded;
		// Set on the fragment before applyContent commits it.
		mFragmentMoreInfoNeeded.setEmail("user@mail.example");
		mFragmentMoreInfoNeeded.setAppId("100");
		mTitle = getString(R.string.more_info_needed);
		applyContent();
	}

	private void testFragment() {
		mContent = mFragmentAboutUs;
		mTitle = getString(R.string.more_info_needed);
		applyContent();
	}

	private void applyContent() {
		getSupportActionBar().setTitle(mTitle);
		// Replace removes whatever fragment was in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
		// Label is "Navigation:" followed by the current title, so it changes with the title
		// string.
		Util.trackEvent("Notification", ANALYTICS_STRING, "Navigation:" + mTitle);
	}

	private void initViews() {
		mTextViewErrorMessage = (TextView)findViewById(R.id.error_message);

		mProgressView = findViewById(R.id.progress_wheel);

		showProgress(false);
	}

}
