/*
 * Lets the user edit the description of one tracked application and post it to the server.
 * onCreate reads the TrackData parcel from the launching intent and closes at once when it is
 * absent; otherwise it fills the name label and the editor. Pressing submit copies the editor text
 * into mNewAppDescription, which the POST request later reads in getParams and the success handler
 * returns to the caller, so that field must be set before submitToServer runs. The progress wheel
 * is shown while the request is pending and hidden only on error, since success closes the screen.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActivityEditApplicationDescription extends AppCompatActivity {
    /**
     * Intent extra key under which the launching screen must put a parcelable TrackData; without
     * it the activity closes before any view is set up.
     */
    public static final String KEY_EXTRA_APP_TRACK_DATA = "KEY_EXTRA_APP_TRACK_DATA";
    private static final String TAG = "OL:ActEdtAppDesc";
    private Button mButtonSubmit;
    /**
     * Text captured at submit time and shared by the request body and the result intent, so both
     * carry the same value even if the editor changes while the request is pending.
     */
    private String mNewAppDescription;
    private EditText mTextApplicationDescription;
    private TextView mTextApplicationName;
    private TrackData mTrackData;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_application_description);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // finish() inside handleIntent does not stop onCreate, so the null check below is what
        // keeps initViews from running without data.
        handleIntent(getIntent());
        // Without track data there is nothing to edit
        if (this.mTrackData == null) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Stores the parcelable track data; mTrackData stays null when the extra is missing.
     */
    private void handleIntent(Intent intent) {
        if (intent.hasExtra(KEY_EXTRA_APP_TRACK_DATA)) {
            this.mTrackData = intent.getParcelableExtra(KEY_EXTRA_APP_TRACK_DATA);
        } else {
            finish();
        }
    }

    private void initViews() {
        this.progressView = findViewById(R.id.progress_wheel);
        this.mTextApplicationName = (TextView) findViewById(R.id.text_application_name);
        this.mTextApplicationDescription = (EditText) findViewById(R.id.text_application_description);
        this.mButtonSubmit = (Button) findViewById(R.id.button_submit);
        // The heading formats the app_no_upload string with the numeric id converted to text.
        this.mTextApplicationName.setText(getString(R.string.app_no_upload, String.valueOf(this.mTrackData.getId())));
        // Starts from the text the Details tab shows: the edited description once there is one.
        this.mTextApplicationDescription.setText(Util.isEmpty(this.mTrackData.getModifiedDesription())
                ? this.mTrackData.getDescription() : this.mTrackData.getModifiedDesription());
        this.mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured before the request is built so getParams and onResponse see this exact
                // text; an empty editor sends an empty desc.
                mNewAppDescription = mTextApplicationDescription.getText().toString();
                submitToServer();
            }
        });
    }

    /**
     * Queues a form POST carrying id and desc; the response body is only logged, and any reply
     * that reaches onResponse counts as success.
     */
    private void submitToServer() {
        String url = NetworkUtil.URL_UPDATE_APPLICATION_DESCRIPTION;
        showProgress(true);
        Util.trackEvent("Apply RTI", "Edit RTI Application Description", "Application Description Edit Request");
        // The request body is built from getParams() below when the request is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                Log.d(TAG, "onTransactionSuccess : data sent to Acme server ");
                Util.trackEvent("Apply RTI", "Edit RTI Application Description", "Success");
                Util.toast("Application Successfully updated.......");
                Intent intent = new Intent();
                intent.putExtra("KEY_EXTRA_UPDATED_APP_DESCRIPTION", ActivityEditApplicationDescription.this.mNewAppDescription);
                // The caller gets the edited text under KEY_EXTRA_UPDATED_APP_DESCRIPTION.
                ActivityEditApplicationDescription.this.setResult(RESULT_OK, intent);
                // Closing here is why the progress wheel is never hidden on the success path.
                ActivityEditApplicationDescription.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error" + error.getMessage());
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Util.trackEvent("Apply RTI", "Edit RTI Application Description", "Failed");
                Util.toast("Failed to update Application.......");
                // On failure the screen stays open with the typed text, so the user can press
                // submit again.
                ActivityEditApplicationDescription.this.showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(ActivityEditApplicationDescription.this.mTrackData.getId()));
                params.put("desc", ActivityEditApplicationDescription.this.mNewAppDescription);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "");
    }

    /**
     * Does nothing while progressView is null, that is before initViews has looked it up.
     */
    public void showProgress(boolean show) {
        View view = this.progressView;
        if (view == null) {
            return;
        }
        // A hidden wheel is GONE, so it takes no layout space.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu's close item is handled in onOptionsItemSelected below.
        getMenuInflater().inflate(R.menu.menu_more_pricing_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close behaves like the back button, so no result intent is set and the caller receives
        // the platform's default cancelled result.
        if (item.getItemId() == R.id.close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
