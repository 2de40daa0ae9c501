/*
 * Checks the first- and second-appeal tabs of the application-tracking screen against the portal
 * server the base class starts. Each test files an application whose reply is due some days from
 * today and opens the tracking screen with track. It then switches the pager to position 4 or 5
 * with appealTab and taps Pay through pay. Finally it either answers the checkout request as
 * cancelled or calls paid to report success straight to the activity. Assertions read both the
 * tab's views and the orders, uploads and application fields the server recorded.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.fragments.FragmentApplicationFirstAppeal;
import com.ixrabex.android.fragments.FragmentApplicationSecondAppeal;
import com.ixrabex.android.stub.PortalServer;
import com.razorpay.PaymentData;
import com.razorpay.ShadowAnalyticsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric applies a shadow only to instrumented classes, so the checkout SDK's package is
 * instrumented for the analytics shadow to take effect.
 */
@Config(shadows = ShadowAnalyticsUtil.class, instrumentedPackages = "com.razorpay")
public class AppealTest extends AppTest {

    private ActivityTrackData track(String no) {
        // Polls the main looper until at least one tab exists, so callers can index the tabs or
        // read their titles at once.
        ActivityTrackData track = start(ActivityTrackData.class,
                new Intent().putExtra(Constants.KEY_APP_NO, no).putExtra(Constants.KEY_EMAIL, EMAIL));
        waitFor(() -> ((TabLayout) track.findViewById(R.id.tabs)).getTabCount() > 0);
        return track;
    }

    private static List<String> tabs(ActivityTrackData track) {
        TabLayout tabs = track.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Opens an appeal tab once its payment details have arrived, and answers whether a reply came. */
    private static View appealTab(ActivityTrackData track, int position, Class<? extends Fragment> type, int answer) {
        ((ViewPager) track.findViewById(R.id.view_pager)).setCurrentItem(position);
        // Selecting the page creates the tab's fragment on the main looper. Running that first
        // lets the fragment's request be queued before networkIdle is asked; otherwise the wait
        // could pass before the payment details were requested.
        settle();
        waitFor(AppTest::networkIdle);
        View tab = null;
        // Keeps the last attached fragment of the wanted class; if there is none, tab stays null
        // and the radio check below throws.
        for (Fragment fragment : track.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                tab = fragment.getView();
            }
        }
        ((RadioGroup) tab.findViewById(R.id.radio_group_response_received)).check(answer);
        return tab;
    }

    /** Taps Pay and waits for the checkout screen, which it returns. */
    private static Intent pay(ActivityTrackData track, View tab) {
        // Each poll of checkoutStarted removes the next started-for-result entry, so permission
        // requests made before checkout are dropped while waiting; the one-element array carries
        // the match out of the lambda.
        tab.findViewById(R.id.first_appeal_payment).performClick();
        Intent[] checkout = new Intent[1];
        waitFor(() -> (checkout[0] = checkoutStarted(track)) != null);
        return checkout[0];
    }

    /** Checkout's screen if it was started for a result; passes over other requests (permissions). */
    private static Intent checkoutStarted(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started != null && started.intent.getComponent() != null
                && started.intent.getComponent().getClassName().equals("com.razorpay.CheckoutActivity") ? started.intent : null;
    }

    /** The test's stand-in for a paid checkout: the SDK's success call for the last order issued. */
    private void paid(ActivityTrackData track) {
        // The newest order is taken, so after repeated Pay taps the success is reported for the
        // last order the server issued, not the first.
        List<Map<String, Object>> orders = server.orders();
        String orderId = (String) orders.get(orders.size() - 1).get("order_id");
        // Calling onPaymentSuccess directly takes the place of the checkout page; the payment id
        // and signature are fixed values.
        track.onPaymentSuccess("pay_1", new PaymentData() {
            @Override
            public String getPaymentId() {
                return "pay_1";
            }

            @Override
            public String getOrderId() {
                return orderId;
            }

            @Override
            public String getSignature() {
                return "sig_1";
            }
        });
    }

    @Test
    public void firstAppealUnpaidStaysUnfiled() {
        // A reply due -5 days from today is five days overdue, which puts the first-appeal tab at
        // position 4; answering No says no reply came.
        String no = filed(-5);
        ActivityTrackData track = track(no);
        View tab = appealTab(track, 4, FragmentApplicationFirstAppeal.class, R.id.no);
        // The billing service answers unpaid: its screen is left with back, and the SDK reports it.
        shadowOf(track).receiveResult(pay(track, tab), Activity.RESULT_CANCELED, new Intent().putExtra("RESULT", "BackPressed"));
        settle();
        // The cancelled checkout shows the failure text, yet the No answer still reaches the
        // server as appealstatus. The single order, of type FA, stays unpaid.
        assertTrue(texts(track.getWindow().getDecorView()).toString().contains("Transaction failed"));
        waitFor(() -> "NO".equals(server.application(no).get("appealstatus")));
        assertEquals(List.of("FA", false), List.of(server.orders().get(0).get("type"), server.orders().get(0).get("paid")));
        assertEquals(0, server.application(no).get("fa_paid"));
        assertEquals(View.GONE, tab.findViewById(R.id.first_appeal_filled_success).getVisibility());
    }

