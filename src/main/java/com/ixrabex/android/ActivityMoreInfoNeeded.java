/*
 * Shows FragmentMoreInfoNeeded filled from the launching intent, both on first creation and when a
 * new intent reaches an existing instance. One fragment object is built in the constructor and
 * reused, so each new intent only updates its data before switchContent shows it again.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.os.Bundle;

import com.ixrabex.android.fragments.FragmentMoreInfoNeeded;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import org.json.JSONObject;

public class ActivityMoreInfoNeeded extends ActivityFragmentHolder {

    private static final String TAG ="OI:ActivityMoreInfoNeeded";

    private FragmentMoreInfoNeeded mFragmentMoreInfoNeeded;

    public ActivityMoreInfoNeeded() {
        mFragmentMoreInfoNeeded = new FragmentMoreInfoNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if(intent == null) return;

        if(intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
            Util.trackEvent("Notification", "Opened", "MORE_INFO_NEEDED");
        }

        try {
            // If the email or app_id extra is missing, put receives null and org.json leaves that
            // key out; on an exception the screen content is not switched.
            JSONObject data = new JSONObject();
            data.put("email", intent.getStringExtra("email"));
            data.put("app_id", intent.getStringExtra("app_id"));
            Log.wtf("inside handleIntent " + data.toString());
            mFragmentMoreInfoNeeded.setDataJSON(data);
        } catch (Exception e) {
            Log.e(TAG, "Exception ", e);
            return;
        }
        switchContent(mFragmentMoreInfoNeeded, R.string.provide_more_information);
    }
}
