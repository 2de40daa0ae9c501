/*
 * Loads the tracking record for one application from the server and shows it in a first-appeal
 * fragment inside the holder screen. Each incoming intent, at creation or through onNewIntent,
 * supplies app_no and key_email; handleIntent stores them, titles the screen, and either closes at
 * once when one is missing or starts a GET request. The success handler parses TrackData and hands
 * it to the fragment. Failures close the activity through finishMe, which returns a KEY_MESSAGE
 * text to the caller unless the intent asked for FINISH_TYPE_JUST_FINISH_NO_RESULT. Storage
 * permissions are requested alongside, and refusing them closes the screen.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.fragments.FragmentApplicationFirstAppeal;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import org.json.JSONObject;

public class ActivityFirstAppeal extends ActivityFragmentHolder {
    public static int ACTIVITY_START_KEY = 1200;
    /**
     * Intent extra key for the finish mode; when absent it defaults to 1, which makes finishMe set
     * a result.
     */
    public static String FINISH_TYPE = "FINISH_TYPE";
    /**
     * With this finish mode both finishMe overloads close without setting any result or message.
     */
    public static int FINISH_TYPE_JUST_FINISH_NO_RESULT = 200;
    private static final int REQUEST_WRITE_STORAGE = 10;
    private int mFinishType;
    private String TAG = "OI:ActivityFirstAppeal";
    private String mApplicationID;
    private String mEmailID;
    /**
     * Created once with the activity and reused on every update, so a later intent replaces its
     * data instead of creating a new fragment.
     */
    private FragmentApplicationFirstAppeal mFragmentApplicationFirstAppeal = new FragmentApplicationFirstAppeal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.wtf("inide oncreate ActivityFirstAppeal");
        // The record request is started here, before the permission prompt below has been
        // answered.
        handleIntent(getIntent());
        askPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-reads both ids and fetches again for the new application.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        this.mApplicationID = intent.getStringExtra("app_no");
        this.mEmailID = intent.getStringExtra("key_email");
        Log.wtf("Handle intent " + this.mApplicationID + " " + this.mEmailID);
        this.mFinishType = intent.getIntExtra(FINISH_TYPE, 1);
        // A missing app_no is formatted into the title as the text null, though the activity then
        // closes.
        setTitle(getString(R.string.app_no_upload, this.mApplicationID));
        // TextUtils.isEmpty treats null and the empty string alike, so either missing extra closes
        // with the please_try_again message.
        if (TextUtils.isEmpty(this.mApplicationID) || TextUtils.isEmpty(this.mEmailID)) {
            finishMe(true);
        } else {
            getTrackDataFromServer();
        }
    }

    private void getTrackDataFromServer() {
        String url = NetworkUtil.URL_GET_TRACK + this.mApplicationID + "/" + this.mEmailID + "/";
        // The path has the form information/<app_no>/<email>/.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response " + response.toString());
                TrackData trackData = null;
                try {
                    // A parse failure closes with the no_records message; the progress wheel is
                    // hidden on both paths.
                    trackData = TrackData.getTrackData(response);
                    ActivityFirstAppeal.this.showProgress(false);
                } catch (Exception e) {
                    Log.e(ActivityFirstAppeal.this.TAG, "Exception", e);
                    ActivityFirstAppeal.this.finishMe(R.string.no_records);
                    ActivityFirstAppeal.this.showProgress(false);
                }
                ActivityFirstAppeal.this.updateFragment(trackData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(ActivityFirstAppeal.this.TAG, " Error " + error.getMessage());
                VolleyLog.d(ActivityFirstAppeal.this.TAG, "Error: " + error.getMessage());
                // A network or HTTP error is reported to the caller the same way as a parse
                // failure.
                ActivityFirstAppeal.this.finishMe(R.string.no_records);
                ActivityFirstAppeal.this.showProgress(false);
            }
        });
        showProgress(true);
        AppController.getInstance().addToRequestQueue(jsonRequest, "");
    }

    private void updateFragment(TrackData trackData) {
        this.mFragmentApplicationFirstAppeal.setTrackData(trackData);
        switchContent(this.mFragmentApplicationFirstAppeal);
    }

    /**
     * Example: with the default finish type 1, finishMe(R.string.no_records) sets RESULT_OK with
     * KEY_MESSAGE holding that string's text; with type 200 it just finishes.
     */
    private void finishMe(int message) {
        if (this.mFinishType == FINISH_TYPE_JUST_FINISH_NO_RESULT) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_MESSAGE", getString(message));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * RESULT_OK is set on this path too; only KEY_MESSAGE, added when justFinish is true, tells it
     * apart from a plain close with an empty intent.
     */
    private void finishMe(boolean justFinish) {
        if (this.mFinishType == FINISH_TYPE_JUST_FINISH_NO_RESULT) {
            finish();
            return;
        }
        Intent intent = new Intent();
        if (justFinish) {
            intent.putExtra("KEY_MESSAGE", getString(R.string.please_try_again));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prompts only when write or read storage is missing, using request code
     * REQUEST_WRITE_STORAGE, which onRequestPermissionsResult matches.
     */
    private void askPermission() {
        int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        // Camera is requested together with storage but is not checked
        // here, so it is only asked for when a storage permission is missing.
        boolean hasPermission = writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All three results, in request order, must be
        // granted, or the activity shows a warning and closes.
        if (requestCode == REQUEST_WRITE_STORAGE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
            Util.toast(R.string.write_storage_permission_warning);
            finish();
        }
    }
}
