/*
 * Checks what a user sees once past sign-in. A guest's main screen shows the four start buttons
 * and a drawer with pricing but without the signed-in entries, and it can switch to the contact
 * tab. A fragment of MainActivity toggles the activity's progress wheel around a request.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixrabex.android.fragments.ContactFragment;
import com.ixrabex.android.fragments.EnumFragment;
import com.ixrabex.android.fragments.MyFragment;
import com.ixrabex.android.util.Util;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void guestReachesMainScreenWithGuestDrawer() {
        ActivityGenericSignin signin = start(ActivityGenericSignin.class, new Intent());
        signin.findViewById(R.id.button_guest).performClick();
        // Choosing guest stores the guest email before MainActivity is looked at.
        assertEquals(Constants.GUEST_EMAIL, Util.getEmail(signin));

        MainActivity main = next(signin, MainActivity.class);
        List<String> screen = texts(main.findViewById(R.id.container));
        assertTrue(screen.toString(), screen.containsAll(List.of(main.getString(R.string.track), main.getString(R.string.apply),
                main.getString(R.string.query), main.getString(R.string.contact))));
        List<String> drawer = drawerTexts(main);
        assertTrue(drawer.toString(), drawer.contains("Pricing"));
        assertFalse(drawer.toString(), drawer.contains(main.getString(R.string.my_applications)));
        assertFalse(drawer.toString(), drawer.contains(main.getString(R.string.more_info_needed)));

        // switchTab takes the enum's number, not a view id, and settle lets the fragment
        // transaction run before the container is inspected.
        main.switchTab(EnumFragment.CONTACT.getNumVal());
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactFragment);
    }

    @Test
    public void fragmentOnTheMainScreenShowsProgressWhileItsRequestIsOpen() {
        signIn("Asha", "Rao", EMAIL);
        MainActivity main = start(MainActivity.class, new Intent());
        MyFragment fragment = new MyFragment();
        // The fragment is added without a container, and commitNow attaches it at once, so
        // requestSent can reach the activity's progress wheel.
        main.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.requestSent();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_wheel).getVisibility());
        fragment.responseGot();
        assertEquals(View.GONE, main.findViewById(R.id.progress_wheel).getVisibility());
    }
}
