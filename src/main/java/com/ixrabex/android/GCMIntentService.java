/*
 * Handles Google Cloud Messaging callbacks for the app. On registration it posts the registration
 * id, together with device and account details, to the server. It marks the device as registered
 * only after the server's reply parses as OK, and unregistration clears that mark. Each incoming
 * message is parsed into a GCMessageData and passed to generateNotification, which chooses the
 * notification and the screen it opens by the message's kind. Payment and blog messages are also
 * saved to the local database by a background task, which then raises a stored unread count and
 * broadcasts it inside the app. mContext is set by onRegistered and onMessage and read later by
 * the request and notification code, so those callbacks must run first.
 */
package com.ixrabex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.ixrabex.android.data.DataBlogNotification;
import com.ixrabex.android.data.DataNotification;
import com.ixrabex.android.data.DataPaymentNotification;
import com.ixrabex.android.data.GCMessageData;
import com.ixrabex.android.data.ResponseData;
import com.ixrabex.android.database.DataSource;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.NetworkUtil;
import com.ixrabex.android.util.Util;

import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "OI:GCMIntentService";

    /**
     * Set and used only by updateNotification.
     */
    private NotificationManager mNM;
    /**
     * Replaced and used only inside the synchronized block of
     * NotificationCreatorTask.doInBackground, so each task opens, uses and closes its own instance
     * under that lock.
     */
    DataSource dataSource;
    /**
     * Context of the most recent onRegistered or onMessage call. The request's getParams and
     * onResponse read it later, after this method has returned, and so do the PAY_NOW and
     * BLOG_POST builders.
     */
    private Context mContext;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Must be assigned before the request is queued, because getParams runs later when Volley
        // sends the request, and onResponse runs later still; both read this field.
        mContext = context;
        registerGCMDeviceToOurServer(registrationId);
    }

    /**
     * Posts the device, account and GCM id to the server. Once the server has stored it,
     * MainActivity stops registering; a failed post is sent again on its next start.
     */
    private void registerGCMDeviceToOurServer(final String gcmId) {
        // Post params to be sent to the server
        StringRequest req = new StringRequest(Request.Method.POST,
                NetworkUtil.URL_REGISTER_GCM_DEVICE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply that parse cannot read gives null. That case, a reply that is
                        // not OK, and onErrorResponse all leave the registered-on-server flag
                        // unset.
                        ResponseData responseData = ResponseData.parse(response);
                        if (responseData != null && responseData.isOK()) {
                            GCMRegistrar.setRegisteredOnServer(mContext, true);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged; nothing here retries the post.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("deviceId", Util.getDeviceUniqueID(mContext));
                params.put("gcm_id", gcmId);
                params.put("deviceName", Util.getDeviceName());
                params.put("email", Util.getEmail(mContext));
                params.put("token", Util.getToken(mContext));
                // The map returned by Util.checkParams, not the raw map, is what Volley sends as
                // the POST form fields.
                return Util.checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // Only the local flag is cleared; the server is not told that the id was dropped.
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "================Received message");

        Log.d(TAG, "================Received intent.getExtras().keySet() " + intent.getExtras().keySet());
        Log.d(TAG, "================Received intent.getExtras().getString DATA------------" + intent.getExtras().getString("data"));
        mContext = context;

        // Logs every extra with its value and runtime class, which shows how the sender typed each
        // field, for example a number sent as a String.
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            Log.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
        }

        // A message that GCMessageData cannot turn into data yields null, and generateNotification
        // then returns without showing anything.
        GCMessageData extractedMessageData = GCMessageData.getGcMessageData(intent);
        generateNotification(context, extractedMessageData, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, GCMessageData gcMessageData, final Intent intent) {
        Log.d(TAG, "==========Inside generateNotification");
        Log.d(TAG, "==========gcMessageData " + gcMessageData);
        Log.d(TAG, "==========Inside generateNotification");

        if (gcMessageData == null) {
            return;
        }
        Util.printIntent(intent);

        // This builder is used only by kinds that break out of the switch: APP_STATUS,
        // MORE_INFO_NEEDED and any other kind through default. PAY_NOW and BLOG_POST return after
        // posting notifications of their own.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(Util.getNotificationIcon())
                        .setContentTitle(gcMessageData.getNotificationTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(gcMessageData.getNotificationMessage()))
                        .setContentText(gcMessageData.getNotificationMessage())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

// Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainActivity.class);
        Log.d(TAG, "gcMessageData.getData() gcMessageData.getData()-------- " + gcMessageData.getData());

        // Kinds that break fall through to the common tail, which opens resultIntent, still
        // MainActivity unless a case replaced it. PAY_NOW and BLOG_POST return before that tail.
        switch (gcMessageData.getEnumGCMessageWhere()) {
            default:
                break;
            case APP_STATUS:
                Util.trackEvent("Notification", "Received", "App Status");
                // Without a data payload the notification keeps MainActivity as its target.
                if (gcMessageData.getData() != null) {
                    resultIntent = new Intent(context, ActivityShowGCMMessage.class);
                    resultIntent.putExtra("email", Util.getStringFromJson(gcMessageData.getData(), "email"));
                    resultIntent.putExtra("app_id", "" + Util.getIntFromJson(gcMessageData.getData(), "app_id"));
                    // Each extra is read as a String; one of another type, such as a numeric
                    // timestamp, reads as null here and is copied as it is by putExtras below.
                    for (String key : intent.getExtras().keySet()) {
                        resultIntent.putExtra(key, intent.getExtras().getString(key));
                    }
                }
                break;
            case PAY_NOW:
                Util.trackEvent("Notification", "Received", "PAY Now");
                // The app_id from the payload serves as both the record's numeric id and, as text,
                // its app id; for example, app_id 42 gives 42 and "42".
                final Integer notificationId = Util.getIntFromJson(gcMessageData.getData(), "app_id");
                String uniqueID = notificationId.toString();

                DataPaymentNotification dataNotification = new DataPaymentNotification();
                dataNotification.setNotificationId(notificationId);
                dataNotification.setAppId(uniqueID);

                String emailAddress = Util.getStringFromJson(gcMessageData.getData(), "email");
                String myPhone = Util.getStringFromJson(gcMessageData.getData(), "phone");
                String notificationTitle = gcMessageData.getNotificationTitle();
                String notificationDescription = gcMessageData.getNotificationMessage();

                // Each blank or missing field gets fixed placeholder text, so the saved record
                // always has an email, phone, title and description; a payload without a phone
                // stores "no phone number".
                if (!TextUtils.isEmpty(emailAddress)) {
                    dataNotification.setEmail(emailAddress);
                } else {
                    dataNotification.setEmail("no email");
                }
                if (!TextUtils.isEmpty(myPhone)) {
                    dataNotification.setPhone(myPhone);
                } else {
                    dataNotification.setPhone("no phone number");
                }
                if (!TextUtils.isEmpty(notificationTitle)) {
                    dataNotification.setNotificationTitle(notificationTitle);
                } else {
                    dataNotification.setNotificationTitle("Complete Transaction");
                }
                if (!TextUtils.isEmpty(notificationDescription)) {
                    dataNotification.setNotificationDesc(notificationDescription);
                } else {
                    dataNotification.setNotificationDesc("You are one step away from filing an RTI");
                }
                // The time the device received the message, not a time sent by the server.
                dataNotification.setTimestamp(System.currentTimeMillis());

                // The insert runs on a background task; the notification below is posted without
                // waiting for it.
                saveNotificationToDatabase(dataNotification);

                Intent resultIntentTrack = new Intent(mContext, ActivityTrackData.class);
                Intent resultIntentPaymentPermission = new Intent(mContext, ActivityPayment.class);

                resultIntentTrack.putExtra("FROM_NOTIFICATION", true);
                resultIntentTrack.putExtra("NOTIFICATION_ID", gcMessageData.getHashTAG());
                // String concatenation turns a missing value into the text "null". Here app_no
                // comes from the int lookup, while the payment intent below takes it from the
                // string lookup of the same key.
                resultIntentTrack.putExtra("app_no", "" + Util.getIntFromJson(gcMessageData.getData(), "app_id"));
                resultIntentTrack.putExtra("key_email", "" + Util.getStringFromJson(gcMessageData.getData(), "email"));
                resultIntentTrack.putExtra("phone", "" + Util.getStringFromJson(gcMessageData.getData(), "phone"));

                resultIntentPaymentPermission.putExtra("FROM_NOTIFICATION", true);
                resultIntentPaymentPermission.putExtra("NOTIFICATION_ID", gcMessageData.getHashTAG());
                resultIntentPaymentPermission.putExtra("app_no", "" + Util.getStringFromJson(gcMessageData.getData(), "app_id"));
                resultIntentPaymentPermission.putExtra("key_email", "" + Util.getStringFromJson(gcMessageData.getData(), "email"));
                resultIntentPaymentPermission.putExtra("phone", "" + Util.getStringFromJson(gcMessageData.getData(), "phone"));

                // Both PendingIntents share the app_id as request code, but they target different
                // activities, so they remain separate. A later message with the same app_id
                // updates each one's extras in place through FLAG_UPDATE_CURRENT.
                PendingIntent payPendingIntent = PendingIntent.getActivity(this, Util.getIntFromJson(gcMessageData.getData(), "app_id"), resultIntentPaymentPermission, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pIntentTrack = PendingIntent.getActivity(this, Util.getIntFromJson(gcMessageData.getData(), "app_id"), resultIntentTrack, PendingIntent.FLAG_UPDATE_CURRENT);


                // Tapping the body does the same as the Pay action: both open ActivityPayment. The
                // second action opens the tracking screen.
                Notification notificationPayNow = new NotificationCompat.Builder(mContext)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(Util.getNotificationIcon())
                        .addAction(R.drawable.ic_action_rupee, getString(R.string.pay_now_caps),
                                payPendingIntent)
                        .addAction(R.drawable.ic_action_summary, getString(R.string.see_more_caps),
                                pIntentTrack)
                        .setContentIntent(payPendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(gcMessageData.getNotificationMessage()))
                        .setContentTitle(gcMessageData.getNotificationTitle())
                        .setContentText(gcMessageData.getNotificationMessage())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

                // Build the notification and notify it using notification manager.
                notificationManager.notify(gcMessageData.getHashTAG(), notificationPayNow);

                return;
            case MORE_INFO_NEEDED:
                Util.trackEvent("Notification", "Received", "MORE_INFO_NEEDED");
                if (gcMessageData.getData() != null) {
                    resultIntent = new Intent(context, ActivityMoreInfoNeeded.class);
                    resultIntent.putExtra("email", Util.getStringFromJson(gcMessageData.getData(), "email"));
                    resultIntent.putExtra("app_id", "" + Util.getIntFromJson(gcMessageData.getData(), "app_id"));
                    resultIntent.putExtra("FROM_NOTIFICATION", true);
                }
                break;
            case BLOG_POST:

                Util.trackEvent("Notification", "Received", "Blog");
                DataBlogNotification dataBlogNotification = new DataBlogNotification();

                // Read once for the stored record and again for the intent extra below.
                String blogUrl = Util.getStringFromJson(gcMessageData.getData(), "url");
                notificationTitle = gcMessageData.getNotificationTitle();
                notificationDescription = gcMessageData.getNotificationMessage();

                // Missing values become placeholder text, so the stored blog record never has a
                // blank URL, title or description.
                if (!TextUtils.isEmpty(blogUrl)) {
                    dataBlogNotification.setBlogURL(blogUrl);
                } else {
                    dataBlogNotification.setBlogURL("no url");
                }
                if (!TextUtils.isEmpty(notificationTitle)) {
                    dataBlogNotification.setNotificationTitle(notificationTitle);
                } else {
                    dataBlogNotification.setNotificationTitle("No Description");
                }
                if (!TextUtils.isEmpty(notificationDescription)) {
                    dataBlogNotification.setNotificationDesc(notificationDescription);
                } else {
                    dataBlogNotification.setNotificationDesc("No Description");
                }
                dataBlogNotification.setTimestamp(System.currentTimeMillis());
                saveNotificationToDatabase(dataBlogNotification);

                Intent resultIntentBlog = new Intent(context, ActivityViewURL.class);
                resultIntentBlog.putExtra("KEY_URL", "" + Util.getStringFromJson(gcMessageData.getData(), "url"));
                resultIntentBlog.putExtra("FROM_NOTIFICATION", true);
                resultIntentBlog.putExtra("NOTIFICATION_ID", gcMessageData.getHashTAG());

                // Unlike the payment case, the request code is the hash tag, so each distinct blog
                // message keeps its own PendingIntent and URL.
                PendingIntent pIntentBlog = PendingIntent.getActivity(this, gcMessageData.getHashTAG(), resultIntentBlog, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notificationPostBlog = new NotificationCompat.Builder(mContext)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(Util.getNotificationIcon())
                        .setContentIntent(pIntentBlog)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(gcMessageData.getNotificationMessage()))
                        .setContentTitle(gcMessageData.getNotificationTitle())
                        .setContentText(gcMessageData.getNotificationMessage())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .build();

                NotificationManagerCompat notificationManagerBlog = NotificationManagerCompat.from(mContext);

                // Build the notification and notify it using notification manager.
                notificationManagerBlog.notify(gcMessageData.getHashTAG(), notificationPostBlog);
                return;
        }

        // Copies every extra of the incoming GCM intent after the per-kind ones, so an incoming
        // extra with the same key, for example "email" or "app_id", overwrites the value set
        // above.
        resultIntent.putExtras(intent);
        // The request code is the payload's app_id. Two messages with the same app_id and the same
        // target screen share one PendingIntent, and FLAG_UPDATE_CURRENT makes the earlier
        // notification open with the later message's extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        Util.getIntFromJson(gcMessageData.getData(), "app_id"),
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
// Sets an ID for the notification
        int mNotificationId = gcMessageData.getHashTAG();
// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Posts an auto-cancelling notification through the framework builder. Below API 15 it builds
     * with mContext and the launcher mipmap icon; from API 15 on it builds with the service, a
     * different icon and a ticker.
     */
    private void updateNotification(int notificationID, PendingIntent pendingIntent, String title, String text) {
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        @SuppressWarnings("deprecation")
        int version = Build.VERSION.SDK_INT;
        Notification n;

        if (version < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            n = new Notification.Builder(mContext)
                    .setContentTitle(title).setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher)
                    .getNotification();
            // Auto-cancel is set on the built notification's flags here instead of through the
            // builder.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            mNM.notify(notificationID, n);
        } else {
            n = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_64_64)
                    .setTicker(title).setWhen(System.currentTimeMillis())
                    .setContentTitle(title).setContentText(text).setContentIntent(pendingIntent)
                    .build();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify(notificationID, n);
        }
    }

    /**
     * Saving goes through one NotificationCreatorTask per record. The record is the task's only
     * argument, which doInBackground reads as params[0].
     */
    private void saveNotificationToDatabase(DataNotification dataNotification) {
        NotificationCreatorTask task = new NotificationCreatorTask();
        // From API 11, plain execute() runs tasks one at a time on a serial executor, behind any
        // other task; on the thread pool the inserts wait only for each other (see doInBackground).
        if (Util.apiVersion() < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(dataNotification);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataNotification);
        }
    }

    /**
     * An inner class, so each task keeps a reference to the service. It uses that reference for
     * the DataSource, the preferences and the broadcasts.
     */
    class NotificationCreatorTask extends AsyncTask<DataNotification, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(DataNotification... params) {
            // Opened and closed per task on the background thread, so no connection outlives the
            // insert. One task at a time, since the tasks share the field and the close shuts the
            // database that every DataSource shares.
            synchronized (NotificationCreatorTask.class) {
                dataSource = new DataSource(GCMIntentService.this);
                dataSource.open();
                dataSource.insertNotification(params[0]);
                dataSource.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread only after the insert has finished, so the count and
            // broadcasts below follow a completed save.
            super.onPostExecute(aVoid);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GCMIntentService.this);
            // Read, increment and write happen on the main thread, so several finishing tasks
            // cannot interleave; a stored 3 becomes 4, and 4 is broadcast. A missing count starts
            // from 0.
            int notificationCount = preferences.getInt("notification_count", 0);
            notificationCount++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("notification_count", notificationCount);
            // commit writes synchronously, so the new count is stored before the broadcasts
            // announce it.
            editor.commit();

            // Two local broadcasts follow. "notification_count" carries the new count as an extra,
            // and "KEY_NEW_NOTIFICATION" carries nothing. Only receivers registered with
            // LocalBroadcastManager in this app receive them.
            Intent broadcastNotificationCount = new Intent("notification_count");
            broadcastNotificationCount.putExtra("notification_count", notificationCount);
            LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(broadcastNotificationCount);

            Intent broadcastNewNotification = new Intent("KEY_NEW_NOTIFICATION");
            LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(broadcastNewNotification);

        }
    }
}
