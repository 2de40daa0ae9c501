/*
 * Checks that the domain typed on the settings screen replaces the portal address for later
 * requests. A guest reaches the main screen and opens settings from the toolbar. The shown address
 * is swapped for a second PortalServer's, and then a query is sent, which must reach only that
 * second server.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixrabex.android.stub.PortalServer;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void domainSavedOnSettingsIsWhereTheNextCallGoes() throws Exception {
        // The second server is stopped in the finally block whatever the outcome, so a failed
        // assertion does not leave it running.
        PortalServer other = new PortalServer(0).start();
        try {
            ActivityGenericSignin signin = start(ActivityGenericSignin.class, new Intent());
            signin.findViewById(R.id.button_guest).performClick();
            MainActivity main = next(signin, MainActivity.class);
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));

            Settings settings = next(main, Settings.class);
            EditText domain = settings.findViewById(R.id.ip_address);
            // The field starts with the address of the suite's own server, which the last
            // assertion proves was bypassed.
            assertEquals(server.getUrl(), domain.getText().toString());
            domain.setText(other.getUrl());
            settings.findViewById(R.id.submit).performClick();

            drawerTexts(main);
            tap(main.getWindow().getDecorView(), main.getString(R.string.query));
            ((EditText) main.findViewById(R.id.text_name)).setText("Ravi");
            ((EditText) main.findViewById(R.id.text_email)).setText("ravi@mail.example");
            ((EditText) main.findViewById(R.id.text_message)).setText("Which server?");
            main.findViewById(R.id.button_submit).performClick();
            waitFor(() -> other.contacts().size() == 1);
            assertEquals(0, server.contacts().size());
        } finally {
            other.stop();
        }
    }
}
