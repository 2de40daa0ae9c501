/*
 * Runs a multi-screen application form inside a ViewFlipper: personal details, RTI type choice, a
 * summary and a pricing screen. The Next button, or Done on the pincode field, validates whichever
 * child is showing and advances only when it passes. Choosing an RTI type opens
 * QueryDescriptionActivity for a result, and its OK result moves the flipper on. mApplyData
 * collects every step's input and is the state all steps share. From the summary, the data is
 * POSTed to get an order id, then payment metadata is fetched and ActivityPayment is started.
 * Status and error text share one TextView, shown green for information and red for errors.
 */
package com.ixrabex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.callback.CallbackRTITypeListener;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.data.EnumRTIType;
import com.ixrabex.android.fragments.FragmentChooseRTI;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActivityApply extends AppCompatActivity {
	/**
	 * Request code passed to startActivityForResult in launchQueryActivity and matched again in
	 * onActivityResult.
	 */
	public static final int CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY = 3000;
	private static final String TAG = "OI:ActivityApply";
	/**
	 * Accumulates the applicant, query and pricing data across screens; it is later serialized for
	 * the POST and read for the payment intent.
	 */
	private ApplyData mApplyData = new ApplyData(null);
	/**
	 * Last RTI type picked in the chooser fragment; onActivityResult copies it into mApplyData
	 * when the query screen returns OK.
	 */
	private EnumRTIType mEnumRTIType = EnumRTIType.OTHER_RTI;
	private TextView mAppNo;
	Context mContext;

	private View mProgressView;
	private View mExpertHolder;
	private TextView mProgressViewMessage;

	private TextView mTextViewErrorMessage;
	private TextView mTextViewServiceTax;
	private TextView mTextViewProcessingFee;
	private TextView mTextViewShippingFee;
	private TextView mTextViewDraftingFees;
	private TextView mTextViewTotal;

	private ViewFlipper mViewFlipper;
	Button mButtonBack;
	Button mButtonNext;
	EditText mEditTextFirstName;
	EditText mEditTextLastName;
	EditText mEditTextEmail;
	EditText mEditTextMobile;
	EditText mEditTextAddress;
	EditText mEditTextPincode;

	private TextView mPIOAddressTitle;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mPone;
	private EditText mEmail;
	private EditText mAddress;
	private EditText mPincode;
	private EditText mDescription;
	private EditText mPIOAddress;
	private Button mButtonAttachment;
	TextView mTextViewMessage;
	Button mButtonMessageOK;

	private String mChecksumhash;

	private float processingFees;

	private String mOrderID;

	private View mViewExpertDraftingRow;
	/**
	 * Total after service tax, set in updatePriceUI and sent as the transaction amount by
	 * getNameValuepareForChecksum.
	 */
	private float mPaybleAmount;

	private FragmentChooseRTI mFragmentChooseRTI;

	/**
	 * Information messages reuse setMessage, so they get the same green colour and null guard.
	 */
	public void setInfoMessage(int id) {
		setMessage(id);
	}

	public void setInfoMessage(String msg) {
		setMessage(msg);
	}

	/**
	 * Unlike the String overload, this shows the resource text even if the string is empty.
	 */
	public void setMessage(int id) {
		if(mTextViewErrorMessage == null) {
			return;
		}
		setMessageTextColor(getResources().getColor(R.color.green));
		mTextViewErrorMessage.setText(id);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty or null text is ignored, so the previous message, visible or not, stays as it was.
	 */
	public void setMessage(String msg) {
		if(mTextViewErrorMessage == null) {
			return;
		}

		if(!TextUtils.isEmpty(msg)) {
			setMessageTextColor(getResources().getColor(R.color.green));
			mTextViewErrorMessage.setText(msg);
			mTextViewErrorMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Has no null guard of its own; every caller shown here checks mTextViewErrorMessage first.
	 */
	public void setMessageTextColor(int color) {
		mTextViewErrorMessage.setTextColor(color);
	}

	public void setErrorMessage(int id) {
		if(mTextViewErrorMessage == null) {
			return;
		}
		setMessageTextColor(getResources().getColor(R.color.red));
		mTextViewErrorMessage.setText(id);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	public void setErrorMessage(String msg) {
		if(mTextViewErrorMessage == null) {
			return;
		}
		setMessageTextColor(getResources().getColor(R.color.red));
		mTextViewErrorMessage.setText(msg);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Only toggles visibility; the last text is kept, so showing it again redisplays the old
	 * message.
	 */
	public void showErrorMessage(boolean flag) {
		if(mTextViewErrorMessage == null) {
			return;
		}
		int visiblity = flag ? View.VISIBLE : View.GONE;
		mTextViewErrorMessage.setVisibility(visiblity);
	}

	public void clearErrorMessage() {
		if(mTextViewErrorMessage == null) {
			return;
		}
		mTextViewErrorMessage.setText("");
		mTextViewErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Starting progress also hides any visible message, so a stale error is not shown under the
	 * spinner.
	 */
	public void showProgress(boolean flag) {
		if(mProgressView == null) {
			return;
		}
		int visiblity = flag ? View.VISIBLE : View.GONE;
		if (flag) {
			showErrorMessage(false);
		}
		mProgressView.setVisibility(visiblity);
	}

	public void setProgressViewMessage(String msg) {
		if(mProgressViewMessage == null) {
			return;
		}
		mProgressViewMessage.setText(msg);
	}

	public void setProgressViewMessage(int id) {
		if(mProgressViewMessage == null) {
			return;
		}
		mProgressViewMessage.setText(id);
	}

	/**
	 * Shared by Back, Next, the message OK button and the attachment button; the keyboard is
	 * hidden first on every click, and ids with no case do nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftKeyboard();
			switch (v.getId()) {
				case R.id.button_back_outer:
					showPrevious();
					break;

				case R.id.button_next_outer:
					validateAndMoveFlipper(mViewFlipper.getCurrentView());
					break;

				case R.id.button_message_ok:
					finishAndLaunchMainActivity();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Consumes the event only for Done on the pincode field, which acts like pressing Next; every
	 * other action or view returns false so default handling continues.
	 */
	TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			switch (view.getId()) {
				case R.id.text_pincode:
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						validateAndMoveFlipper(mViewFlipper.getCurrentView());
						return true;
					}
					break;
				default:
					return false;
			}
			return false;
		}
	};

	/**
	 * One watcher is attached to all six personal-detail fields; typing in a field clears the
	 * validation error shown on it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The changed text is matched to its field by comparing hash codes with each field's
			// own Editable; a match clears only that field's error.
			if (mEditTextFirstName.getText().hashCode() == s.hashCode()) {
				mEditTextFirstName.setError(null);
			}

			if (mEditTextLastName.getText().hashCode() == s.hashCode()) {
				mEditTextLastName.setError(null);
			}

			if (mEditTextEmail.getText().hashCode() == s.hashCode()) {
				mEditTextEmail.setError(null);
			}

			if (mEditTextMobile.getText().hashCode() == s.hashCode()) {
				mEditTextMobile.setError(null);
			}

			if (mEditTextAddress.getText().hashCode() == s.hashCode()) {
				mEditTextAddress.setError(null);
			}

			if (mEditTextPincode.getText().hashCode() == s.hashCode()) {
				mEditTextPincode.setError(null);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept for preferences, string lookups and validation calls.
		mContext = getApplicationContext();
		setContentView(R.layout.activity_apply);

		Log.d(TAG, "oncReat");

		mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);
		mProgressView = findViewById(R.id.progress_wheel);
		mProgressViewMessage  = (TextView) findViewById(R.id.progress_message);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The message and progress views are looked up above so the null guards in these helpers
		// pass before initiateViews runs.
		showProgress(false);
		hideSoftKeyboard();
		initiateViews();
	}

	/**
	 * Binds every view of all the flipper's children at once, so each screen's fields exist before
	 * the flipper shows it.
	 */
	private void initiateViews() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		mButtonBack = (Button) findViewById(R.id.button_back_outer);
		mButtonNext = (Button) findViewById(R.id.button_next_outer);
		// Back starts hidden because the first child, the personal-details screen, has nowhere to
		// go back to.
		mButtonBack.setVisibility(View.GONE);
		mButtonBack.setOnClickListener(mClickListener);
		mButtonNext.setOnClickListener(mClickListener);

		mEditTextFirstName = (EditText) findViewById(R.id.text_first_name);
		mEditTextLastName = (EditText) findViewById(R.id.text_last_name);
		mEditTextEmail = (EditText) findViewById(R.id.text_email);
		mEditTextMobile = (EditText) findViewById(R.id.text_mobile);
		mEditTextAddress = (EditText) findViewById(R.id.text_address);
		mEditTextPincode = (EditText) findViewById(R.id.text_pincode);
		mEditTextPincode.setOnEditorActionListener(mOnEditorActionListener);

		mEditTextFirstName.addTextChangedListener(mTextWatcher);
		mEditTextLastName.addTextChangedListener(mTextWatcher);
		mEditTextEmail.addTextChangedListener(mTextWatcher);
		mEditTextMobile.addTextChangedListener(mTextWatcher);
		mEditTextAddress.addTextChangedListener(mTextWatcher);
		mEditTextPincode.addTextChangedListener(mTextWatcher);

		FragmentManager fragmentManager = getSupportFragmentManager();
		mFragmentChooseRTI = (FragmentChooseRTI) fragmentManager
			.findFragmentById(R.id.fragment_choose_rti_type);
		// The chooser fragment reports its selection through mCallbackRTITypeListener instead of
		// through the Next button.
		mFragmentChooseRTI.setCallbackRTITypeListener(mCallbackRTITypeListener);

		// Prefills personal details from stored preferences.
		mEditTextFirstName.setText(Util.getStringFromPref(mContext, "fname"));
		mEditTextLastName.setText(Util.getStringFromPref(mContext, "lname"));
		mEditTextEmail.setText(Util.getStringFromPref(mContext, "email"));
		mEditTextMobile.setText(Util.getStringFromPref(mContext, "phone"));
		mEditTextAddress.setText(Util.getStringFromPref(mContext, "address"));
		mEditTextPincode.setText(Util.getStringFromPref(mContext, "pincode"));
		// For guest logins the name and email prefill is cleared, while phone, address and pincode
		// remain.
		if (Util.isGuestLogin()) {
			mEditTextFirstName.setText("");
			mEditTextLastName.setText("");
			mEditTextEmail.setText("");
		}

		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mPone = (EditText) findViewById(R.id.phone);
		mEmail = (EditText) findViewById(R.id.email);
		mAddress = (EditText) findViewById(R.id.address);
		mPincode = (EditText) findViewById(R.id.pincode);
		mDescription = (EditText) findViewById(R.id.description);
		mPIOAddress = (EditText) findViewById(R.id.pio_address);
		mPIOAddressTitle = (TextView) findViewById(R.id.pio_address_title);
		mButtonAttachment = (Button) findViewById(R.id.attachemt);
		mButtonAttachment.setOnClickListener(mClickListener);

		mAppNo = (TextView) findViewById(R.id.order_summery);

		mTextViewProcessingFee = (TextView) findViewById(R.id.text_view_processing_price);
		mTextViewDraftingFees = (TextView) findViewById(R.id.text_expert_draft_charge);
		mTextViewShippingFee = (TextView) findViewById(R.id.text_view_shipping_price);
		mTextViewTotal = (TextView) findViewById(R.id.textview_total);
		mTextViewServiceTax = (TextView) findViewById(R.id.text_service_charge);
		mTextViewMessage = (TextView) findViewById(R.id.text_message);
		mButtonMessageOK = (Button) findViewById(R.id.button_message_ok);
		mButtonMessageOK.setOnClickListener(mClickListener);
	}

	/**
	 * Receives the chooser fragment's events: a listed type starts the query screen, and free text
	 * becomes an OTHER_RTI query directly.
	 */
	private CallbackRTITypeListener mCallbackRTITypeListener = new CallbackRTITypeListener() {
		@Override
		public void onRITTypeSelect(EnumRTIType type) {
			// The query screen is started before mEnumRTIType is updated; this still works because
			// onActivityResult runs later, after the field is set.
			launchQueryActivity(false, type);
			mEnumRTIType = type;
			clearErrorMessage();
		}

		@Override
		public void onRTIOtherType(CharSequence rtiText) {
			// Non-empty text fills type, display title, a one-item query list and the description
			// from the same text, so the summary shows it as the description.
			if (!TextUtils.isEmpty(rtiText)) {
				mEnumRTIType = EnumRTIType.OTHER_RTI;
				mApplyData.setEnumRTIType(mEnumRTIType);
				mApplyData.setQuery(EnumRTIType.getDisplayString(mEnumRTIType));
				ArrayList<String> arrayList = new ArrayList<>();
				arrayList.add(rtiText.toString());
				mApplyData.setQueryStrings(arrayList);
				mApplyData.setDescription(rtiText.toString());
			} else {
				mApplyData.setEnumRTIType(mEnumRTIType);
			}
		}
	};

	/**
	 * Each flipper move goes through updateCurrentView so the Back button and the new screen's
	 * content are refreshed.
	 */
	private void showPrevious() {
		hideSoftKeyboard();
		mViewFlipper.showPrevious();
		updateCurrentView();
	}

	private void showNext() {
		hideSoftKeyboard();
		mViewFlipper.showNext();
		updateCurrentView();
	}

	private void finishAndLaunchMainActivity() {
		// Launch the main activity as a fresh task.
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TASK removes this form from the back stack, so pressing back from the main screen
		// does not return to a half-filled application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/*
	 * All the fields are mandatory here.
	 */
	private boolean validateViewOne() {
		// The && chain stops at the first field that fails, so later fields are not checked until
		// the earlier ones pass.
		boolean isCorrect = Util.isFilled(getApplicationContext(), mEditTextFirstName)
			&& Util.isFilled(getApplicationContext(), mEditTextLastName)
			&& Util.isEmail(getApplicationContext(), mEditTextEmail)
			&& Util.isPhone(getApplicationContext(), mEditTextMobile)
			&& Util.isAddress(getApplicationContext(), mEditTextAddress)
			&& Util.isPincode(getApplicationContext(), mEditTextPincode);
		return isCorrect;
	}

	/**
	 * Copies the first screen into mApplyData, which updateSummary later displays on the summary
	 * screen.
	 */
	private void savePersonalDetails() {
		if (mApplyData == null) {
			return;
		}
		mApplyData.setFirstName(mEditTextFirstName.getText().toString());
		mApplyData.setLastName(mEditTextLastName.getText().toString());
		mApplyData.setEmail(mEditTextEmail.getText().toString());
		mApplyData.setMobile(mEditTextMobile.getText().toString());
		mApplyData.setAddress(mEditTextAddress.getText().toString());
		mApplyData.setPincode(mEditTextPincode.getText().toString());

		// Phone, address and pincode are stored under the same keys initiateViews reads; names and
		// email are stored under separate keys.
		Util.putStringToPref(mContext, "PREFKEY_APPLY_FNAME", mEditTextFirstName.getText().toString());
		Util.putStringToPref(mContext, "PREFKEY_APPLY_LNAME", mEditTextLastName.getText().toString());
		Util.putStringToPref(mContext, "PREFKEY_APPLY_EMAIL", mEditTextEmail.getText().toString());
		Util.putStringToPref(mContext, "phone", mEditTextMobile.getText().toString());
		Util.putStringToPref(mContext, "address", mEditTextAddress.getText().toString());
		Util.putStringToPref(mContext, "pincode", mEditTextPincode.getText().toString());
	}

	/**
	 * Dispatches on the id of the flipper's current child, so each screen's layout id must match
	 * one of these cases to be validated.
	 */
	private void validateAndMoveFlipper(View currentView) {
		switch (currentView.getId()) {
			case R.id.include_name_details:
				if (validateViewOne()) {
					savePersonalDetails();
					Util.trackEvent("Apply RTI", "Personal Details Filled",
						"Next Click");
					showNext();
				}
				break;
			// This screen never advances from Next; it only reports a missing type, and the move
			// forward happens in onActivityResult after the query screen returns OK.
			case R.id.fragment_choose_rti_type:
				if (mApplyData.getEnumRTIType() == null || mApplyData.getEnumRTIType() == EnumRTIType.NONE) {
					setErrorMessage(R.string.please_select_rti_type);
				}
				break;
			// The summary fields can be edited, so they are checked again and copied back into
			// mApplyData before the POST reads it.
			case R.id.include_summary:
				if (!validateViewThree()) {
					return;
				}
				updateApplicationData();
				postDataForAppID();
				Util.trackEvent("Apply RTI", "Summery", "Next Click");
				break;
			// Pressing Next on the pricing screen only records the tap.
			case R.id.include_payment:
				Util.trackEvent("Apply RTI", "Payment", "Pay Now Click");
				break;
			default:
				break;
		}
	}

	/**
	 * Summary edits overwrite the values saved from the first screen, so the edited values are the
	 * ones sent.
	 */
	private void updateApplicationData() {
		mApplyData.setDescription(mDescription.getText().toString());
		mApplyData.setAddress(mAddress.getText().toString());
		mApplyData.setEmail(mEmail.getText().toString());
		mApplyData.setFirstName(mFirstName.getText().toString());
		mApplyData.setLastName(mLastName.getText().toString());
		mApplyData.setPincode(mPincode.getText().toString());
		mApplyData.setMobile(mPone.getText().toString());

		// The PIO address is copied only when its field is shown and non-empty; otherwise the
		// value already in mApplyData stays.
		if (mPIOAddress.getVisibility() == View.VISIBLE) {
			if (!TextUtils.isEmpty((mPIOAddress.getText().toString()))) {
				mApplyData.setPIOAddress(mPIOAddress.getText().toString());
			}
		}
	}

	private boolean validateViewThree() {
		boolean isCorrect = Util.isFilled(getApplicationContext(), mFirstName)
			&& Util.isFilled(getApplicationContext(), mLastName)
			&& Util.isEmail(getApplicationContext(), mEmail)
			&& Util.isPhone(getApplicationContext(), mPone)
			&& Util.isAddress(getApplicationContext(), mAddress)
			&& Util.isPincode(getApplicationContext(), mPincode);
		return isCorrect;
	}

	/**
	 * Runs after every flipper move, setting the Back button and refreshing the content of the
	 * screen now shown.
	 */
	private void updateCurrentView() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.
				INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Logs the flipper index; for example 2 when the summary is the third child.
		Log.d(TAG, "" + mViewFlipper.indexOfChild((mViewFlipper.getCurrentView())));
		switch (mViewFlipper.getCurrentView().getId()) {
			case R.id.include_name_details:
				mButtonBack.setText(R.string.back);
				mButtonBack.setVisibility(View.GONE);
				break;

			case R.id.fragment_choose_rti_type:
				mButtonBack.setText(R.string.back);
				mButtonBack.setVisibility(View.VISIBLE);
				// Returning to the chooser with a type already chosen reopens the query screen
				// with the earlier values shown, passing true for KEY_INTENT_SHOW_LAST_VALUES.
				if (mApplyData.getEnumRTIType() != null && mApplyData.getEnumRTIType() != EnumRTIType.NONE) {
					launchQueryActivity(true, mApplyData.getEnumRTIType());
				}
				break;

			case R.id.include_summary:
				mButtonBack.setText(R.string.back);
				mButtonBack.setVisibility(View.VISIBLE);
				updateSummary();
				break;

			// Back is hidden on the pricing screen, so it cannot be left through the Back button.
			case R.id.include_payment:
				mButtonBack.setVisibility(View.GONE);
				showPricingDetails();
				break;

			default:
				break;
		}
	}

	/**
	 * Only the query-description request code is handled; results with other codes just go to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, " requestCode : " + requestCode + " resultCode " + resultCode);
		if (requestCode == CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				// On OK the chosen type, its display title, the returned query list and
				// description are stored, and the flipper moves to the summary.
				mApplyData.setEnumRTIType(mEnumRTIType);
				mApplyData.setQuery(EnumRTIType.getDisplayString(mEnumRTIType));
				mApplyData.setQueryStrings(data.getStringArrayListExtra("KEY_INTENT_DATA_LIST"));
				mApplyData.setDescription(data.getStringExtra("KEY_INTENT_DESCRIPTION"));
				showNext();
			}

			if (resultCode == Activity.RESULT_CANCELED) {
				// Reset the query data and go back to the RTI type screen
				mApplyData.setEnumRTIType(EnumRTIType.NONE);
				mApplyData.setQuery(EnumRTIType.getDisplayString(EnumRTIType.NONE));
				mApplyData.setQueryStrings(null);
				mApplyData.setDescription("");
				// Jumps straight to the chooser child by index instead of stepping back, wherever
				// the flipper currently is.
				mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(findViewById(R.id.fragment_choose_rti_type)));
			}
		}
	}

	/**
	 * Passes the current query list so the query screen can prefill it; lastValueVisibility is
	 * true only when returning to the chooser with a type already chosen.
	 */
	private void launchQueryActivity(boolean lastValueVisibility, EnumRTIType rtiType) {
		Intent intent = new Intent(ActivityApply.this, QueryDescriptionActivity.class);
		Util.trackEvent("Apply RTI", "Choose RTI", rtiType.toString());
		intent.putExtra("KEY_INTENT_TITLE", EnumRTIType.getDisplayString(rtiType));
		intent.putExtra("KEY_INTENT_DATA_LIST", mApplyData.getQueryStrings());
		intent.putExtra("KEY_INTENT_SHOW_LAST_VALUES", lastValueVisibility);
		// The type is sent as its numeric value, not as the enum.
		intent.putExtra("KEY_INTENT_RTI_TYPE", rtiType.getNumVal());
		startActivityForResult(intent, CODE_ACTYVITY_FOR_RESULT_QUERY_DESC_ACTIVITY);
	}

	/**
	 * Fills the editable summary fields from mApplyData; the attachment button is hidden every
	 * time.
	 */
	private void updateSummary() {
		Log.d(TAG, " Update summary ");
		if (mApplyData == null) {
			return;
		}
		mButtonAttachment.setVisibility(View.GONE);
		mFirstName.setText(mApplyData.getFirstName());
		mLastName.setText(mApplyData.getLastName());
		mPone.setText(mApplyData.getMobile());
		mEmail.setText(mApplyData.getEmail());
		mAddress.setText(mApplyData.getAddress());
		mPincode.setText(mApplyData.getPincode());
		mDescription.setText(mApplyData.getDescription());

		// Show the PIO address only when one is set.
		if (!TextUtils.isEmpty(mApplyData.getPIOAddress())) {
			mPIOAddress.setVisibility(View.VISIBLE);
			mPIOAddressTitle.setVisibility(View.VISIBLE);
			mPIOAddress.setText(mApplyData.getPIOAddress());
		}
	}

	/**
	 * Without connectivity it shows an error and sends nothing; otherwise the POST starts with the
	 * spinner shown.
	 */
	private void postDataForAppID() {
		if (!Util.isConnectingToInternet(mContext)) {
			setErrorMessage(R.string.no_internet);
			return;
		} else {
			showErrorMessage(false);
			showProgress(true);
			Util.trackEvent("Apply RTI", "Apply RTI Details Sent to server", "Request");
			StringRequest strReq = new StringRequest(Request.Method.POST,
				"https://portal.example/applyNewTest/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Any parse or lookup failure in the block below is caught and shown as
						// the generic error string.
						JSONObject jsonObject = Util.getJSONFromString(response);
						try {
							String appNo = Util.getStringFromJson(jsonObject, "order_id");
							// An empty order_id with status "1" is read as a stale login token, and
							// with any other status as a failure. A response with an order_id takes
							// the success path, and its order_id is stored as the application number.
							if ((TextUtils.isEmpty(appNo)) && Util.getStringFromJson(jsonObject,
								"status").equalsIgnoreCase("1")) {
								setErrorMessage("Token mismatch, Please logout and login!");
								Util.trackEvent("Apply RTI", "Apply RTI Details Sent to server",
									"Token mismatch");
							} else if (TextUtils.isEmpty(appNo)) {
								setErrorMessage(mContext.getString(R.string.error));
							} else {
								Util.trackEvent("Apply RTI", "Apply RTI Details Sent to server",
									"Success");
								// The order id becomes the application number and is added to the
								// stored set of all application ids before payment metadata is
								// requested.
								mApplyData.setAppNo(appNo);
								Set<String> stringSet = Util.getStringSetFromPref
									(ActivityApply.this, "KEY_ALL_APP_IDS");
								stringSet.add(mApplyData.getAppNo());
								Util.putStringSetToPref(ActivityApply.this,
									"KEY_ALL_APP_IDS", stringSet);
								getPaymentMetadata();
							}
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
						Log.d(TAG, " Error " + error.getMessage());
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						Log.d(TAG, "Error: " + error.getMessage());
						setErrorMessage(mContext.getString(R.string.error));
						Util.trackEvent("Apply RTI", "Apply RTI Details Sent to server", "Failed");
						showProgress(false);
					}
				}) {

				/**
				 * Form parameters of the apply request.
				 */
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this when it builds the request body, so the form fields
					// reflect mApplyData at send time; the map is logged and then passed through
					// Util.checkParams.
					Map<String, String> params = NetworkUtil.getMapPostApply(mApplyData);
					Util.displayMap(params);
					return Util.checkParams(params);
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strReq, "");
		}
	}

	/**
	 * Second request of the chain, made only after an order id has been stored; it fetches what
	 * the payment screen needs.
	 */
	private void getPaymentMetadata() {
		if (!Util.isConnectingToInternet(mContext)) {
			setErrorMessage(R.string.no_internet);
			return;
		} else {
			showErrorMessage(false);
			showProgress(true);

			StringRequest strReq = new StringRequest(Request.Method.GET,
				"https://portal.example/mobile/getPaymentMetaData/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "--------------------------" + response);
						JSONObject jsonObject = Util.getJSONFromString(response);

						try {
							String paymentKeyId = Util.getStringFromJson(jsonObject, "key_id");
							String paymentMerchantName = Util.getStringFromJson(jsonObject, "name");
							String paymentLogoUrl = Util.getStringFromJson(jsonObject, "logoURL");
							String paymentThemeCode = Util.getStringFromJson(jsonObject, "themeColor");

							// An empty key_id counts as failure even when the other fields are
							// present.
							if ((TextUtils.isEmpty(paymentKeyId))) {
								setErrorMessage("Could not get payment information ");
								showProgress(false);
							} else {
								startPaymentActivity(paymentKeyId, paymentMerchantName, paymentLogoUrl, paymentThemeCode);
								// On success the payment screen is started and this activity
								// finishes, so the flipper's pricing screen is skipped.
								finish();
							}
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
			AppController.getInstance().addToRequestQueue(strReq, "");
		}
	}

	/**
	 * Fills the pricing screen; it needs both mApplyData and the order-summary view.
	 */
	private void showPricingDetails() {
		if (mApplyData == null || mAppNo == null) {
			return;
		}
		mAppNo.setText(getString(R.string.order_summery, mApplyData.getAppNo()));
		// The three fee rows shown here, 49 + 100 + 100, add up to the 249 that updatePriceUI uses
		// as its base.
		mTextViewShippingFee.setText(getString(R.string.Rs) + " 49");
		mTextViewProcessingFee.setText(getString(R.string.Rs) + " 100");
		mTextViewDraftingFees.setText(getString(R.string.Rs) + " 100");
		updatePriceUI();
	}

	private void updatePriceUI() {
		// The fee is fixed at 249 whatever the query type is.
		processingFees = 249;
		mApplyData.getQueryType();

		String processingFeeText = "";
		processingFeeText = processingFeeText + (int) processingFees;
		// Filling this variable for further processing and sending data to server

		mApplyData.setServiceTax(Math.ceil(Math.round(processingFees * Constants.SERVICE_TAX / 100.0)));
		// The tax is the rate's share of the fee, rounded to the nearest whole rupee; for instance
		// a rate of 10 gives round(24.9) = 25. If the tax is zero or less, the row shows "--" and
		// the total stays 249.
		if (mApplyData.getServiceTax() <= 0) {
			mTextViewServiceTax.setText("--");
		} else {
			mTextViewServiceTax.setText(getString(R.string.Rs) + " " + (int) mApplyData.getServiceTax());
			// With a tax of 45, the running fee becomes 294, which the total shows.
			processingFees += mApplyData.getServiceTax();
			processingFeeText = "" + (int) processingFees;
		}
		// The payable amount is stored as a float, including the tax only when the tax was
		// positive.
		mPaybleAmount = processingFees;

		mButtonNext.setText(getString(R.string.proceed_to_payment));
		mTextViewTotal.setText(getString(R.string.Rs) + " " + processingFeeText);

	}

	/**
	 * Each call makes a new order id from the application number and the current time in
	 * milliseconds, e.g. "A1_1700" for application "A1" at 1700 ms.
	 */
	public Map<String, String> getNameValuepareForChecksum() {
		mOrderID = mApplyData.getAppNo() + "_" + new Date().getTime();
		Map<String, String> nameValuePairs = new HashMap<>();
		nameValuePairs.put("order_id", mOrderID);
		nameValuePairs.put("cust_id", mApplyData.getEmail());
		// The amount is sent in float form, so 294 becomes "294.0".
		nameValuePairs.put("Txn_ammount", String.valueOf(mPaybleAmount));
		nameValuePairs.put("email", mApplyData.getEmail());
		nameValuePairs.put("mobile", mApplyData.getMobile());
		return nameValuePairs;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishAndLaunchMainActivity();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing when no view has focus, because there is no window token to pass.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context
				.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * The payment screen gets the application number, contact details and the four payment
	 * metadata values.
	 */
	private void startPaymentActivity(String paymentKeyId, String paymentMerchantName, String paymentLogoUrl, String paymentThemeCode) {
		Intent intent = new Intent(ActivityApply.this, ActivityPayment.class);
		intent.putExtra("app_no", "" + mApplyData.getAppNo());
		intent.putExtra("key_email", mApplyData.getEmail());
		intent.putExtra("phone", mApplyData.getMobile());


		intent.putExtra("payment_key_id", paymentKeyId);
		intent.putExtra("payment_merchant_name", paymentMerchantName);
		intent.putExtra("payment_logo_url", paymentLogoUrl);
		intent.putExtra("payment_theme_color", paymentThemeCode);
		// Marks this as the first payment attempt for the application.
		intent.putExtra("launch_mode", "initial_payment");
		startActivity(intent);
	}

}