    @Test
    public void firstAppealPaidShowsFiled() {
        String no = filed(-5);
        ActivityTrackData track = track(no);
        View tab = appealTab(track, 4, FragmentApplicationFirstAppeal.class, R.id.yes);
        tab.findViewById(R.id.first_appeal_payment).performClick();
        // With Yes chosen and no description typed, Pay stops at an error message before any order
        // is created.
        assertEquals(track.getString(R.string.please_enter_response_description),
                ((TextView) track.findViewById(R.id.error_message)).getText().toString());
        assertTrue(server.orders().isEmpty());

        ((EditText) tab.findViewById(R.id.overview)).setText("The reply left out the file notings");
        pay(track, tab);
        // Checked right after pay returns, so the reason is sent to the server before any success
        // is reported.
        assertEquals("The reply left out the file notings", server.application(no).get("appealReason"));
        paid(track);
        waitFor(() -> tab.findViewById(R.id.first_appeal_filled_success).getVisibility() == View.VISIBLE);
        assertEquals(1, server.application(no).get("fa_paid"));
        assertEquals(View.GONE, tab.findViewById(R.id.first_appeal_details_holder).getVisibility());
    }

    @Test
    public void secondAppealPaidShowsPaid() {
        // Sixty days overdue and with the first appeal marked paid, the tracking screen shows a
        // sixth tab titled Second appeal.
        String no = filed(-60);
        server.update(no, "fa_paid", 1);
        ActivityTrackData track = track(no);
        assertEquals("Second appeal", tabs(track).get(5));
        View tab = appealTab(track, 5, FragmentApplicationSecondAppeal.class, R.id.no);
        pay(track, tab);
        // The second appeal's order is of type SA. Its success panel reuses the first appeal's
        // view id but carries the second-appeal payment text.
        assertEquals("SA", server.orders().get(0).get("type"));
        paid(track);
        waitFor(() -> tab.findViewById(R.id.first_appeal_filled_success).getVisibility() == View.VISIBLE);
        assertEquals(track.getString(R.string.second_appeal_payment_received),
                texts(tab.findViewById(R.id.first_appeal_filled_success)).get(0));
        assertEquals(1, server.application(no).get("sa_paid"));
    }

    @Test
    public void appealTabShowsOnlyOnceTheReplyIsDue() {
        // Worked example: a reply due today (0) already shows the First appeal tab, while one due
        // tomorrow (1) does not.
        assertTrue(tabs(track(filed(0))).contains("First appeal"));
        assertFalse(tabs(track(filed(1))).contains("First appeal"));
    }

    @Test
    public void firstAppealAttachmentIsUploaded() throws Exception {
        shadowOf(AppController.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String no = filed(-5);
        ActivityTrackData track = track(no);
        appealTab(track, 4, FragmentApplicationFirstAppeal.class, R.id.yes).findViewById(R.id.upload_file).performClick();
        // A small file in the app's cache is returned as the picked file through a file uri. The
        // app then opens the upload screen, whose Upload button sends it to the server under
        // category firstAppeal for this application.
        File reply = new File(track.getCacheDir(), "reply.pdf");
        Files.write(reply.toPath(), "%PDF-1.4 reply".getBytes());
        shadowOf(track).receiveResult(shadowOf(track).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(reply)));
        UploadActivity upload = next(track, UploadActivity.class);
        upload.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> !server.uploads().isEmpty());
        assertEquals(List.of(no, "firstAppeal"), List.of(server.uploads().get(0).get("app_no"), server.uploads().get(0).get("category")));
    }

    @Test
    public void appealPhotoIsSentOnWhenTheScreenWasRecreatedWhileTheCameraRan() {
        shadowOf(AppController.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Sixty days overdue with fa_paid set, so both appeal tabs exist and the loop can reach
        // positions 4 and 5.
        String no = filed(-60);
        server.update(no, "fa_paid", 1);
        ActivityController<ActivityTrackData> controller = Robolectric.buildActivity(ActivityTrackData.class,
                new Intent().putExtra(Constants.KEY_APP_NO, no).putExtra(Constants.KEY_EMAIL, EMAIL)).setup();
        for (Class<? extends Fragment> type : List.of(FragmentApplicationFirstAppeal.class, FragmentApplicationSecondAppeal.class)) {
            // After each recreate the new activity rebuilds its tabs, so the loop waits for all
            // six again before opening the next appeal tab.
            waitFor(() -> ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabCount() == 6);
            int position = type == FragmentApplicationFirstAppeal.class ? 4 : 5;
            appealTab(controller.get(), position, type, R.id.no).findViewById(R.id.capture_image).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera is given a content uri; because the base class makes a file uri handed to
            // another app throw, a file uri would fail here.
            assertEquals("content", output.getScheme());
            // Recreating replaces the activity while the camera runs. The result, without data,
            // goes to the new instance, which must still start the upload screen with a file named
            // after the uri's last segment and the same application number.
            controller.recreate();
            shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
            Intent upload = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(List.of(output.getLastPathSegment(), no), List.of(new File(upload.getStringExtra("filePath")).getName(), upload.getStringExtra("app_no")));
        }
    }

    @Test
    public void appealPaidWhileItsTabIsAwayShowsPaidOnReturn() {
        String no = filed(-60);
        // The second pass opens a new tracking screen after the first appeal's payment was
        // reported, much as the other second-appeal tests set fa_paid before opening the sixth
        // tab.
        for (int position : new int[]{4, 5}) {
            Class<? extends Fragment> type = position == 4 ? FragmentApplicationFirstAppeal.class : FragmentApplicationSecondAppeal.class;
            ActivityTrackData track = track(no);
            pay(track, appealTab(track, position, type, R.id.no));
            paid(track);
            ViewPager pager = track.findViewById(R.id.view_pager);
            // Paging to tab 0 and back makes the appeal tab show again, and it must then show the
            // success panel rather than the payment form.
            pager.setCurrentItem(0);
            settle();
            waitFor(AppTest::networkIdle);
            View tab = appealTab(track, position, type, R.id.no);
            waitFor(() -> tab.findViewById(R.id.first_appeal_filled_success).getVisibility() == View.VISIBLE);
        }
        assertEquals(List.of(1, 1), List.of(server.application(no).get("fa_paid"), server.application(no).get("sa_paid")));
    }
}
