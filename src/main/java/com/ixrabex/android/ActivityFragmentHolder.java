/*
 * Hosts one fragment at a time in R.id.container and owns a shared status area: one TextView used
 * for both info and error messages, and a progress view whose visibility follows a count of
 * outstanding requests. Callers use switchContent to swap the fragment and set the action bar
 * title, and requestSent and responseGot to adjust the counter. Showing progress hides the
 * message. Views are looked up in onCreate, so the message and progress methods return early while
 * their fields are still null.
 */
package com.ixrabex.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class ActivityFragmentHolder extends AppCompatActivity {

    private LinearLayout 	mLinearLayoutContentHolder;
    private TextView      	mTextViewErrorMessage;
    private TextView 		mProgressViewMessage;
    private View 			mProgressView;

    private Fragment		mContent;
    
    /**
     * Requests in flight: requestSent raises it and responseGot lowers it, and the wheel shows for
     * any value other than zero, so each requestSent needs one matching responseGot.
     */
    int mRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);

        mLinearLayoutContentHolder = (LinearLayout)findViewById(R.id.content_holder);
        mProgressViewMessage = (TextView)findViewById(R.id.progress_message);
        mTextViewErrorMessage = (TextView)findViewById(R.id.error_message);
        mProgressView = findViewById(R.id.progress_wheel);

        // Starts with the wheel hidden; showProgress(false) leaves the message's visibility as it
        // is.
        showProgress(false);
    }

	public LinearLayout getContentHolder() {
		return mLinearLayoutContentHolder;
	}

	/**
	 * Sends the title to the support action bar instead of the window title.
	 */
	@Override
	public void setTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }

    public void setTitle(String title) {  
        getSupportActionBar().setTitle(title);
    }
	    
    public void switchContent(Fragment fragment, int titleId) {
        // Hiding progress here does not reset mRequestCount, so the next requestSent or
        // responseGot call sets visibility from the count again.
        showProgress(false);
        mContent = fragment;
        setTitle(titleId);
        // replace removes whatever fragment is in R.id.container before adding this one; commit
        // schedules the transaction rather than running it immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }
    
    public void switchContent(Fragment fragment, String title) {
        showProgress(false);
        mContent = fragment;
        setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    public void switchContent(Fragment fragment) {
        showProgress(false);
        mContent = fragment;
        // Falls back to the app name when the caller gives no title.
        setTitle(R.string.app_name);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    public void setProgressViewMessage(String message) {
    	if (null == mProgressViewMessage)
    		return;

    	mProgressViewMessage.setText(message);
	}

    public void setProgressViewMessage(int stringId) {
    	if (null == mProgressViewMessage)
    		return;

    	mProgressViewMessage.setText(stringId);
	}

	public void setInfoMessage(int messageId) {
		if (null == mTextViewErrorMessage)
			return;

		// Info and error messages share this TextView and differ only in colour resource, so each
		// call overwrites the text of the previous one.
		mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.info_message));
		mTextViewErrorMessage.setText(messageId);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	public void setInfoMessage(String message) {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.info_message));
		mTextViewErrorMessage.setText(message);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	public void setErrorMessage(int messageId) {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.error_message));
		mTextViewErrorMessage.setText(messageId);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	public void setErrorMessage(String message) {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.error_message));
		mTextViewErrorMessage.setText(message);
		mTextViewErrorMessage.setVisibility(View.VISIBLE);
	}

	public void showMessage(boolean show) {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void clearMessage() {
		if (null == mTextViewErrorMessage)
			return;

		mTextViewErrorMessage.setText("");
		mTextViewErrorMessage.setVisibility(View.GONE);
	}

    public void showProgress(boolean show) {
    	if (null == mProgressView)
    		return;

        if (show) { // If progress is being shown, close the error message
        	showMessage(false);
        }
        
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
   
    public void showErrorMessage(boolean show) {
    	if (null == mTextViewErrorMessage)
    		return;

    	mTextViewErrorMessage.setVisibility(show ? View.VISIBLE : View.GONE);
    }
	
	@Override
	public void finish() {
		super.finish();
        // Called after super.finish so the push-down animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar's home button closes this activity and reports the item as handled.
            case android.R.id.home:
            	finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void requestSent() {
    	mRequestCount++;
    	updateProgress();
	}

	public void responseGot() {
		mRequestCount--;
		updateProgress();
	}

	public void updateProgress() {
    	// Example: two requestSent calls and one responseGot leave the count at 1, so the wheel
    	// stays visible until the second response brings it to 0.
    	if (mRequestCount == 0)
    		showProgress(false);
    	else
    		showProgress(true);
	}
}
