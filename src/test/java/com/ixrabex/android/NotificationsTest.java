/*
 * Checks that push messages are stored on the device, counted in the notification_count
 * preference, shown as a badge on the main screen, and listed in ActivityNotifications, whose rows
 * open payment, tracking or article screens. Messages enter through PushTest.push, which hands
 * them straight to the push service. Storing happens off the test thread, so the tests wait on the
 * stored count before looking at any screen. Rows are read from the RecyclerView. Deletions go
 * through an undo snackbar and are committed only when it times out. The article screen is checked
 * for loading, refreshing and sharing its address.
 */
package com.ixrabex.android;

import static com.ixrabex.android.PushTest.opened;
import static com.ixrabex.android.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixrabex.android.data.DataBlogNotification;
import com.ixrabex.android.data.DataPaymentNotification;
import com.ixrabex.android.database.DataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class NotificationsTest extends AppTest {

    /**
     * Reads the stored unread count, or 0 when none has been written yet.
     */
    private static int count() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("notification_count", 0);
    }

    /** A pay-now message for application 1001, then a blog article. */
    private String receivePayNowThenBlog() throws InterruptedException {
        // The blog message carries an address on the test server; it is returned so callers can
        // check where the article opens.
        String url = server.getUrl() + "/blog/pending-stipend";
        push(11, 4, "{\"app_id\":\"1001\",\"email\":\"asha@mail.example\",\"phone\":\"5550100000\"}",
                "Complete Transaction", "Pay for RTI 1001");
        waitFor(() -> count() == 1); // each is stored by a task of its own that closes the shared database
        // A short pause keeps the two stored timestamps apart; the tests then expect the later
        // blog row at position 0 and the payment row at position 1.
        Thread.sleep(5);
        push(12, 5, "{\"url\":\"" + url + "\"}", "Stipend paid", "How Meera got her stipend");
        waitFor(() -> count() == 2);
        return url;
    }

    /**
     * Starts the list and waits until the recycler holds exactly rows children.
     */
    private static ActivityNotifications openList(int rows) {
        ActivityNotifications list = start(ActivityNotifications.class, new Intent());
        waitFor(() -> rows(list).getChildCount() == rows);
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.recycler_view_notification);
    }

    /**
     * Clicks a view inside the row-th child, then calls settle before the caller inspects any
     * started activity or snackbar.
     */
    private static void click(Activity list, int row, int id) {
        rows(list).getChildAt(row).findViewById(id).performClick();
        settle();
    }

    /** Lets the undo snackbar time out, which commits what was deleted. */
    private static void snackbarTimesOut() {
        // Advances the main looper by five seconds of simulated time rather than sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void payNowAndBlogMessagesAreStoredAndListed() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        String url = receivePayNowThenBlog();
        TextView badge = main.findViewById(R.id.text_badge);
        // Both stored messages show as 2 on the badge of the main screen that is already running.
        assertEquals("2", badge.getText().toString());
        // Message 11 uses where 4, and its notification is expected to open ActivityPayment.
        assertEquals(ActivityPayment.class.getName(), opened(11).getComponent().getClassName());

        ((View) badge.getParent()).performClick();
        ActivityNotifications list = next(main, ActivityNotifications.class);
        waitFor(() -> rows(list).getChildCount() == 2);
        List<String> screen = texts(rows(list));
        // The blog row is expected first, so its Blog Article label is the first text on screen.
        assertEquals(screen.toString(), 0, screen.indexOf("Blog Article"));
        assertTrue(screen.toString(), screen.containsAll(List.of("App Id: 1001", "Complete Transaction", "Pay for RTI 1001",
                "Stipend paid", "PAY NOW", "SEE MORE", "VIEW")));
        // Opening the list hides the badge.
        assertEquals(View.GONE, badge.getVisibility());

        // Row 0 is the blog, whose primary action opens the article at its address. In row 1, the
        // payment's primary action opens payment, and both its secondary action and its header
        // open tracking, each with app_no 1001.
        click(list, 0, R.id.text_notification_primary);
        assertEquals(url, next(list, ActivityViewURL.class).getIntent().getStringExtra(ActivityViewURL.KEY_URL));
        click(list, 1, R.id.text_notification_primary);
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPayment.class.getName(), pay.getComponent().getClassName());
        assertEquals("1001", pay.getStringExtra("app_no"));
        click(list, 1, R.id.text_notification_secondary);
        Intent track = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityTrackData.class.getName(), track.getComponent().getClassName());
        assertEquals("1001", track.getStringExtra("app_no"));
        click(list, 1, R.id.notification_header_container);
        Intent header = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityTrackData.class.getName(), header.getComponent().getClassName());
        assertEquals("1001", header.getStringExtra("app_no"));
    }

    @Test
    public void paymentRowWithoutAppIdShowsNoOtherRowsAppId() {
        // The data carries only app_id, which row 1 must still show as App Id: 1001.
        push(11, 4, "{\"app_id\":\"1001\"}", "Complete Transaction", "Pay for RTI 1001");
        waitFor(() -> count() == 1);
        ActivityNotifications list = openList(1);
        // A payment notification with no app id is stored directly, timestamped a second later so
        // that it forms a separate, newer row.
        DataPaymentNotification noAppId = new DataPaymentNotification();
        noAppId.setNotificationTitle("Complete Transaction");
        noAppId.setNotificationDesc("Pay for your RTI");
        noAppId.setTimestamp(System.currentTimeMillis() + 1000);
        new DataSource(list).insertNotification(noAppId);
        // The broadcast makes the open list reload from the database without being restarted.
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent(ActivityNotifications.KEY_NEW_NOTIFICATION));
        waitFor(() -> rows(list).getChildCount() == 2);
        // App Id: 1001 appears only once, so the row without an id does not reuse the other row's
        // value.
        assertEquals(1, Collections.frequency(texts(rows(list)), "App Id: 1001"));
    }

    @Test
    public void notificationIsStoredAfterAnotherStoreClosedTheSharedDatabase() {
        // Both stores use the same application database. Closing the second must not stop the
        // first from inserting.
        DataSource first = new DataSource(RuntimeEnvironment.getApplication());
        DataSource second = new DataSource(RuntimeEnvironment.getApplication());
        first.open();
        second.open();
        second.close(); // as a store that ends first does
        DataBlogNotification blog = new DataBlogNotification();
        blog.setNotificationTitle("Stipend paid");
        blog.setNotificationDesc("How Meera got her stipend");
        blog.setTimestamp(System.currentTimeMillis());
        first.insertNotification(blog);
        // The list must show the one stored row.
        openList(1);
    }

    @Test
    public void countArrivingBeforeTheMenuIsMadeShowsOnceItIs() {
        // Main is created and started but not resumed, so the count is stored before the screen
        // resumes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start();
        push(13, 5, "{}", "New article", "Read it");
        waitFor(() -> count() == 1);
        // The count stored before resume must appear on the badge once main is resumed and
        // visible.
        main.resume().visible();
        assertEquals("1", ((TextView) main.get().findViewById(R.id.text_badge)).getText().toString());
    }

    @Test
    public void badgeShowsTheStoredCountWhenMainShowsAgain() throws Exception {
        // setup takes main through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        receivePayNowThenBlog();
        push(14, 4, "{\"app_id\":\"1002\",\"email\":\"asha@mail.example\"}", "Complete Transaction", "Pay for RTI 1002");
        waitFor(() -> count() == 3);
        TextView badge = main.findViewById(R.id.text_badge);
        assertEquals("3", badge.getText().toString());

        ((View) badge.getParent()).performClick();
        controller.pause().stop(); // covered by the list, as the system does
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list's two loads are done before it closes
        // The list is built from the intent that main started, as the system would do.
        ActivityController<ActivityNotifications> list = Robolectric.buildActivity(ActivityNotifications.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Loading the list resets the stored count to 0.
        waitFor(() -> rows(list.get()).getChildCount() == 3 && count() == 0);
        // These calls follow the order of going back: the list pauses, main restarts and resumes,
        // and only then is the list stopped and destroyed. The badge must be gone once main shows
        // again.
        list.pause(); // back: the list closes and main shows again
        controller.restart().resume();
        list.stop().destroy();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.text_badge).getVisibility());

        // A message after that brings the badge back showing 1, so counting starts again from
        // zero.
        push(15, 5, "{}", "New article", "Read it");
        TextView shown = main.findViewById(R.id.text_badge);
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals("1", shown.getText().toString());
    }

    @Test
    public void deletingOneLeavesTheOtherAndClearAllEmptiesTheList() throws Exception {
        receivePayNowThenBlog();
        ActivityNotifications list = openList(2);
        // Deleting row 0 hides it at once; the snackbar's action undoes the delete, and both rows
        // return.
        click(list, 0, R.id.image_delete);
        assertEquals(1, rows(list).getChildCount());
        find(list.getWindow().getDecorView(), SnackbarContentLayout.class).getActionView().performClick();
        settle();
        assertEquals(2, rows(list).getChildCount());

        // Deleting row 0 (the blog) again and letting the snackbar time out removes it from
        // storage, so a fresh list keeps only the payment row.
        click(list, 0, R.id.image_delete);
        snackbarTimesOut();
        list = openList(1);
        List<String> screen = texts(rows(list));
        assertTrue(screen.toString(), screen.contains("App Id: 1001"));
        assertFalse(screen.toString(), screen.contains("Blog Article"));

        // Clear all also needs the snackbar to time out. A newly started list then shows its empty
        // view and has no rows.
        shadowOf(list).clickMenuItem(R.id.notification_action_clear);
        snackbarTimesOut();
        list = start(ActivityNotifications.class, new Intent());
        TextView none = list.findViewById(R.id.no_notification_view);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getChildCount());
    }

    @Test
    public void articleFromBlogNotificationLoadsRefreshesAndShares() throws Exception {
        String url = receivePayNowThenBlog();
        // Starts the article from the intent that notification 12 (the blog message) opens.
        ActivityViewURL article = start(ActivityViewURL.class, opened(12));
        WebView web = article.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // One of the two counted messages is still counted after the article opens, and the
        // article's own notification 12 has been dismissed.
        assertEquals(1, count());
        NotificationManager manager = (NotificationManager) article.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(12));

        // Refresh reloads the web view once. Share starts a chooser, and the text of its wrapped
        // intent ends with the article address.
        shadowOf(article).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(article).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    @Test
    public void blogArticleWithoutUrlIsRefused() {
        // A where-5 message whose data is empty carries no address.
        push(13, 5, "{}", "New article", "Read it");
        waitFor(() -> count() == 1);
        ActivityNotifications list = openList(1);
        click(list, 0, R.id.text_notification_primary);
        ActivityViewURL article = next(list, ActivityViewURL.class);
        // With no address, the article screen shows this toast and finishes.
        assertEquals("Sorry: Error in the web address", ShadowToast.getTextOfLatestToast());
        assertTrue(article.isFinishing());
    }
}
