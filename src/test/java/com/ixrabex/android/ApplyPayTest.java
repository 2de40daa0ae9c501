/*
 * Walks a user through applying from the main screen's Apply tile and paying, and checks what the
 * app shows and what the portal server records. details fills the first page, and toSummary
 * carries on through the FIR-status choice and the query form to the summary. openCheckout opens
 * ActivityPayment for an application the server holds and taps Pay Now. Tests that need one fixed
 * server answer point the domain at answering and stop it once the network is idle. Checkout
 * results arrive either as a cancelled activity result or through a direct onPaymentSuccess call.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.ixrabex.android.data.ApplyData;
import com.ixrabex.android.fragments.Page;
import com.ixrabex.android.util.States;
import com.ixrabex.android.util.Util;
import com.razorpay.PaymentData;
import com.razorpay.ShadowAnalyticsUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * As in the appeal tests, the checkout SDK's package is instrumented so its analytics shadow
 * applies.
 */
@Config(shadows = ShadowAnalyticsUtil.class, instrumentedPackages = "com.razorpay")
public class ApplyPayTest extends AppTest {

    @Test
    public void applyFromTileFilesTheApplicationAndOpensPayment() {
        signIn("Asha", "Rao", "asha@example.com");
        ActivityApply apply = toSummary();
        apply.findViewById(R.id.button_next_outer).performClick();
        // The query form's start stays in the list of started activities: wait for the payment screen's
        waitFor(() -> ActivityPayment.class.getName().equals(shadowOf(apply).peekNextStartedActivity().getComponent().getClassName()));

        // The server's first application carries the details typed on the first page. Its
        // description is the FIR query text built from the form's number, station and date through
        // the query_desc_fir string.
        Map<String, Object> filed = server.applications().get(0);
        assertEquals("Asha", filed.get("fname"));
        assertEquals("9876543210", filed.get("phone"));
        assertEquals("560001", filed.get("pincode"));
        assertEquals(apply.getString(R.string.query_desc_fir, "FIR 12", "Indiranagar", "01/02/2024"), filed.get("description"));
        // The server's id becomes the application number. It is added to the KEY_ALL_APP_IDS
        // preference set and passed to the payment screen with the server's payment key and the
        // initial-payment launch mode.
        String appNo = String.valueOf(filed.get("id"));
        assertTrue(Util.getStringSetFromPref(apply, "KEY_ALL_APP_IDS").contains(appNo));
        Intent pay = shadowOf(apply).getNextStartedActivity();
        assertEquals(ActivityPayment.class.getName(), pay.getComponent().getClassName());
        assertEquals(appNo, pay.getStringExtra("app_no"));
        assertEquals(server.paymentKeyId, pay.getStringExtra("payment_key_id"));
        assertEquals(ActivityPayment.VALUE_LAUNCH_MODE_INITIAL_PAYMENT, pay.getStringExtra(ActivityPayment.KEY_LAUNCH_MODE));
    }

    @Test
    public void invalidEmailKeepsTheDetailsPage() {
        signIn("Asha", "Rao", "asha@example.com");
        // The address given lacks a dot after the at sign. Next keeps the flipper on the
        // name-details page and sets an error on the email field.
        ActivityApply apply = details("asha@example");
        apply.findViewById(R.id.button_next_outer).performClick();
        assertEquals(R.id.include_name_details, ((ViewFlipper) apply.findViewById(R.id.viewFlipper)).getCurrentView().getId());
        assertTrue(((EditText) apply.findViewById(R.id.text_email)).getError() != null);
    }

    @Test
    public void staleTokenShowsTokenMismatch() {
        signIn("Asha", "Rao", "asha@example.com");
        // The saved token is replaced with one the server never issued. Once the progress wheel
        // hides, the token-mismatch text shows and the server holds no application.
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_TOKEN, "stale");
        ActivityApply apply = toSummary();
        apply.findViewById(R.id.button_next_outer).performClick();
        waitFor(() -> apply.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        assertTrue(texts(apply.findViewById(R.id.error_message)).contains("Token mismatch, Please logout and login!"));
        assertTrue(server.applications().isEmpty());
    }

