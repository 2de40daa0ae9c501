/*
 * Hosts the signature upload screen: onCreate sets up the toolbar, reads a TrackData parcelable
 * from the launching intent, then places a FragmentUploadSignatureNew holding that data into the
 * container view. The activity also exposes methods that color, show, hide and clear an
 * error-message TextView above the fragment, and all of them except setMessageTextColor return
 * quietly if that view was not yet looked up.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.fragments.FragmentUploadSignatureNew;

public class ActivityGetSignature extends AppCompatActivity {

    public static final String KEY_EXTRA_TRACK_DATA = "key_extra_track_data";
    private TextView mTextViewErrorMessage;
    private TrackData mTrackData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_signature);

        setupActionBar();
        handleIntent(getIntent());
        initView();
        initFragment();
    }

    private void initView() {
        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);
    }

    private void initFragment() {
        FragmentUploadSignatureNew fragmentUploadSignatureNew = new FragmentUploadSignatureNew();
        fragmentUploadSignatureNew.setTrackData(mTrackData);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentUploadSignatureNew).commit();
    }

    private void handleIntent(Intent intent) {
        // Without the extra, mTrackData stays null and is passed to the fragment as it is;
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (intent.hasExtra(KEY_EXTRA_TRACK_DATA)) {
            mTrackData = intent.getParcelableExtra(KEY_EXTRA_TRACK_DATA);

            if (mTrackData == null) {
                finish();
            }
        }
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signature);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void setErrorMessage(int resId) {
        if (mTextViewErrorMessage == null) return;
        // Both overloads turn the text red before showing it; showErrorMessage toggles visibility
        // and keeps the text, while clearErrorMessage empties and hides it.
        setMessageTextColor(getResources().getColor(R.color.red));
        mTextViewErrorMessage.setText(resId);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    public void setErrorMessage(String errorMessage) {
        if (mTextViewErrorMessage == null) return;
        setMessageTextColor(getResources().getColor(R.color.red));
        mTextViewErrorMessage.setText(errorMessage);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    public void showErrorMessage(boolean showError) {
        if (mTextViewErrorMessage == null) return;
        mTextViewErrorMessage.setVisibility(showError ? View.VISIBLE : View.GONE);
    }

    public void clearErrorMessage() {
        if (mTextViewErrorMessage == null) return;
        mTextViewErrorMessage.setText("");
        mTextViewErrorMessage.setVisibility(View.GONE);
    }

    public void setMessageTextColor(int color) {
        mTextViewErrorMessage.setTextColor(color);
    }
}
