package com.ixrabex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrabex.android.stub.PortalServer;
import com.ixrabex.android.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in portal server on a free loopback port, saved as the domain on
 * the Settings screen, and helpers that wait for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PortalServer server;

    protected static final String EMAIL = "asha@mail.example";

    /** An application of EMAIL, filed 35 days ago with its reply due daysToReply from today. */
    protected String filed(int daysToReply) {
        String no = server.apply(Map.of("email", EMAIL, "apply_first_name", "Asha", "apply_last_name", "Rao",
                "apply_email", EMAIL, "apply_phone", "9876543210", "apply_address", "1 MG Road",
                "choose-template", "Passport delay", "apply_complaint_description", "Where is my passport?"));
        server.fileApplication(no, PortalServer.date(-40), PortalServer.date(-35), PortalServer.date(daysToReply), "TRK" + no);
        return no;
    }

    @Before
    public void startServer() throws Exception {
        server = new PortalServer(0).start();
        Util.putStringToPref(AppController.getInstance(), Settings.PREF_KEY_DOMAIN, server.getUrl());
    }

    /** As the platform does for apps that target 24 or later: a file uri handed to another app throws. */
    @Before
    public void deathOnFileUriExposure() throws Exception {
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a signed-in user as the sign-in screen does, with a token the server issued. */
    protected void signIn(String first, String last, String email) {
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_FNAME, first);
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_LNAME, last);
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_EMAIL, email);
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_TOKEN, (String) server.user(email).get("token"));
    }

    /** Runs the main looper until the condition holds (network answers arrive from Volley's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
    }

    /** Whether every Volley request has been answered and its answer handed to its listener. */
    protected static boolean networkIdle() {
        int[] open = {0};
        AppController.getInstance().getRequestQueue().cancelAll(request -> open[0]++ < 0); // counts, cancels none
        return open[0] == 0;
    }

    /** Runs what the main looper has due, layout passes and short delays included. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** Opens the drawer with the back key, as a user would, and returns its visible texts. */
    protected static List<String> drawerTexts(MainActivity main) {
        main.onBackPressed();
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(GravityCompat.START, false); // ends the slide, which runs only while drawing
        return texts(main.getWindow().getDecorView());
    }

    /** The first view of that class under a view. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, in order. */
    protected static List<String> texts(View view) {
        settle();
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the nearest clickable view around the visible text, as a user would. */
    protected static void tap(View root, String text) {
        settle();
        View view = withText(root, text);
        assertTrue("no " + text, view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    protected static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the activity's last request for a result (picker, camera) as that app would. */
    protected static void answer(Activity activity, Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        settle();
    }

    /** The camera, or that of an image chooser: writes a photo where it was asked to and answers without data. */
    protected static void takePhoto(Activity activity) throws IOException {
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent camera = chooser.hasExtra(MediaStore.EXTRA_OUTPUT) ? chooser : (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(activity, null);
    }

    /**
     * The database helper and the local broadcast manager are process-wide singletons, and the file
     * provider keeps the folders it found, but each test has a new application (and folders and
     * receivers of its own).
     */
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> type : List.of(com.ixrabex.android.database.MySQLiteHelper.class, LocalBroadcastManager.class)) {
            java.lang.reflect.Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