    @Test
    public void refusedApplicationShowsAnErrorAndStoresNoNumber() throws Exception {
        signIn("Asha", "Rao", "asha@example.com");
        ActivityApply apply = toSummary();
        // Swapped in just before Next, so the filing call meets a status 2 refusal. The screen
        // shows the generic error string instead of the server's message, and KEY_ALL_APP_IDS
        // stays empty.
        HttpServer portal = answering("{\"status\":\"2\",\"message\":\"Invalid pincode\"}");
        apply.findViewById(R.id.button_next_outer).performClick();
        // Waiting for network idle as well as for the wheel makes sure the answer was handed over
        // before the portal is stopped.
        waitFor(() -> networkIdle() && apply.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        portal.stop(0);
        assertTrue(texts(apply.findViewById(R.id.error_message)).contains(apply.getString(R.string.error)));
        assertTrue(Util.getStringSetFromPref(apply, "KEY_ALL_APP_IDS").isEmpty());
    }

    @Test
    public void orderAnswerWithoutOrderIdShowsAnError() throws Exception {
        // Started without a payment key or launch mode. Pay Now's order call is answered with a
        // status but no order_id, and the coordinator shows the generic error.
        ActivityPayment payment = start(ActivityPayment.class, new Intent().putExtra("app_no", "1001")
                .putExtra("key_email", "asha@example.com").putExtra("phone", "9876543210"));
        HttpServer portal = answering("{\"status\":1,\"message\":\"No application or type\"}");
        payment.findViewById(R.id.button_pay_now).performClick();
        waitFor(() -> networkIdle() && payment.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        portal.stop(0);
        assertTrue(texts(payment.findViewById(R.id.coordinator_parent)).contains(payment.getString(R.string.error)));
    }

    @Test
    public void payNowFromANotificationWithoutPaymentKeyShowsAnError() {
        // The server holds this application, but the intent, like the pay-now message's, has no
        // payment key, and Pay Now ends at the generic error.
        String appNo = server.apply(Map.of("apply_first_name", "Asha", "apply_email", "asha@example.com", "email", "asha@example.com"));
        ActivityPayment payment = start(ActivityPayment.class, new Intent().putExtra("app_no", appNo)
                .putExtra("key_email", "asha@example.com").putExtra("phone", "9876543210")); // as the pay-now message opens it
        payment.findViewById(R.id.button_pay_now).performClick();
        waitFor(() -> networkIdle() && payment.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE);
        assertTrue(texts(payment.findViewById(R.id.coordinator_parent)).contains(payment.getString(R.string.error)));
    }

    @Test
    public void chooseRTIScreenKeepsOneTypePickerWhenRecreated() {
        // Recreating the type-choice screen must not add a second picker: afterwards its fragment
        // manager holds exactly one fragment.
        ActivityController<IconTextTabsActivity> tabs = Robolectric.buildActivity(IconTextTabsActivity.class).setup();
        tabs.recreate();
        assertEquals(1, tabs.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void checkoutCancelledShowsFailureAndNothingIsPaid() {
        ActivityPayment payment = openCheckout();
        // The checkout request names the SDK's CheckoutActivity, and its OPTIONS extra carries the
        // order id the server issued for Pay Now.
        ShadowActivity.IntentForResult checkout = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals("com.razorpay.CheckoutActivity", checkout.intent.getComponent().getClassName());
        assertTrue(checkout.intent.getStringExtra("OPTIONS").contains((String) server.orders().get(0).get("order_id")));
        // The answer CheckoutActivity (a web page that cannot run here) gives the SDK when the user backs out
        shadowOf(payment).receiveResult(checkout.intent, Activity.RESULT_CANCELED, new Intent().putExtra("RESULT", "BackPressed"));
        assertTrue(texts(payment.findViewById(R.id.coordinator_parent)).contains(payment.getString(R.string.transaction_failed_reason,
                payment.getString(R.string.payment_canceled))));
        // Backing out shows the failure reason built from the payment_canceled text, and the order
        // stays unpaid on the server.
        assertEquals(Boolean.FALSE, server.orders().get(0).get("paid"));
    }

    @Test
    public void paidAnswerIsRecordedShowsSuccessAndAsksForARatingOnce() throws Exception {
        ActivityPayment payment = openCheckout();
        Map<String, Object> order = server.orders().get(0);
        assertEquals("RTI_BASE", order.get("type"));
        // The initial payment created one RTI_BASE order. Success is reported straight to the
        // activity with a PaymentData from paymentData, and the wait holds until the latest dialog
        // shows payment_successful.
        payment.onPaymentSuccess("pay_1", paymentData((String) order.get("order_id")));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(payment.getString(R.string.payment_successful)));
        // The server then marks the order paid and sets the application's payment field to 1.
        assertEquals(Boolean.TRUE, server.orders().get(0).get("paid"));
        assertEquals(1, server.application((String) order.get("app_no")).get("payment"));

        // After a successful payment the next main screen asks for a rating. A second start shows
        // no new dialog, so the latest alert is still the same instance.
        start(MainActivity.class, new Intent());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate != null && rate.isShowing());
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        start(MainActivity.class, new Intent());
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applyPageTwoKeepsTheChosenStateAndTheKnownPioAddress() {
        signIn("Asha", "Rao", "asha@example.com");
        MainActivity main = start(MainActivity.class, new Intent());
        // The first page's answers go straight into the shared ApplyData, a state government and a
        // known PIO address, for page two to pick up.
        ApplyData data = main.getApplyData();
        data.setDescription("Where is my passport?");
        data.setGovernment(main.getString(R.string.state));
        data.setKnowPIOAddress(true);
        main.switchApplyFragment(Page.PAGE_TWO);
        settle();
        Spinner states = main.findViewById(R.id.spinner_states); // its layout leaves the states to an adapter
        states.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_spinner_item, States.values()));
        // Karnataka is picked by its ordinal, which matches its position in the adapter built from
        // the same States.values() array.
        states.setSelection(States.KARNATAKA.ordinal());
        ((EditText) main.findViewById(R.id.office_address)).setText("PIO, Passport Office, Bengaluru");
        // Tapping Next stores the spinner's state in ApplyData, and the next page shows the typed
        // office address.
        tap(main.findViewById(R.id.container), "Next");
        assertEquals(States.KARNATAKA, data.getState());
        assertTrue(texts(main.findViewById(R.id.container)).contains("PIO, Passport Office, Bengaluru"));
    }

    /** The details page reached from the main screen's Apply tile, filled in. */
    private ActivityApply details(String email) {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.apply).performClick();
        ActivityApply apply = next(main, ActivityApply.class);
        // Field ids and their values are paired by index.
        int[] ids = {R.id.text_email, R.id.text_mobile, R.id.text_address, R.id.text_pincode};
        String[] values = {email, "9876543210", "12 MG Road, Bengaluru", "560001"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) apply.findViewById(ids[i])).setText(values[i]);
        }
        return apply;
    }

    /** Details → FIR status in the type tabs → its query form → the summary page. */
    private ActivityApply toSummary() {
        ActivityApply apply = details("asha@example.com");
        apply.findViewById(R.id.button_next_outer).performClick();
        // Runs the page change so the type tabs exist before the FIR-status choice is tapped.
        settle();
        apply.findViewById(R.id.fir_status).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(apply).getNextStartedActivityForResult();
        // Robolectric records the query form's start but does not run it, so the form is built
        // from the recorded intent, filled and confirmed. Its own result code and intent are then
        // handed back as the answer.
        QueryDescriptionActivity query = Robolectric.buildActivity(QueryDescriptionActivity.class, asked.intent).setup().get();
        ((EditText) query.findViewById(R.id.fir_no)).setText("FIR 12");
        ((EditText) query.findViewById(R.id.police_station)).setText("Indiranagar");
        ((EditText) query.findViewById(R.id.date_of_fir)).setText("01/02/2024");
        query.findViewById(R.id.button_ok).performClick();
        shadowOf(apply).receiveResult(asked.intent, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        assertEquals(R.id.include_summary, ((ViewFlipper) apply.findViewById(R.id.viewFlipper)).getCurrentView().getId());
        return apply;
    }

    /** ActivityPayment, as the apply flow opens it, for an application the stand-in holds; Pay Now opens checkout. */
    private ActivityPayment openCheckout() {
        // Files a minimal application on the server so Pay Now has a real number to order for.
        String appNo = server.apply(Map.of("apply_first_name", "Asha", "apply_email", "asha@example.com", "email", "asha@example.com"));
        Intent intent = new Intent().putExtra("app_no", appNo).putExtra("key_email", "asha@example.com")
                .putExtra("phone", "9876543210").putExtra("payment_key_id", server.paymentKeyId)
                .putExtra(ActivityPayment.KEY_LAUNCH_MODE, ActivityPayment.VALUE_LAUNCH_MODE_INITIAL_PAYMENT);
        ActivityPayment payment = start(ActivityPayment.class, intent);
        payment.findViewById(R.id.button_pay_now).performClick();
        // Waits until any started-for-result entry exists; callers read it as checkout's request.
        waitFor(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        return payment;
    }

    /** A portal that gives every call the same answer, saved as the domain. */
    private static HttpServer answering(String json) throws IOException {
        // Port 0 lets the system pick a free loopback port. Every exchange gets status 200 with
        // the body's exact length and is then closed.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        portal.start();
        // Overrides the domain the base class saved, so the test's later calls come here until the
        // caller stops this server.
        Util.putStringToPref(AppController.getInstance(), Settings.PREF_KEY_DOMAIN, "http://127.0.0.1:" + portal.getAddress().getPort());
        return portal;
    }

    /** What checkout hands a paid answer: payment id, order id and signature. */
    private static PaymentData paymentData(String orderId) throws Exception {
        // PaymentData's values are set through its declared one-String methods, looked up by the
        // names in setters. Each pair gives a method name and the value it receives: payment id,
        // order id, then signature, as the comment above lists.
        PaymentData data = new PaymentData();
        String[][] setters = {{"G__G_", "pay_1"}, {"d__1_", orderId}, {"Q_$2$", "sig_1"}};
        for (String[] setter : setters) {
            Method method = PaymentData.class.getDeclaredMethod(setter[0], String.class);
            method.setAccessible(true);
            method.invoke(data, setter[1]);
        }
        return data;
    }
}
