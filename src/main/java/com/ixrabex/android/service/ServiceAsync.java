/*
 * Extends AbstractService, and the start, stop and message callbacks it overrides all take no
 * action.
 */
package com.ixrabex.android.service;

import android.os.Message;

public class ServiceAsync extends AbstractService {
    private static final String TAG = "OI:" + ServiceAsync.class.getSimpleName();

    @Override
    public void onStartService() {
    }

    @Override
    public void onStopService() {
    }


    @Override
    public void onReceiveMessage(Message msg) {
    }
}
