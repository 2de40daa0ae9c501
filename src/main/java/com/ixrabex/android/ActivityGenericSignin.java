package com.ixrabex.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher. With login details stored it opens MainActivity at once; with extra VIEW_PROFILE
 * it shows the signed-in profile and a log-out instead.
 * The account provider is a sign-in service that is not rebuilt here: this plain form stands in
 * for it and takes the first name, last name and email it would supply. Sign in posts them with
 * the device details to URL_SAVE_USER and keeps the token and user id of the reply, with the
 * profile, in the login preferences; "Continue as guest" stores the guest login.
 */
public class ActivityGenericSignin extends AppCompatActivity {

    private static final String KEY_VIEW_PROFILE = "VIEW_PROFILE";
    /**
     * Reply keys of save_user: the user's token and the server's id for the user.
     */
    private static final String KEY_REPLY_TOKEN = "token";
    private static final String KEY_REPLY_USER_ID = "user_id";
    private static final String TAG = "OI:ActivityGenericSignin";
    private EditText mFirstName, mLastName, mEmail;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !TextUtils.isEmpty(Util.getEmail(this));
        if (loggedIn && !getIntent().getBooleanExtra(KEY_VIEW_PROFILE, false)) {
            launchMain();
            return;
        }
        setContentView(R.layout.activity_generic_signin);
        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.last_name);
        mEmail = (EditText) findViewById(R.id.email);
        mProgressView = findViewById(R.id.progress_wheel);

        findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.button_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_EMAIL, Constants.GUEST_EMAIL);
                Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_TOKEN, Constants.GUEST_TOKEN);
                launchMain();
            }
        });
        findViewById(R.id.button_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts over in a new task, so the signed-in screens below go and sign-in shows.
                Util.resetLoginDetails(ActivityGenericSignin.this);
                Intent intent = new Intent(ActivityGenericSignin.this, ActivityGenericSignin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        if (loggedIn) {
            ((TextView) findViewById(R.id.text_name)).setText(Util.getDisplayName(this));
            ((TextView) findViewById(R.id.text_email)).setText(Util.getEmail(this));
            findViewById(R.id.signin_form).setVisibility(View.GONE);
            findViewById(R.id.profile).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens MainActivity as the only screen of a new task.
     */
    private void launchMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void signIn() {
        // isEmail marks the field with its error when the email is empty or invalid.
        if (!Util.isEmail(getApplicationContext(), mEmail)) {
            return;
        }
        final String firstName = mFirstName.getText().toString().trim();
        final String lastName = mLastName.getText().toString().trim();
        final String email = mEmail.getText().toString().trim();
        mProgressView.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, NetworkUtil.URL_SAVE_USER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mProgressView.setVisibility(View.GONE);
                        JSONObject reply = Util.getJSONFromString(response);
                        String token = Util.getStringFromJson(reply, KEY_REPLY_TOKEN);
                        if (TextUtils.isEmpty(token)) {
                            Util.toast(R.string.error);
                            return;
                        }
                        Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_TOKEN, token);
                        Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_USER_ID, Util.getStringFromJson(reply, KEY_REPLY_USER_ID));
                        Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_FNAME, firstName);
                        Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_LNAME, lastName);
                        Util.putStringToPref(ActivityGenericSignin.this, Constants.PREFKEY_EMAIL, email);
                        launchMain();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                mProgressView.setVisibility(View.GONE);
                Util.toast(R.string.network_error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The provider's account id is the email in this stand-in.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.POST_KEY_FIRST_NAME, firstName);
                params.put(Constants.POST_KEY_LAST_NAME, lastName);
                params.put(Constants.POST_KEY_EMAIL, email);
                params.put(Constants.POST_KEY_ID, email);
                params.put(Constants.POST_KEY_DEV_ID, Util.getDeviceUniqueID(ActivityGenericSignin.this));
                params.put(Constants.POST_KEY_DEV_NAME, Util.getDeviceName());
                params.put(Constants.POST_KEY_GCM_REG_ID, GCMRegistrar.getRegistrationId(ActivityGenericSignin.this));
                return Util.checkParams(params);
            }
        };
        AppController.getInstance().addToRequestQueue(request, "");
    }
}
