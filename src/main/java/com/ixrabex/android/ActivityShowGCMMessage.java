/*
 * Shows a pushed message in a fragment: each incoming intent is parsed into message data, passed
 * to the one reused fragment, and then shown through the holder's switchContent.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.os.Bundle;

import com.ixrabex.android.data.GCMessageData;
import com.ixrabex.android.fragments.FragmentGCMMessage;
import com.ixrabex.android.util.Util;

public class ActivityShowGCMMessage extends ActivityFragmentHolder {
	private static final String TAG = "ActivityShowGCMMessage";
	/**
	 * One fragment instance is reused, so each new intent replaces its data rather than creating
	 * another fragment.
	 */
	private FragmentGCMMessage mFragmentGCMMessage = new FragmentGCMMessage();
	private GCMessageData mGCMessageData;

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

	/**
	 * Runs for both first launch and onNewIntent, so the latest message is always shown and
	 * tracked.
	 */
	private void handleIntent(Intent intent) {
		mGCMessageData = GCMessageData.getGcMessageData(intent);
		mFragmentGCMMessage.setDataJSON(mGCMessageData.getData());
		Util.trackEvent("Notification", "Opened", "App Status");
		switchContent(mFragmentGCMMessage);
	}
}
