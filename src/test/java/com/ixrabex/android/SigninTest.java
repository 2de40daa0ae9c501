/*
 * Covers sign-in and sign-out through ActivityGenericSignin. A filled form stores the user on the
 * portal server and its token on the device, and a second launch with a stored login passes to
 * MainActivity. Logging out, from a user's profile or as a guest, returns to the sign-in form. The
 * guest case also checks that an empty email is refused before any save request is sent.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixrabex.android.util.Util;

import org.junit.Test;

import java.util.List;

public class SigninTest extends AppTest {

    /**
     * Fills the three fields and presses sign in without waiting; each caller then waits or
     * settles for what the press should lead to.
     */
    private static void fill(ActivityGenericSignin signin, String first, String last, String email) {
        ((EditText) signin.findViewById(R.id.first_name)).setText(first);
        ((EditText) signin.findViewById(R.id.last_name)).setText(last);
        ((EditText) signin.findViewById(R.id.email)).setText(email);
        signin.findViewById(R.id.button_sign_in).performClick();
    }

    /** Opens the header's profile list in the drawer and taps its "Log out!". */
    private static void logOut(MainActivity main, String headerEmail) {
        View root = main.getWindow().getDecorView();
        tap(root, headerEmail);
        tap(root, "Log out!");
    }

    @Test
    public void signInShowsUserDrawerAndLogsOutFromProfile() {
        ActivityGenericSignin signin = start(ActivityGenericSignin.class, new Intent());
        fill(signin, "Asha", "Rao", "asha@mail.example");
        // Waits until signin has started another activity before reading the server's user and the
        // device's token.
        waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
        assertEquals("Asha", server.user("asha@mail.example").get("first_name"));
        // The token kept on the device must equal the one the server holds for this email.
        assertEquals(server.user("asha@mail.example").get("token"), Util.getToken(signin));

        MainActivity main = next(signin, MainActivity.class);
        next(start(ActivityGenericSignin.class, new Intent()), MainActivity.class); // stored login: straight on
        List<String> drawer = drawerTexts(main);
        assertTrue(drawer.toString(), drawer.containsAll(List.of("Asha Rao", "asha@mail.example",
                main.getString(R.string.my_applications), main.getString(R.string.more_info_needed))));

        logOut(main, "asha@mail.example");
        ActivityGenericSignin profile = next(main, ActivityGenericSignin.class);
        assertTrue(texts(profile.findViewById(R.id.profile)).containsAll(List.of("Asha Rao", "asha@mail.example")));
        // Logging out from the profile clears the stored email to an empty string and opens a
        // fresh sign-in activity whose form is visible.
        profile.findViewById(R.id.button_log_out).performClick();
        assertEquals("", Util.getEmail(profile));
        ActivityGenericSignin again = next(profile, ActivityGenericSignin.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.signin_form).getVisibility());
    }

    @Test
    public void guestLogsOutToSignInWhereEmptyEmailIsRefused() {
        ActivityGenericSignin signin = start(ActivityGenericSignin.class, new Intent());
        signin.findViewById(R.id.button_guest).performClick();
        MainActivity main = next(signin, MainActivity.class);
        drawerTexts(main);
        logOut(main, Constants.GUEST_EMAIL);
        // A guest log-out finishes MainActivity at once and leaves an empty token.
        assertTrue(main.isFinishing());
        assertEquals("", Util.getToken(main));

        ActivityGenericSignin again = next(main, ActivityGenericSignin.class);
        fill(again, "Asha", "Rao", "");
        // Settles before the checks so work queued by the click has run; otherwise an absent
        // request could just be one not yet made.
        settle();
        assertNotNull(((EditText) again.findViewById(R.id.email)).getError());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(server.requests().toString(), server.requests().contains("/mobile/save_user"));
    }
}
