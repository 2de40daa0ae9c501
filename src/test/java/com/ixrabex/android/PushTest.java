/*
 * Tests the push path: the device's registration with the server after sign-in, and how received
 * messages become notifications whose intents open the screen chosen by the where field. The
 * static helpers deliver, push and opened are also used by the notification tests. Messages are
 * handed straight to GCMIntentService.onHandleIntent on a built service. opened reads back, by
 * notification id, the intent saved in a posted notification's content PendingIntent.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.ixrabex.android.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands an intent to GCMIntentService as the push service would (it runs no started service). */
    static void deliver(Intent intent) {
        // Each call builds and creates a new service and handles the intent on the calling thread,
        // so the work is done when the call returns.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
    }

    /** A message as GCM delivers it: every extra a string. */
    static void push(int hashTag, int where, String data, String title, String body) {
        deliver(message(hashTag, where, data, title, body));
    }

    private static Intent message(int hashTag, int where, String data, String title, String body) {
        // Numbers are put in as strings, so hash_tag and where arrive as text; hash_tag is also
        // the notification id that opened later looks up.
        return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("data", data)
                .putExtra("hash_tag", "" + hashTag).putExtra("where", "" + where).putExtra("notification_icon", "-1")
                .putExtra("notification_title", title).putExtra("notification_body", body);
    }

    /** The intent the notification with that id opens. */
    static Intent opened(int hashTag) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails with an exception if no notification with that id was posted, because the shadow
        // then returns null.
        return shadowOf(shadowOf(manager).getNotification(hashTag).contentIntent).getSavedIntent();
    }

    private long registrationPosts() {
        // Counts the server requests made to the registration path.
        return server.requests().stream().filter("/mobile/save_user_gcm"::equals).count();
    }

    @Test
    public void registrationReachesServerAndStopsOnceAnswered() {
        signIn("Asha", "Rao", "asha@mail.example");
        start(MainActivity.class, new Intent());
        // Starting main starts the registration service, and the test delivers that service's
        // intent by hand.
        deliver(shadowOf(app).getNextStartedService());
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        Map<String, Object> registration = server.gcmRegistrations().get(0);
        assertEquals(GCMRegistrar.getRegistrationId(app), registration.get("gcm_id"));
        assertEquals("asha@mail.example", registration.get("email"));

        // Once the server has answered, a second start starts no service and sends no second
        // registration.
        start(MainActivity.class, new Intent());
        settle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, registrationPosts());
    }

    @Test
    public void refusedRegistrationIsSentAgainOnNextStart() throws Exception {
        signIn("Asha", "Rao", "asha@mail.example");
        // A stale token makes the server refuse the registration post.
        Util.putStringToPref(app, Constants.PREFKEY_TOKEN, "stale");
        start(MainActivity.class, new Intent());
        deliver(shadowOf(app).getNextStartedService());
        waitFor(() -> registrationPosts() == 1);
        // Gives any retry time to run; the server must still have stored no registration.
        Thread.sleep(200);
        settle();
        assertTrue(server.gcmRegistrations().isEmpty());
        start(MainActivity.class, new Intent()); // the main screen's own post is refused as well
        waitFor(() -> registrationPosts() == 2 && networkIdle());

        // Signing in again replaces the token, and the next start of main registers successfully.
        signIn("Asha", "Rao", "asha@mail.example");
        start(MainActivity.class, new Intent());
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(GCMRegistrar.getRegistrationId(app), server.gcmRegistrations().get(0).get("gcm_id"));
    }

    @Test
    public void messagesOpenTheScreenTheirWhereNames() {
        // where 1 opens ActivityMoreInfoNeeded with the app_id and email from the data; where 3
        // opens MainActivity.
        push(1, 1, "{\"app_id\":\"1001\",\"email\":\"asha@mail.example\"}", "More information needed", "Tell us more");
        push(2, 3, "{}", "Hello", "News from IxraBex");
        Intent moreInfo = opened(1);
        assertEquals(ActivityMoreInfoNeeded.class.getName(), moreInfo.getComponent().getClassName());
        assertEquals("1001", moreInfo.getStringExtra("app_id"));
        assertEquals("asha@mail.example", moreInfo.getStringExtra("email"));
        assertEquals(MainActivity.class.getName(), opened(2).getComponent().getClassName());
    }

    @Test
    public void appStatusMessageShowsItsTitleAndTextAndOkClosesIt() {
        deliver(message(3, 2, "{\"app_id\":\"1001\",\"title\":\"RTI filed\",\"message\":\"Your RTI 1001 was filed\"}",
                "Application status", "RTI 1001 changed").putExtra("google.sent_time", 1700000000000L)); // a number, as GCM adds it
        // where 2 opens ActivityShowGCMMessage, which must show the title and message taken from
        // the data.
        ActivityShowGCMMessage shown = start(ActivityShowGCMMessage.class, opened(3));
        List<String> screen = texts(shown.findViewById(R.id.container));
        assertTrue(screen.toString(), screen.containsAll(List.of("RTI filed", "Your RTI 1001 was filed")));
        // Tapping OK finishes the screen.
        tap(shown.findViewById(R.id.container), shown.getString(R.string.ok));
        assertTrue(shown.isFinishing());
    }
}
