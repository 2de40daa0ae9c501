package com.ixrabex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * A bound service that clients talk to through a Messenger. Subclasses get a hook when the
 * service starts and stops, and each message on the main thread.
 */
public abstract class AbstractService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onReceiveMessage(msg);
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        onStartService();
    }

    @Override
    public void onDestroy() {
        onStopService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    public abstract void onStartService();

    public abstract void onStopService();

    public abstract void onReceiveMessage(Message msg);
}
