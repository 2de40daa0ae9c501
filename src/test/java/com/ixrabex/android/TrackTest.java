/*
 * Drives the track flow against PortalServer. A signed-in user submits an application number and
 * gets ActivityTrackData with its tabs, or a no-records message for an unknown number. Other tests
 * edit the description and contact details, checking both the server's copy and the shown text.
 * Further tests walk the paged My Applications list through a second page, a retried failed page
 * and a refused page. The helpers share the sign-in, submit and drawer steps, and tabs() waits for
 * the tab strip to fill before reading it.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.stub.PortalServer;
import com.ixrabex.android.util.Util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackTest extends AppTest {

    /**
     * Signs in with the suite's EMAIL and opens the track page of a new MainActivity; tests file
     * their applications on the server before calling it.
     */
    private MainActivity trackPage() {
        signIn("Asha", "Rao", EMAIL);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.track).performClick();
        settle();
        return main;
    }

    private static ActivityTrackData submit(MainActivity main, String appNo) {
        ((EditText) main.findViewById(R.id.text_application_id)).setText(appNo);
        main.findViewById(R.id.button_submit).performClick();
        return next(main, ActivityTrackData.class);
    }

    private static void clickDrawerItem(MainActivity main, String text) {
        drawerTexts(main);
        View view = withText(main.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the row that is a direct child of the RecyclerView
        // and clicks that row rather than the text inside it.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static List<String> tabs(ActivityTrackData track) {
        TabLayout tabLayout = track.findViewById(R.id.tabs);
        // Waits for at least one tab, then returns every title in tab order, for example Details,
        // Status, Edit, Payment and the two appeals for a paid application.
        waitFor(() -> tabLayout.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void trackPaidApplicationShowsTabsAndStatus() {
        String no = filed(-5);
        // These server-side updates set the payment fields, whose date is checked later on the
        // Status page.
        server.update(no, "payment", 1);
        server.update(no, "fa_paid", 1);
        server.update(no, "fa_paid_date", PortalServer.date(-2));
        Util.putStringSetToPref(AppController.getInstance(), Constants.KEY_ALL_APP_IDS, Set.of(no)); // as apply keeps it
        MainActivity main = trackPage();
        // The autocomplete offers the numbers kept under KEY_ALL_APP_IDS, so its first suggestion
        // is this application.
        assertEquals(no, ((AutoCompleteTextView) main.findViewById(R.id.text_application_id)).getAdapter().getItem(0));
        ActivityTrackData track = submit(main, no);
        assertEquals(List.of("Details", "Status", "Edit", "Payment", "First appeal", "Second appeal"), tabs(track));
        ViewPager pager = track.findViewById(R.id.view_pager);
        assertTrue(texts(pager).contains("Where is my passport?"));
        assertEquals(View.GONE, track.findViewById(R.id.fab_edit).getVisibility()); // paid: no more edits

        // Index 1 is the Status tab in the list above; its two status images come from the server,
        // so the test waits for both before reading text.
        pager.setCurrentItem(1);
        waitFor(() -> ((ImageView) track.findViewById(R.id.application_filed_by_rti_status)).getDrawable() != null
                && ((ImageView) track.findViewById(R.id.fa_application_filed_by_rti_status)).getDrawable() != null);
        List<String> status = texts(pager);
        assertTrue(status.toString(), status.containsAll(List.of(PortalServer.date(-35), "TRK" + no, PortalServer.date(-2))));
        assertTrue(server.requests().containsAll(List.of("/images/yes.png", "/images/no.png")));

        track.findViewById(R.id.fab_signature).performClick();
        // The signature and attachment buttons each start their own activity; only the class of
        // the started intent is checked.
        assertEquals(ActivityGetSignature.class.getName(), shadowOf(track).getNextStartedActivity().getComponent().getClassName());
        track.findViewById(R.id.fab_attachment).performClick();
        assertEquals(ActivityGetAttachment.class.getName(), shadowOf(track).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownNumberComesBackAsNoRecords() {
        MainActivity main = trackPage();
        // 4040 is a number the server has no record of, so ActivityTrackData finishes with a
        // result instead of showing tabs.
        ActivityTrackData track = submit(main, "4040");
        waitFor(track::isFinishing);
        // The finished activity's result is handed to MainActivity by hand, which is what makes it
        // show the no-records message.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(track).getResultCode(), shadowOf(track).getResultIntent());
        assertEquals(main.getString(R.string.no_records), ((TextView) main.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void editDescriptionStartsFromTheShownTextAndKeepsTheNewOne() {
        String no = filed(5);
        server.update(no, "description_modified", "Passport applied in April");
        ActivityTrackData track = submit(trackPage(), no);
        tabs(track);
        // The edit button opens the editor with the description now shown, which here is the
        // server's modified text.
        track.findViewById(R.id.fab_edit).performClick();
        ActivityEditApplicationDescription edit = next(track, ActivityEditApplicationDescription.class);
        EditText description = edit.findViewById(R.id.text_application_description);
        assertEquals("Passport applied in April", description.getText().toString());
        description.setText("Passport applied on 1 May");
        edit.findViewById(R.id.button_submit).performClick();
        waitFor(edit::isFinishing);
        // As above, the editor's result is passed back to ActivityTrackData by hand so it can
        // refresh the Details page.
        shadowOf(track).receiveResult(shadowOf(track).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Passport applied on 1 May", server.application(no).get("description_modified"));
        ViewPager pager = track.findViewById(R.id.view_pager);
        assertTrue(texts(pager).contains("Passport applied on 1 May"));
        pager.setCurrentItem(3, false); // the Details page is dropped and built again on the way back
        settle();
        pager.setCurrentItem(0, false);
        assertTrue(texts(pager).toString(), texts(pager).contains("Passport applied on 1 May"));
    }

    @Test
    public void editContactDetailsIsValidatedSavedAndReloaded() {
        String no = filed(5);
        ActivityTrackData track = submit(trackPage(), no);
        tabs(track);
        ((ViewPager) track.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        EditText phone = track.findViewById(R.id.text_mobile);
        // A five-digit number fails validation: the field gets an error and the server keeps its
        // phone.
        phone.setText("12345");
        track.findViewById(R.id.edit_details).performClick();
        settle();
        assertNotNull(phone.getError());
        assertEquals("9876543210", server.application(no).get("phone"));

        phone.setText("9123456780");
        ((EditText) track.findViewById(R.id.text_address)).setText("2 Park Street");
        track.findViewById(R.id.edit_details).performClick();
        // The count of information requests reaches two only after the save and the reload that
        // follows, and waiting for the network to go idle as well keeps the field read below from
        // racing the reload.
        waitFor(() -> server.requests().stream().filter(r -> r.startsWith("/mobile/information/")).count() == 2
                && networkIdle()); // saved, then reloaded
        assertEquals("9123456780", server.application(no).get("phone"));
        assertEquals("2 Park Street", ((EditText) track.findViewById(R.id.text_address)).getText().toString());
    }

    @Test
    public void myApplicationsListsTheUsersApplicationsAndOpensOne() {
        String first = filed(5);
        String second = filed(10);
        MainActivity main = trackPage();
        clickDrawerItem(main, main.getString(R.string.my_applications));
        ListView list = main.findViewById(R.id.endless_application_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.containsAll(List.of(first, second, "Asha Rao")));

        // Clicking position 1 opens the second filed application, whose number must arrive as
        // KEY_APP_NO.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityTrackData track = next(main, ActivityTrackData.class);
        assertEquals(second, track.getIntent().getStringExtra(Constants.KEY_APP_NO));
        assertEquals("Details", tabs(track).get(0));
    }

    /** My Applications with the first ten of twelve applications loaded. */
    private ListView firstPageOfTwelve(MainActivity main) {
        // Twelve applications with a first page of ten leave two for the next page.
        for (int i = 0; i < 12; i++) {
            filed(5);
        }
        clickDrawerItem(main, main.getString(R.string.my_applications));
        ListView list = main.findViewById(R.id.endless_application_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return list;
    }

    @Test
    public void myApplicationsLoadsTheNextPageAtTheEndOfTheList() {
        ListView list = firstPageOfTwelve(trackPage());
        // Selecting index 9, the last of the ten loaded rows, reaches the end of the list and
        // brings in the rest, so the count goes from 10 to 12.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void myApplicationsRetryOfAFailedPageAddsThatPageAndShowsTheList() {
        MainActivity main = trackPage();
        ListView list = firstPageOfTwelve(main);
        // Pointing the domain preference at this address makes the next page request fail, which
        // the wait for the retry view confirms.
        Util.putStringToPref(main, Settings.PREF_KEY_DOMAIN, "http://127.0.0.1:1");
        list.setSelection(9);
        View retry = main.findViewById(R.id.click_to_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        Util.putStringToPref(main, Settings.PREF_KEY_DOMAIN, server.getUrl());
        retry.performClick();
        // Waiting for any change from 10 and then asserting 12 checks that the retry added the two
        // remaining rows exactly once.
        waitFor(() -> list.getAdapter().getCount() != 10);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void myApplicationsKeepsTheLoadedRowsWhenALaterPageIsRefused() {
        MainActivity main = trackPage();
        ListView list = firstPageOfTwelve(main);
        // A stale token gets the second page refused; the wait counts two get_user_applications
        // requests, the first page and the refused one.
        Util.putStringToPref(main, Constants.PREFKEY_TOKEN, "stale");
        list.setSelection(9);
        waitFor(() -> server.requests().stream().filter("/mobile/get_user_applications"::equals).count() == 2 && networkIdle());
        // After the refusal the ten loaded rows stay on screen and the empty-list text stays
        // hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_empty).getVisibility());
    }
}
