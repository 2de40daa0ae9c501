/*
 * Reads a TrackData from the launch intent and closes at once when it is absent; otherwise it puts
 * a new FragmentUploadAttachment into R.id.container. The public message and progress methods are
 * the screen's surface for that fragment. Every message setter goes through showMessage, which
 * colours the shared text line, sets its text and makes it visible. showProgress does nothing when
 * the layout has no progress view.
 */
package com.ixrabex.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.fragments.FragmentUploadAttachment;

/**
 * Hosts FragmentUploadAttachment for the application handed in under KEY_EXTRA_TRACK_DATA, the way
 * ActivityGetSignature hosts the signature screen. The fragment's info (green) and error (red)
 * texts show in this screen's message line.
 */
public class ActivityGetAttachment extends AppCompatActivity {

    public static final String KEY_EXTRA_TRACK_DATA = "key_extra_track_data";
    private TextView mTextViewErrorMessage;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the signature screen's layout, so every id looked up below has to exist in
        // activity_get_signature.
        setContentView(R.layout.activity_get_signature);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.upload_attachment);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // With home-as-up on, the toolbar's back arrow arrives in onOptionsItemSelected as
        // android.R.id.home, which closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);
        // The shared layout may have no progress view; the fragment shows its own upload progress.
        mProgressView = findViewById(R.id.progress_wheel);

        TrackData trackData = getIntent().getParcelableExtra(KEY_EXTRA_TRACK_DATA);
        // A missing extra closes the screen before any fragment is added, so the fragment always
        // gets a non-null TrackData.
        if (trackData == null) {
            finish();
            return;
        }
        FragmentUploadAttachment fragment = new FragmentUploadAttachment();
        fragment.setTrackData(trackData);
        // replace removes any fragment already in the container, so after recreation only the new
        // instance remains.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMessage(CharSequence message, int colorId) {
        // The colour is set before the text, and the line is always made visible, so each setter
        // below also reveals the message.
        mTextViewErrorMessage.setTextColor(getResources().getColor(colorId));
        mTextViewErrorMessage.setText(message);
        mTextViewErrorMessage.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        showMessage(message, R.color.green);
    }

    public void setMessage(int resId) {
        showMessage(getString(resId), R.color.green);
    }

    public void setErrorMessage(String message) {
        showMessage(message, R.color.red);
    }

    public void setErrorMessage(int resId) {
        showMessage(getString(resId), R.color.red);
    }

    /**
     * Only changes visibility; the last text stays and shows again when this is passed true.
     */
    public void showErrorMessage(boolean show) {
        mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showProgress(boolean show) {
        if (mProgressView == null) return;
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
