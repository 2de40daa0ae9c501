/*
 * Lists stored notifications from a local database, loaded on a background AsyncTask that fills
 * the shared notifications list the adapter draws. A reload starts in onCreate, in onResume and
 * whenever a local broadcast with KEY_NEW_NOTIFICATION arrives, and each finished load resets the
 * unread notification count. Clicks on a row open payment, tracking or web screens depending on
 * the notification's type. Deleting one or all rows removes them from the list at once, but the
 * database is changed only when the undo snackbar is dismissed without its action.
 */
package com.ixrabex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixrabex.android.adapter.AdapterNotifications;
import com.ixrabex.android.callback.CallbackNotificationClick;
import com.ixrabex.android.data.DataBlogNotification;
import com.ixrabex.android.data.DataNotification;
import com.ixrabex.android.data.DataPaymentNotification;
import com.ixrabex.android.database.DataSource;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityNotifications extends AppCompatActivity {

    private static final String TAG = "OI:ActivityNotifications";
    /**
     * Action that other code broadcasts through LocalBroadcastManager to make this screen reload;
     * the receiver is registered in onCreate and removed in onDestroy, so it also fires while the
     * activity is stopped.
     */
    public static final String KEY_NEW_NOTIFICATION = "KEY_NEW_NOTIFICATION";

    private RecyclerView recyclerViewNotifications;
    private AdapterNotifications adapterNotifications;
    private List<DataNotification> notifications;
    private RecyclerView.LayoutManager mLayoutManager;
    private DataSource dataSource;

    private View progressView;
    private View coordinatorLayout;
    private View noNotificationView;

    /**
     * Each position indexes into notifications, the same list handed to the adapter, so it stays
     * valid only while that list matches what is drawn. Payment rows forward their app id, email
     * and phone under the keys "app_no", "key_email" and "phone".
     */
    private CallbackNotificationClick mCallbackNotificationClick = new CallbackNotificationClick() {
        @Override
        public void onPrimaryClick(int position) {
            // Primary click opens payment for a payment notification or the blog notification's
            // URL; rows of any other type ignore it.
            if (notifications.get(position) instanceof DataPaymentNotification) {
                Intent intentPayment = new Intent(ActivityNotifications.this, ActivityPayment.class);
                intentPayment.putExtra("app_no", ((DataPaymentNotification) notifications.get(position)).getAppId());
                intentPayment.putExtra("key_email", ((DataPaymentNotification) notifications.get(position)).getEmail());
                intentPayment.putExtra("phone", ((DataPaymentNotification) notifications.get(position)).getPhone());
                startActivity(intentPayment);
            } else if (notifications.get(position) instanceof DataBlogNotification) {
                Intent intentViewURL = new Intent(ActivityNotifications.this, ActivityViewURL.class);
                intentViewURL.putExtra("KEY_URL", ((DataBlogNotification) notifications.get(position)).getBlogURL());
                startActivity(intentViewURL);
            }
        }

        @Override
        public void onSecondaryClick(int position) {
            // Secondary click only acts on payment rows, opening their tracking screen.
            if (notifications.get(position) instanceof DataPaymentNotification) {
                Intent intentTrackData = new Intent(ActivityNotifications.this, ActivityTrackData.class);
                intentTrackData.putExtra("app_no", ((DataPaymentNotification) notifications.get(position)).getAppId());
                intentTrackData.putExtra("key_email", ((DataPaymentNotification) notifications.get(position)).getEmail());
                intentTrackData.putExtra("phone", ((DataPaymentNotification) notifications.get(position)).getPhone());
                startActivity(intentTrackData);
            }
        }

        @Override
        public void onHeaderClick(int position) {
            // Header click opens tracking for payment rows, unlike the primary click, and the blog
            // URL for blog rows.
            if (notifications.get(position) instanceof DataPaymentNotification) {
                Intent intentTrackData = new Intent(ActivityNotifications.this, ActivityTrackData.class);
                intentTrackData.putExtra("app_no", ((DataPaymentNotification) notifications.get(position)).getAppId());
                intentTrackData.putExtra("key_email", ((DataPaymentNotification) notifications.get(position)).getEmail());
                intentTrackData.putExtra("phone", ((DataPaymentNotification) notifications.get(position)).getPhone());
                startActivity(intentTrackData);
            } else if (notifications.get(position) instanceof DataBlogNotification) {
                Intent intentViewURL = new Intent(ActivityNotifications.this, ActivityViewURL.class);
                intentViewURL.putExtra("KEY_URL", ((DataBlogNotification) notifications.get(position)).getBlogURL());
                startActivity(intentViewURL);
            }
        }

        @Override
        public void onDeleteClick(int position) {
            // The id is read before deleteNotification removes the row, since the later database
            // delete needs it after the list no longer holds the object.
            deleteNotification(position, notifications.get(position).getNotificationId());
        }
    };
    private int applicationRequestCode = 1322;

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "new notification broadcast received");
            // A broadcast reloads the whole list from the database rather than inserting one row.
            loadAllNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setUpActionBar();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter(KEY_NEW_NOTIFICATION));
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, " inside onStart");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, " inside onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    private void setUpActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {

        progressView = findViewById(R.id.progress_wheel);
        coordinatorLayout = findViewById(R.id.coordinator_parent);
        noNotificationView = findViewById(R.id.no_notification_view);
        recyclerViewNotifications = (RecyclerView) findViewById(R.id.recycler_view_notification);

        // The list must exist before loadAllNotifications clears it, and the DataSource is opened
        // here although the loader task opens it again and closes it when done.
        notifications = new ArrayList<>();
        dataSource = new DataSource(ActivityNotifications.this);
        dataSource.open();
        Log.d(TAG, "Reading all data..");
        // Loading before the adapter exists works because onPostExecute runs on the main thread,
        // which cannot reach it until initViews has returned and the adapter is set.
        loadAllNotifications();
        adapterNotifications = new AdapterNotifications(notifications, mCallbackNotificationClick);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewNotifications.setAdapter(adapterNotifications);
        recyclerViewNotifications.setLayoutManager(mLayoutManager);
    }

    private void loadAllNotifications() {
        // The list is emptied at once, and the database results replace it in onPostExecute. The
        // adapter is told at once too, except on the first load, which starts before it is made.
        notifications.clear();
        if (adapterNotifications != null) {
            adapterNotifications.notifyDataSetChanged();
        }
        getNotificationFromDatabase();
    }

    private void showProgress(boolean show) {
        if (progressView == null) return;
        Log.i(TAG, "----------------------------------------->inside Show Progress");
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes count sample payment notifications through its own DataSource, each with a random int
     * id, fixed sample fields and the current time.
     */
    private void createDummyNotifications(int count) {
        DataSource dataSource = new DataSource(ActivityNotifications.this);
        dataSource.open();

        for (int i = 0; i < count; i++) {
            DataPaymentNotification paymentNotification = new DataPaymentNotification();
            paymentNotification.setNotificationId(new Random().nextInt());
            paymentNotification.setAppId("343434");
            paymentNotification.setEmail("someone@mail.example");
            paymentNotification.setPhone("000000000");
            paymentNotification.setNotificationTitle("Complete Transaction");
            paymentNotification.setNotificationDesc("You are one step away from filing an RTI");
            paymentNotification.setTimestamp(System.currentTimeMillis());
            dataSource.insertNotification(paymentNotification);
        }
        dataSource.close();
    }

    private void deleteNotification(final int position, final int notificationId) {
        // The row leaves the list and the view now while its database row stays; undo puts the
        // same object back at the same index and scrolls to it, so deleting position 2 and undoing
        // restores it at 2.
        final DataNotification removedNotification = notifications.remove(position);
        adapterNotifications.notifyItemRemoved(position);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Notification deleted.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifications.add(position, removedNotification);
                        adapterNotifications.notifyItemInserted(position);
                        recyclerViewNotifications.scrollToPosition(position);
                    }
                });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // DISMISS_EVENT_ACTION means undo was pressed; a timeout, a swipe or replacement
                // by another snackbar all count as confirming the delete.
                if (event != DISMISS_EVENT_ACTION) {
                    deleteNotificationFromDB(notificationId);
                }
            }
        });

        snackbar.show();
    }

    private void deleteNotificationFromDB(int notificationId) {
        // Each database change opens and closes the shared DataSource around itself.
        dataSource.open();
        dataSource.deleteNotification(notificationId);
        dataSource.close();
    }

    private void deleteAllNotification() {
        // The scroll offsets and a copy of every row are kept so undo can restore both; the empty
        // view is shown at once, before the database is touched.
        final int scrollX = recyclerViewNotifications.getScrollX();
        final int scrollY = recyclerViewNotifications.getScrollY();

        final List<DataNotification> removedNotifications = new ArrayList<>();
        removedNotifications.addAll(notifications);
        notifications.clear();
        adapterNotifications.notifyDataSetChanged();

        showNoNotifications(true);

        Snackbar snackbar = Snackbar.make(coordinatorLayout, "All Notifications deleted.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNoNotifications(false);
                        notifications.addAll(removedNotifications);
                        // The list was empty before addAll, so its new size equals the restored
                        // count and the range from 0 to size covers every row.
                        adapterNotifications.notifyItemRangeInserted(0, notifications.size());
                        recyclerViewNotifications.scrollTo(scrollX, scrollY);
                    }
                });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                if (event != DISMISS_EVENT_ACTION) {
                    deleteAllNotificationFromDB();
                }
            }
        });

        snackbar.show();
    }

    private void deleteAllNotificationFromDB() {
        dataSource.open();
        dataSource.deleteAllNotification();
        dataSource.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar arrow and the home menu item both return to MainActivity; clearing is
        // refused with a toast when the list is empty, and true is returned for every item.
        switch (item.getItemId()) {
            case R.id.notification_action_home:
            case android.R.id.home:
                finishAndLaunchMainActivity();
                break;
            case R.id.notification_action_clear:
                if (notifications.size() < 1) {
                    Util.toast("No Notifications..");
                    break;
                }
                deleteAllNotification();
                break;
        }
        return true;
    }

    private void showNoNotifications(boolean show) {
        if (noNotificationView == null) return;
        noNotificationView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The empty view and the list are shown exclusively, never both.
        recyclerViewNotifications.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void finishAndLaunchMainActivity() {
        Intent intent = new Intent(ActivityNotifications.this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it,
        // and this screen finishes so it is not left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void getNotificationFromDatabase() {
        NotificationLoaderTask notificationLoaderTask = new NotificationLoaderTask();
        // From Honeycomb on, executeOnExecutor with the thread pool lets the load run alongside
        // other AsyncTasks instead of waiting in the serial default queue.
        if (Util.apiVersion() < Build.VERSION_CODES.HONEYCOMB) {
            notificationLoaderTask.execute();
        } else {
            notificationLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void resetNotificationCount() {
        // Stores zero under "notification_count" with a synchronous commit, then broadcasts the
        // same zero under that action and extra so any listener holding the count can update.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notification_count", 0);
        editor.commit();

        Intent intent = new Intent("notification_count");
        intent.putExtra("notification_count", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and may touch views; doInBackground
     * only opens the DataSource and reads from it.
     */
    class NotificationLoaderTask extends AsyncTask<Void, Void, List<DataNotification>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected List<DataNotification> doInBackground(Void... voids) {
            dataSource.open();
            return dataSource.getNotifications();
        }

        @Override
        protected void onPostExecute(List<DataNotification> dataNotifications) {
            super.onPostExecute(dataNotifications);

            // An empty result leaves the list as loadAllNotifications left it, already cleared,
            // and only swaps in the empty view.
            if (dataNotifications.isEmpty()) {
                showNoNotifications(true);
            } else {
                showNoNotifications(false);
                // Clearing again matters because onCreate and onResume each start a load at
                // launch; without it the second task to finish would append a duplicate copy of
                // every row.
                notifications.clear();
                notifications.addAll(dataNotifications);
                adapterNotifications.notifyDataSetChanged();
            }
            showProgress(false);
            // The DataSource is closed after each load, so later deletes reopen it themselves.
            dataSource.close();
            resetNotificationCount();
        }
    }

    @Override
    protected void onResume() {
        // Each resume reloads the list and resets the count, even before the load it just started
        // finishes.
        super.onResume();
        loadAllNotifications();
        resetNotificationCount();
    }
}
