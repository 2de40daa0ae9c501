/*
 * Runs the checkout screen for an application's fee, in three steps. First it reads the
 * application number, contact details and payment branding from the launching intent, and the user
 * picks email or phone consultation, which sets the product type and the prices shown. Pay Now
 * then posts the application number and product type to the order endpoint and opens Razorpay
 * Checkout with the returned order. When the payment succeeds, the payment id, order id and
 * signature are posted to the update endpoint before the screen reports the result. The launch
 * mode, initial or late payment, decides what is tracked and stored locally, and whether the
 * screen closes through a dialog or by returning a result.
 */
package com.ixrabex.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.database.DataSource;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityPayment
		extends AppCompatActivity implements PaymentResultWithDataListener {

	/**
	 * Intent extra key whose value is compared against the two mode constants below; when the
	 * extra is absent the activity keeps the late-payment default.
	 */
	public static final String KEY_LAUNCH_MODE = "launch_mode";
    public static final String VALUE_LAUNCH_MODE_INITIAL_PAYMENT = "initial_payment";
    public static final String VALUE_LAUNCH_MODE_LATE_PAYMENT = "late_payment";
	public static final int ACTIVITY_START_KEY = 1324;
	public static final String TAG = "ORTI:ActPymntNw";
	/**
	 * Holds everything sent to the servers and checkout: contact and branding from the intent,
	 * plus the product type and tax set by the consultation choice.
	 */
	private ApplyData mApplyData = new ApplyData(null);
	private String mMode = VALUE_LAUNCH_MODE_LATE_PAYMENT;
	private String mOrderID;
	private String mChecksumhash;
	/**
	 * Selected consultation price plus the rounded tax, recomputed on every toggle; the amount
	 * actually charged comes from the order response instead.
	 */
	private float mPaybleAmount;
	private RadioButton radioButtonEmailConsultation, radioButtonPhoneConsultation;
	private TextView textRtiAppNo, textConsultationByEmail, textConsultationByPhone, textEmailConsultationPrice,
			textPhonePriceConsultation, textShipping, textProcessing, textDrafting, textPhoneFromRTI,
			textShippingPrice, textProcessingPrice, textDraftingPrice, textPhoneFromRTIPrice, textPayableAmount;
	private Toolbar toolbar;
	private TableRow tableRowPhoneFromRti;
	/**
	 * Created with the activity; its key id is set in onCreate from the intent before any checkout
	 * can be opened.
	 */
	private Checkout checkout = new Checkout();
	/**
	 * Each card and its radio button lead to the same branch, so tapping either one selects that
	 * consultation; the bottom layout and the Pay Now button both start the order request.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.card_email_consultation:
				case R.id.radio_email_consultation:
					// Both buttons are set by hand because they are separate views, not members of
					// one RadioGroup that would clear the other.
					radioButtonEmailConsultation.setChecked(true);
					radioButtonPhoneConsultation.setChecked(false);
					togglePaymentMethodSelected();
					break;
				case R.id.card_phone_consultation:
				case R.id.radio_phone_consultation:
					radioButtonEmailConsultation.setChecked(false);
					radioButtonPhoneConsultation.setChecked(true);
					togglePaymentMethodSelected();
					break;
				case R.id.layout_bottom:
				case R.id.button_pay_now:
					getOrderDetails();
					break;
				case R.id.text_more_pricing_info:
					launchMorePricingInfo();
					break;
			}
		}
	};
	private Button buttonPayNow;
	private CoordinatorLayout coordinatorParent;
	private CardView cardEmailConsultation, cardPhoneConsultation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_new);
		// Preload Razorpay checkout resources
		Checkout.preload(getApplicationContext());
		// handleIntent may call finish() on missing extras, but finish() does not end onCreate, so
		// the toolbar and views below are still built.
		handleIntent(getIntent());
		setUpToolbar();
		initViews();
		// Set after the intent is read; every later checkout.open uses this key.
		checkout.setKeyID(getIntent().getStringExtra("payment_key_id"));
	}

	private void setUpToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.payment));
		setSupportActionBar(toolbar);

		// set up action bar
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// When opened from a notification, that notification is cancelled by the id it was posted
		// with; a missing id gives -1.
		if (intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
			Util.trackEvent("Notification", "Opened", "PAY Now");
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
		}
		if (intent.hasExtra(KEY_LAUNCH_MODE)) {
			mMode = intent.getStringExtra(KEY_LAUNCH_MODE);
		}

		Log.d(TAG, " ============ APPNO " + intent.getStringExtra("app_no"));
		Log.d(TAG, " ============ KEY_PHONE " + intent.getStringExtra("phone"));
		Log.d(TAG, " ============ KEY_EMAIL " + intent.getStringExtra("key_email"));
		// Application number, phone and email are all required, because the order request and the
		// checkout prefill both depend on them; if any one is empty the screen closes with a retry
		// message.
		if (TextUtils.isEmpty(intent.getStringExtra("app_no"))
				|| TextUtils.isEmpty(intent.getStringExtra("phone"))
				|| TextUtils.isEmpty(intent.getStringExtra("key_email"))) {
			Toast.makeText(this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mApplyData.setAppNo(intent.getStringExtra("app_no"));
		mApplyData.setMobile(intent.getStringExtra("phone"));
		mApplyData.setEmail(intent.getStringExtra("key_email"));
		// Merchant name, logo URL and theme colour are not checked and go straight into the
		// checkout options.
		mApplyData.setMerchantName(intent.getStringExtra("payment_merchant_name"));
		mApplyData.setLogoURL(intent.getStringExtra("payment_logo_url"));
		mApplyData.setThemeColor(intent.getStringExtra("payment_theme_color"));

		// Opening a late payment counts as handling one pending notification, so the stored count
		// drops by one but never below zero, e.g. 3 becomes 2 and 0 stays 0.
		if(mMode.equals(VALUE_LAUNCH_MODE_LATE_PAYMENT)) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			int peningNotificationCount = sharedPreferences.getInt("notification_count", 0);
			if(peningNotificationCount > 0) peningNotificationCount = peningNotificationCount - 1;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("notification_count", peningNotificationCount);
			// commit() writes synchronously, so the stored count is already updated when the
			// broadcast below is received.
			editor.commit();
			Intent broadcastIntent = new Intent("notification_count");
			broadcastIntent.putExtra("notification_count", peningNotificationCount);
			// Sends the new count to local listeners on the notification_count action so they can
			// refresh without reading preferences.
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		}

	}

	private View bottomView;
	private View morePricingInfo;
	private View progressView;

	/**
	 * Must run after setContentView; it binds every view used elsewhere, so the click listener,
	 * togglePaymentMethodSelected and showProgress depend on it.
	 */
	private void initViews() {

		radioButtonEmailConsultation = (RadioButton) findViewById(R.id.radio_email_consultation);
		radioButtonPhoneConsultation = (RadioButton) findViewById(R.id.radio_phone_consultation);

		textRtiAppNo = (TextView) findViewById(R.id.text_rti_app_no);
		textConsultationByEmail = (TextView) findViewById(R.id.text_consultation_by_email);
		textConsultationByPhone = (TextView) findViewById(R.id.text_consultation_by_phone);
		textEmailConsultationPrice = (TextView) findViewById(R.id.text_consultation_by_email_price);
		textPhonePriceConsultation = (TextView) findViewById(R.id.text_consultation_by_phone_price);

		textShipping = (TextView) findViewById(R.id.text_shipping_fee);
		textProcessing = (TextView) findViewById(R.id.text_processing_fee);
		textDrafting = (TextView) findViewById(R.id.text_drafting_fee);
		textPhoneFromRTI = (TextView) findViewById(R.id.text_phone_from_rti_fee);

		textShippingPrice = (TextView) findViewById(R.id.text_shipping_price);
		textProcessingPrice = (TextView) findViewById(R.id.text_processing_price);
		textDraftingPrice = (TextView) findViewById(R.id.text_drafting_price);
		textPhoneFromRTIPrice = (TextView) findViewById(R.id.text_phone_from_rti_price);

		tableRowPhoneFromRti = (TableRow) findViewById(R.id.table_row_4);
		buttonPayNow = (Button) findViewById(R.id.button_pay_now);
		textPayableAmount = (TextView) findViewById(R.id.text_payable_amount);

		progressView = findViewById(R.id.progress_wheel);
		bottomView = findViewById(R.id.layout_bottom);
		morePricingInfo = findViewById(R.id.text_more_pricing_info);

		coordinatorParent = (CoordinatorLayout) findViewById(R.id.coordinator_parent);

		cardEmailConsultation = (CardView) findViewById(R.id.card_email_consultation);
		cardPhoneConsultation = (CardView) findViewById(R.id.card_phone_consultation);

		radioButtonEmailConsultation.setOnClickListener(mOnClickListener);
		radioButtonPhoneConsultation.setOnClickListener(mOnClickListener);
		cardEmailConsultation.setOnClickListener(mOnClickListener);
		cardPhoneConsultation.setOnClickListener(mOnClickListener);
		bottomView.setOnClickListener(mOnClickListener);
		buttonPayNow.setOnClickListener(mOnClickListener);
		morePricingInfo.setOnClickListener(mOnClickListener);

		// Email consultation is the default, and toggling here fills in the price rows and product
		// type before the user can press Pay Now.
		radioButtonEmailConsultation.setChecked(true);
		radioButtonPhoneConsultation.setChecked(false);
		togglePaymentMethodSelected();

		// mApplyData is assigned at construction and never set to null in this class, so this
		// check always passes.
		if (mApplyData != null ) {
			textRtiAppNo.setText(getString(R.string.rti_app_no) + " " + mApplyData.getAppNo());
		}

	}

	/**
	 * Syncs the product type, highlight colours, price rows and payable amount with whichever
	 * radio button is checked.
	 */
	private void togglePaymentMethodSelected() {

		String currCode = getString(R.string.Rs_symbol);
		if (radioButtonEmailConsultation.isChecked()) {
			// The product type chosen here is the "type" parameter of the order request, so it
			// decides what the server charges.
			mApplyData.setProductType("RTI_BASE");

			textConsultationByEmail.setTextColor(getResources().getColor(R.color.colorPrimary));
			textEmailConsultationPrice.setTextColor(getResources().getColor(R.color.colorPrimary));

			textConsultationByPhone.setTextColor(getResources().getColor(R.color.black));
			textPhonePriceConsultation.setTextColor(getResources().getColor(R.color.black));

			textEmailConsultationPrice.setText(currCode + " " + Constants.DEFAULT_CONSULTATION_BY_EMAIL_PRICE);

			textShippingPrice.setText(currCode + " " + Constants.DEFAULT_SHIPPING_PRICE);
			textProcessingPrice.setText(currCode + " " + Constants.DEFAULT_PROCESSING_PRICE);
			textDraftingPrice.setText(currCode + " " + Constants.DEFAULT_DRAFTING_PRICE);
			// The phone-from-RTI fee row appears only for the premium option.
			tableRowPhoneFromRti.setVisibility(View.GONE);
			textPayableAmount.setText(currCode + " " + Constants.DEFAULT_CONSULTATION_BY_EMAIL_PRICE);

			// Reset from the constant on each call, so toggling back and forth does not stack tax
			// on an earlier total.
			mPaybleAmount = Constants.DEFAULT_CONSULTATION_BY_EMAIL_PRICE;

		} else if (radioButtonPhoneConsultation.isChecked()) {
			mApplyData.setProductType("RTI_PREMIUM");

			textConsultationByPhone.setTextColor(getResources().getColor(R.color.colorPrimary));
			textPhonePriceConsultation.setTextColor(getResources().getColor(R.color.colorPrimary));

			textConsultationByEmail.setTextColor(getResources().getColor(R.color.black));
			textEmailConsultationPrice.setTextColor(getResources().getColor(R.color.black));

			textPhonePriceConsultation.setText(currCode + " " + Constants.DEFAULT_CONSULTATION_BY_PHONE_PRICE);

			textShippingPrice.setText(currCode + " " + Constants.DEFAULT_SHIPPING_PRICE);
			textProcessingPrice.setText(currCode + " " + Constants.DEFAULT_PROCESSING_PRICE);
			textDraftingPrice.setText(currCode + " " + Constants.DEFAULT_DRAFTING_PRICE);
			tableRowPhoneFromRti.setVisibility(View.VISIBLE);
			textPhoneFromRTIPrice.setText(currCode + " " + Constants.DEFAULT_PHONE_FROM_RTI_PRICE);
			textPayableAmount.setText(currCode + " " + Constants.DEFAULT_CONSULTATION_BY_PHONE_PRICE);

			mPaybleAmount = Constants.DEFAULT_CONSULTATION_BY_PHONE_PRICE;
		}


		// 18% service tax, rounded to a whole amount
		double taxApplicable = Math.round(mPaybleAmount * Constants.SERVICE_TAX / 100.0);
		// The value is already whole after Math.round, so ceil leaves it unchanged; for example, a
		// price of 500 at a rate of 18 gives 90.0 and a total of 590.
		taxApplicable = (int) Math.ceil(taxApplicable);
		Log.d(TAG, " Service tax ======= " + taxApplicable);
		mApplyData.setServiceTax(taxApplicable);
		// The tax is added only to the field; the payable text set above still shows the base
		// price.
		mPaybleAmount += mApplyData.getServiceTax();

	}

	private void launchMorePricingInfo() {

		Intent intent = new Intent(this, ActivityMorePricingInfo.class);
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {
		Log.d(TAG, "-----------inside activity destruction");
		super.onDestroy();
	}


	/**
	 * Safe to call before initViews or after a failed lookup, because a null progress view is
	 * ignored.
	 */
	public void showProgress(boolean show) {
		if (progressView == null) return;
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);

	}

	/**
	 * Asks the server to create an order for the current application and product type, then opens
	 * Razorpay Checkout with what it returns; the progress wheel stays up until checkout opens or
	 * an error is shown.
	 */
	private void getOrderDetails() {
		// Captured so the anonymous listener can pass the activity to checkout.open.
		Activity activityContext = this;
		showProgress(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetworkUtil.URL_POST_ORDER_DETAILS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response : " + response);
                        JSONObject jsonObject = Util.getJSONFromString(response);
                        // Read when the response arrives, so it reflects the selection at that
                        // moment rather than when Pay Now was tapped.
                        String productType = mApplyData.getProductType();
                        String pack_name = Util.getStringFromJson(jsonObject, "pack_name");
                        String orderIdentifier = Util.getStringFromJson(jsonObject, "order_id");
                        String currency = Util.getStringFromJson(jsonObject, "currency");
                        String final_amount_in_paisa = Util.getStringFromJson(jsonObject, "final_amount_in_paisa");

                        // Fall back to the selected product type when no pack name is sent
                        String purchaseIdentifier = !TextUtils.isEmpty(pack_name) ? pack_name + " Application"
                                : productType + " Application";

                        // Checkout is opened only when the order id, currency and amount in paisa
                        // are all present; otherwise a generic error snackbar is shown.
                        if (!TextUtils.isEmpty(orderIdentifier)
                                && !TextUtils.isEmpty(currency)
                                && !TextUtils.isEmpty(final_amount_in_paisa)) {
                            try {
                                JSONObject options = new JSONObject();
                                // Dotted keys such as theme.color and prefill.email are passed as
                                // flat option names to Checkout.
                                options.put("name", mApplyData.getMerchantName());
                                options.put("description", purchaseIdentifier);
                                options.put("image", mApplyData.getLogoURL());
                                options.put("order_id", orderIdentifier);
                                options.put("theme.color", mApplyData.getThemeColor());
                                options.put("currency", currency);
                                // The amount is the server's paisa string, not mPaybleAmount, so
                                // the charge follows the server's pricing.
                                options.put("amount", final_amount_in_paisa);
                                options.put("prefill.email", mApplyData.getEmail());
                                options.put("prefill.contact", mApplyData.getMobile());

								JSONObject retryObj = new JSONObject();
								retryObj.put("enabled", true);
								// Lets the user retry a failed payment inside checkout up to six
								// times before an error is reported.
								retryObj.put("max_count", 6);

								options.put("retry", retryObj);

								checkout.open(activityContext, options);
								showProgress(false);
								// Tracked only once checkout has opened.
								Util.trackEvent("TRACK_RTI", "CLICK", "PayNow");
                            }catch (Exception e) {
                                Log.e(TAG, "Error in starting Razorpay Checkout", e);
                                showProgress(false);
                                setErrorMessage(R.string.error);
                            }
                        } else {
                            Log.d(TAG, "invalid order info");
                            showProgress(false);
                            setErrorMessage(R.string.error);
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
						// hide the progress dialog
						showProgress(false);
						setErrorMessage(R.string.error);
                    }
                }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when the request body is built, which sends the application
                // number and the current product type.
                return getNameValuepareForOrder();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "");
    }

    public Map<String, String> getNameValuepareForOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", mApplyData.getAppNo());
        params.put("type", mApplyData.getProductType());
        return params;
    }


	@Override
	public void onPaymentSuccess(String razorpayPaymentId, final PaymentData paymentData) {
		updatePaymentStatus(paymentData);
	}

	@Override
	public void onPaymentError(int code, String response, PaymentData paymentData) {
		Util.trackEvent("TRACK_RTI", "Payment Request Paytm" , " Status_" + response);
		Log.d(TAG, "onTranscationError :" + response);
		showProgress(false);
		String message = getString(R.string.something_went_wrong);
		switch (code) {
			case Checkout.NETWORK_ERROR:
				message = getString(R.string.network_issue); break;
			case Checkout.INVALID_OPTIONS:
				message = getString(R.string.something_went_wrong); break;
			case Checkout.PAYMENT_CANCELED:
				message = getString(R.string.payment_canceled); break;
			case Checkout.TLS_ERROR:
				message = getString(R.string.device_not_supported); break;
		}

		// LENGTH_INDEFINITE keeps the reason on screen until the user dismisses it, and the empty
		// OK action only provides a button that closes it.
		final Snackbar snackbar = Snackbar.make(coordinatorParent, getString(R.string.transaction_failed_reason, message), Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		snackbar.show();
	}

	/**
	 * Posts the Razorpay payment id, order id and signature to the update endpoint; only a
	 * successful response leads to paymentReceived, while failure leaves the user on this screen
	 * with an error.
	 */
	private void updatePaymentStatus(final PaymentData paymentData) {

		showProgress(true);
		if (mMode.equals(VALUE_LAUNCH_MODE_INITIAL_PAYMENT)) {
			Util.trackEvent("Apply RTI", "Payment Acknowledge", "Request sent to Acme Filing");
		}
        StringRequest stringRequest = new StringRequest(Request.Method.POST, NetworkUtil.URL_POST_UPDATE_ORDER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());
						Log.d(TAG, "onTransactionSuccess : data sent to Acme Filing server ");
						// Initial payments record success in preferences; late payments instead
						// mark the application paid in the local database and alert listeners of a
						// new notification.
						if (mMode.equals(VALUE_LAUNCH_MODE_INITIAL_PAYMENT)) {
							Util.trackEvent("Apply RTI", "Payment Acknowledge", "Success");
							Util.putBooleanToPref(ActivityPayment.this, Constants.PAYMENT_SUCCESS, true);
						} else {
							// mark the application as paid in the local database
							updateAppPaymentReceived(mApplyData.getAppNo());
							// send the new notification broadcast
							Intent intent = new Intent("KEY_NEW_NOTIFICATION");
							LocalBroadcastManager.getInstance(ActivityPayment.this).sendBroadcast(intent);
						}
                        // The progress wheel is not hidden on this path, because paymentReceived
                        // closes the screen.
                        paymentReceived(true);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Volley error" + error.getMessage());
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
						if (mMode.equals(VALUE_LAUNCH_MODE_INITIAL_PAYMENT)) {
							Util.trackEvent("Apply RTI", "Payment Acknowledge", "Failed");
						}
						// show failure message
						final Snackbar snackbar = Snackbar.make(coordinatorParent, getString(R.string.error), Snackbar.LENGTH_LONG)
								.setAction(R.string.ok, new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
						snackbar.show();
						showProgress(false);

                    }
                }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // paymentData is captured from onPaymentSuccess, and these three values are what
                // the server uses to verify the payment.
                params.put("razorpay_payment_id", paymentData.getPaymentId());
				params.put("razorpay_order_id", paymentData.getOrderId());
				params.put("razorpay_signature", paymentData.getSignature());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "");
	}

	/**
	 * A new DataSource is created for each call to mark the application with this number as paid.
	 */
	private void updateAppPaymentReceived(String appID) {
		DataSource dataSource = new DataSource(this);
		dataSource.updateAppPaymentReceived(appID);
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so a caller waiting for one receives the default
		// RESULT_CANCELED.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow behaves the same as the back button.
		if (id == android.R.id.home) {

			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the flow: an initial payment shows a confirmation dialog and closes only when OK is
	 * tapped, while a late payment returns RESULT_OK at once with the status in the "phone" extra
	 * (1 for success, 0 otherwise).
	 */
	public void paymentReceived(boolean success) {

		Intent data = new Intent();
		if (success) {
			data.putExtra("phone", 1);
		} else {
			data.putExtra("phone", 0);
		}
		if (mMode.equals(VALUE_LAUNCH_MODE_INITIAL_PAYMENT)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Set the Alert Dialog Message
			builder.setTitle(getString(R.string.payment_successful));
			builder.setMessage(getString(R.string.application_filed, mApplyData.getAppNo()))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			// The positive button's listener is replaced after show(), because only then does the
			// button exist; the new handler dismisses the dialog itself and then finishes the
			// activity.
			Button positionButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			positionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					finish();
				}
			});
		} else {
			setResult(RESULT_OK, data);
			finish();
		}
	}

    public void setErrorMessage(String errorMessage) {
        // Does nothing if the coordinator layout was never bound, for example when called before
        // initViews.
        if (null != coordinatorParent) {
            Snackbar snackbar = Snackbar.make(coordinatorParent, errorMessage, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            snackbar.show();
        }
    }

    public void setErrorMessage(int res) {
        if (null != coordinatorParent) {

            Snackbar snackbar = Snackbar.make(coordinatorParent, res, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            snackbar.show();
        }
    }

    public void showErrorMessage(boolean isMobileNo) {

    }
}
