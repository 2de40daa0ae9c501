/*
 * Base fragment that forwards progress, error, info and progress-text updates to its host when the
 * host is an ActivityFragmentHolder or a MainActivity, and does nothing when it is detached or
 * hosted elsewhere. It also counts requests still in flight, so the progress indicator stays
 * visible until every sent request has been matched by a response.
 */
package com.ixrabex.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.ActivityFragmentHolder;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;

public class MyFragment extends Fragment {

	protected Context mContext;
	/**
	 * Requests sent minus responses received. For example, two requestSent calls followed by one
	 * responseGot leave 1, so progress stays visible; a second responseGot brings it to 0 and
	 * hides it.
	 */
	private int mRequestCount;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	private boolean isNullActivity() {
		return (getActivity() == null);
	}

	public void showProgress(boolean show) {

		// A detached fragment has no host to update, so the call is skipped.
		if (isNullActivity()) {
			return;
		}

		// Two separate checks, not else-if, so a host of both types receives both calls; this
		// pattern repeats in every forwarding method below.
		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).showProgress(show);
		}

		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showProgress(show);
		}
	}

	public void setErrorMessage(int resId) {
		if (isNullActivity()) {
			return;
		}
		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setErrorMessage(resId);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setErrorMessage(resId);
		}
	}

	public void setErrorMessage(String string) {
		if (isNullActivity()) {
			return;
		}
		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setErrorMessage(string);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setErrorMessage(string);
		}
	}

	public void setInfoMessage(int resId) {
		if (isNullActivity()) {
			return;
		}
		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setInfoMessage(resId);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setInfoMessage(resId);
		}
	}

	public void setInfoMessage(String string) {

		if (isNullActivity()) {
			return;
		}

		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setInfoMessage(string);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setInfoMessage(string);
		}
	}

	public void showErrorMessage(boolean show) {

		if (isNullActivity()) {
			return;
		}

		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).showErrorMessage(show);
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showErrorMessage(show);
		}
	}

	public void setProgressMessage(String string) {

		if (isNullActivity()) {
			return;
		}

		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setProgressViewMessage(string);
		}

		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setProgressViewMessage(string);
		}
	}

	public void setProgressMessage(int resId) {

		if (isNullActivity()) {
			return;
		}

		if (getActivity() instanceof ActivityFragmentHolder) {
			((ActivityFragmentHolder) getActivity()).setProgressViewMessage(resId);
		}

		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setProgressViewMessage(resId);
		}
	}

	public void showNoInternetErrorMessage() {
		setErrorMessage(R.string.network_error);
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

		// With no host the counter still changes, and the next update shows the state that matches
		// the current count.
		if (getActivity() == null) {
			return;
		}

		// showProgress reaches either host.
		if (mRequestCount == 0) {
			showProgress(false);
		} else {
			showProgress(true);
		}
	}
}
