/*
 * Drives the more-information flow against the test server. A signed-in user opens the drawer's
 * list of open requests, sees each question with its application number, answers it with an
 * attached photo, and the answer reaches the server. Each test signs in first, then seeds the
 * server with an application and a question before opening a screen, because both the list and the
 * answer screen load from the server. A submit that fails is expected to keep the screen open and
 * show the error in its own text view, with no toast.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreInfoTest extends AppTest {

    private static final String EMAIL = "asha@mail.example";
    private static final String QUESTION = "Which office did you write to before?";

    /**
     * Set only by openList, so only tests that call it may use it.
     */
    private MainActivity main;

    @Before
    public void signedIn() {
        signIn("Asha", "Rao", EMAIL);
    }

    /** Drawer "More Info Needed" → the list of open requests. */
    private ListView openList() {
        main = start(MainActivity.class, new Intent());
        drawerTexts(main);
        tap(main.getWindow().getDecorView(), main.getString(R.string.more_info_needed));
        return main.findViewById(R.id.endless_more_info_list);
    }

    @Test
    public void requestIsListedAndAnswerWithImageIsStored() throws Exception {
        String appNo = server.apply(Map.of("email", EMAIL, "apply_email", EMAIL, "apply_first_name", "Asha", "apply_last_name", "Rao"));
        server.askForMoreInformation(appNo, EMAIL, QUESTION);
        ListView list = openList();
        // The list loads asynchronously, so the rows are compared only after the question appears;
        // exactly two texts are expected, the application number and then the question.
        waitFor(() -> texts(list).contains(QUESTION));
        assertEquals(List.of(appNo, QUESTION), texts(list));

        // Clicking the first row is expected to start ActivityMoreInfoNeeded, which next then
        // picks up from main.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityMoreInfoNeeded info = next(main, ActivityMoreInfoNeeded.class);
        TextView question = info.findViewById(R.id.info);
        waitFor(() -> question.getText().toString().equals(QUESTION));
        assertEquals("Asha Rao", ((TextView) info.findViewById(R.id.name)).getText().toString());

        ((TextView) info.findViewById(R.id.answer)).setText("The district office");
        // Choosing yes marks the answer as having an attachment; tapping image and then takePhoto
        // supplies the picture that submit sends as image.
        info.findViewById(R.id.yes).performClick();
        info.findViewById(R.id.image).performClick();
        takePhoto(info);
        info.findViewById(R.id.submit).performClick();
        // The server's first info request gains an answer key only once the submit has been
        // stored.
        waitFor(() -> server.infoRequests().get(0).containsKey("answer"));
        Map<String, Object> answered = server.infoRequests().get(0);
        assertEquals("The district office", answered.get("answer"));
        assertNotNull(answered.get("image"));
    }

    @Test
    public void noOpenRequestShowsEmptyView() {
        ListView list = openList();
        View empty = main.findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(list.getVisibility() != View.VISIBLE);
    }

    @Test
    public void answerThatIsNotStoredShowsTheErrorAndKeepsTheScreen() {
        String appNo = server.apply(Map.of("email", EMAIL, "apply_email", EMAIL, "apply_first_name", "Asha", "apply_last_name", "Rao"));
        Map<String, Object> request = server.askForMoreInformation(appNo, EMAIL, QUESTION);
        ActivityMoreInfoNeeded info = start(ActivityMoreInfoNeeded.class, new Intent().putExtra("email", EMAIL).putExtra("app_id", appNo));
        waitFor(() -> ((TextView) info.findViewById(R.id.info)).getText().toString().equals(QUESTION));
        TextView error = info.findViewById(R.id.error_message);

        info.findViewById(R.id.yes).performClick(); // an attachment, but no image chosen
        info.findViewById(R.id.submit).performClick();
        // With yes chosen but no image, the submit does not go through and the error asks the user
        // to try again.
        waitFor(() -> error.getText().toString().contains("Please try again!"));

        info.findViewById(R.id.no).performClick();
        // Marking the server's request as already answered makes the next submit get refused, and
        // the screen shows the 404 status.
        request.put("answer", "Answered on the portal");
        info.findViewById(R.id.submit).performClick();
        waitFor(() -> error.getText().toString().contains("404"));

        // With the server stopped, the connection is refused and the message starts with Error
        // occurred!; no toast is shown and the activity does not finish.
        server.stop();
        info.findViewById(R.id.submit).performClick();
        waitFor(() -> error.getText().toString().startsWith("Error occurred!") && error.getText().toString().contains("refused"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(info.isFinishing());
    }
}
