/*
 * Covers screens reached from the main activity: the query form, the pricing tabs, the contact
 * actions, the about page and the message screen. It also covers the rate dialog, which can appear
 * when main starts or after an upload. Guest tests write the guest email and token into
 * preferences before starting main, while signed-in tests sign in through the base class; only the
 * signed-in query form is expected to be prefilled. Steps that reach the server are checked
 * through the test server's recorded contacts and uploads.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.fragments.EnumFragment;
import com.ixrabex.android.fragments.FragmentMessage;
import com.ixrabex.android.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class QueryPricingTest extends AppTest {

    /**
     * Storing the guest email and token before main starts makes main run as a guest.
     */
    private MainActivity guestMain() {
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_EMAIL, Constants.GUEST_EMAIL);
        Util.putStringToPref(AppController.getInstance(), Constants.PREFKEY_TOKEN, Constants.GUEST_TOKEN);
        return start(MainActivity.class, new Intent());
    }

    /**
     * Reads the text of a TextView in main's current content.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInQueryReachesServerAndThanksLeadBackToMain() {
        signIn("Meena", "Iyer", "meena@mail.example");
        MainActivity main = start(MainActivity.class, new Intent());
        // The query button opens the form, filled in with the signed-in name and email.
        main.findViewById(R.id.query).performClick();
        settle();
        assertEquals("Meena Iyer", text(main, R.id.text_name));
        assertEquals("meena@mail.example", text(main, R.id.text_email));
        ((EditText) main.findViewById(R.id.text_message)).setText("How long does a reply take?");
        main.findViewById(R.id.button_submit).performClick();
        // The OK button exists only after the thanks screen has replaced the form, which follows
        // the server's reply.
        waitFor(() -> main.findViewById(R.id.button_OK) != null);
        assertEquals("How long does a reply take?", server.contacts().get(0).get("message"));
        assertEquals("meena@mail.example", server.contacts().get(0).get("email"));

        assertTrue(texts(main.findViewById(R.id.container)).contains(main.getString(R.string.thanks_for_Contacting)));
        main.findViewById(R.id.button_OK).performClick();
        settle();
        // OK goes back to the main content, where the track button is present again.
        assertNotNull(main.findViewById(R.id.track));
    }

    @Test
    public void guestQueryStartsBlankIsValidatedAndShowsServerFailure() {
        MainActivity main = guestMain();
        drawerTexts(main);
        tap(main.getWindow().getDecorView(), main.getString(R.string.query));
        // A guest's form starts with an empty name and email.
        assertEquals("", text(main, R.id.text_name));
        assertEquals("", text(main, R.id.text_email));
        ((EditText) main.findViewById(R.id.text_name)).setText("Guest");
        ((EditText) main.findViewById(R.id.text_email)).setText("not-an-email");
        ((EditText) main.findViewById(R.id.text_message)).setText("Hello");
        main.findViewById(R.id.button_submit).performClick();
        // A malformed email puts an error on the field instead of sending.
        assertNotNull(((EditText) main.findViewById(R.id.text_email)).getError());

        // Points the domain at an address nothing answers on, so the now-valid submit fails, the
        // error text shows, and the test server records no contact.
        Util.putStringToPref(main, Settings.PREF_KEY_DOMAIN, "http://127.0.0.1:1");
        ((EditText) main.findViewById(R.id.text_email)).setText("guest@mail.example");
        main.findViewById(R.id.button_submit).performClick();
        waitFor(() -> main.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.error), text(main, R.id.error_message));
        assertEquals(0, server.contacts().size());
    }

    @Test
    public void pricingTabsShowBothPlansAndLeadOn() {
        MainActivity main = guestMain();
        drawerTexts(main);
        tap(main.getWindow().getDecorView(), main.getString(R.string.pricing));
        TabLayout tabs = main.findViewById(R.id.pricing_tabs);
        // The tab labels and both price cards are checked; the cards are read from the pager's
        // children.
        assertEquals("Email", tabs.getTabAt(0).getText());
        assertEquals("Phone", tabs.getTabAt(1).getText());
        List<String> cards = texts(main.findViewById(R.id.pricing_view_pager));
        assertTrue(cards.toString(), cards.containsAll(List.of("\u20B9 299", "\u20B9 499")));

        // After the Phone tab is selected, More pricing info starts ActivityMorePricingInfo, and
        // Apply now starts ActivityApply.
        tabs.getTabAt(1).select();
        settle();
        tap(main.findViewById(R.id.pricing_view_pager), "More pricing info");
        assertEquals(ActivityMorePricingInfo.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_apply_now).performClick();
        assertEquals(ActivityApply.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactOpensMailAndDialerAndAboutShowsTheVersion() {
        MainActivity main = guestMain();
        main.findViewById(R.id.contact).performClick();
        settle();
        // The phone button starts a dial intent with a tel URI; the email button starts a chooser
        // that wraps a send intent.
        main.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+915550100100", dial.getAction() + " " + dial.getDataString());
        main.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        shadowOf(main.getApplication()).checkActivities(true); // no app takes ACTION_DIAL, as on a tablet
        main.findViewById(R.id.fab_call).performClick();
        // With no activity able to take the dial intent, the call button shows a toast instead of
        // starting one.
        assertEquals("Dialer not installed..", ShadowToast.getTextOfLatestToast());
        // Turns the check off again so that later starts in this test are not blocked.
        shadowOf(main.getApplication()).checkActivities(false);

        drawerTexts(main);
        RecyclerView items = find(main.getWindow().getDecorView(), RecyclerView.class);
        items.scrollToPosition(items.getAdapter().getItemCount() - 1); // the last item, below the fold
        settle();
        tap(items, main.getString(R.string.about_us));
        assertTrue(text(main, R.id.version).startsWith("Version " + BuildConfig.VERSION_NAME + " \u00A9"));
    }

    @Test
    public void messageOkOpensTheScreenItsCallerChose() {
        MainActivity main = guestMain();
        // The message fragment is set up before the switch; OK then goes to the TRACK fragment,
        // whose application id field must then exist.
        FragmentMessage message = (FragmentMessage) main.getFragment(EnumFragment.MESSAGE);
        message.setGotoFragment(EnumFragment.TRACK);
        message.setMessage("Saved");
        main.switchForDrawerItems(EnumFragment.MESSAGE);
        tap(main.findViewById(R.id.container), main.getString(R.string.ok));
        assertNotNull(main.findViewById(R.id.text_application_id));
    }

    /** Uploads an image for a new application on the upload screen and waits for its result dialog. */
    private UploadActivity uploadImage() throws Exception {
        // A new application on the server gives the app number that the upload targets.
        String no = server.apply(Map.of("email", Constants.GUEST_EMAIL));
        File file = Util.getTempImage();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG written to the app's temp image file is what gets uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadActivity upload = start(UploadActivity.class, new Intent().putExtra("filePath", file.getPath())
                .putExtra("app_no", no).putExtra("type", "image").putExtra("category", "rti"));
        upload.findViewById(R.id.btnUpload).performClick();
        // Waits until the result dialog is showing; exactly one upload must have been recorded.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, server.uploads().size());
        return upload;
    }

    @Test
    public void rateDialogAfterUploadEndsWithTheCallback() throws Exception {
        UploadActivity upload = uploadImage();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the result brings up a second, different dialog (the rate dialog). The
        // activity stays open until that dialog's neutral button is pressed.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate != result && rate.isShowing());
        assertFalse(upload.isFinishing());
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void dialogDueOnStartAndOptingOutKeepsItAway() throws Exception {
        // The preset launch count makes the rate dialog due when main starts.
        PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit().putInt("rta_launch_times", 9).apply();
        guestMain();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate != null && rate.isShowing());
        // The negative button stores the opt-out flag.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(Util.getBooleanFromPref(AppController.getInstance(), "rta_opt_out"));

        UploadActivity upload = uploadImage();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After opting out, confirming the upload result opens no new dialog and finishes the
        // activity directly.
        assertSame(result, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(upload.isFinishing());
    }
}
