/*
 * Exercises the two upload screens reached from the drawer for an application filed before each
 * test. One covers a signature drawn on the pad or taken with the camera, the other a photo plus a
 * PDF. Each path ends with a check of what PortalServer stored. The attachment tests also check
 * the colour and text of the result message, the refusal of a non-PDF file and the back step to
 * the track page. The before method signs in, files the application, grants storage and camera
 * permissions and mounts external storage, so the screens run as on a permitted device.
 */
package com.ixrabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTest {

    private static final String EMAIL = "asha@mail.example";
    /**
     * Prefix for document URIs; each test appends a file name, and the extension decides whether
     * the picker's answer is accepted.
     */
    private static final String DOCUMENTS = "content://com.android.externalstorage.documents/document/primary%3ADownload%2F";

    private String appNo;

    @Before
    public void signedInWithApplication() {
        signIn("Asha", "Rao", EMAIL);
        // apply returns the new application number that the upload screens must show and that the
        // stored uploads must carry.
        appNo = server.apply(Map.of("email", EMAIL, "apply_email", EMAIL, "apply_first_name", "Asha", "apply_last_name", "Rao"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Drawer item → track page for upload → the application's record opens the upload screen. */
    private MainActivity uploadScreen(int drawerItem, int screenView) {
        // Opens the drawer item, submits the stored number and waits for the given view of the
        // upload screen, then checks that the screen names this application.
        MainActivity main = start(MainActivity.class, new Intent());
        drawerTexts(main);
        tap(main.getWindow().getDecorView(), main.getString(drawerItem));
        ((TextView) main.findViewById(R.id.text_application_id)).setText(appNo);
        main.findViewById(R.id.button_submit).performClick();
        waitFor(() -> main.findViewById(screenView) != null);
        assertEquals(main.getString(R.string.app_no_upload, appNo), ((TextView) main.findViewById(R.id.app_no)).getText().toString());
        return main;
    }

    @Test
    public void signatureFromThePadReachesServer() {
        MainActivity main = uploadScreen(R.string.upload_signature, R.id.signature_pad);
        // Pressing OK on an empty pad shows the please-sign toast and starts nothing.
        main.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.please_sign), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        View pad = main.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        int[] strokes = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < strokes.length; i++) {
            // Five events 30 ms apart draw one stroke: x runs 20, 60, 100, 140, 180 and y
            // alternates 40, 100, 40, 100, 40, since i % 2 * 60 is (i % 2) * 60.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, strokes[i], 20 + i * 40, 40 + i % 2 * 60, 0));
        }
        main.findViewById(R.id.button_ok).performClick();
        UploadActivity upload = next(main, UploadActivity.class);
        upload.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Success"));
        Map<String, Object> stored = server.uploads().get(0);
        // The stored record names the application, the signature type and signPad as its source;
        // the camera test expects Camera there instead.
        assertEquals(List.of(appNo, "signature", "signPad"), List.of(stored.get("app_no"), stored.get("type"), stored.get("signatureType")));
    }

    @Test
    public void photoAndPdfReachServerInGreenAndBackReturnsToTrackPage() throws Exception {
        MainActivity main = uploadScreen(R.string.upload_attachment, R.id.text_select_pdf);
        main.findViewById(R.id.image).performClick();
        takePhoto(main);
        Uri pdf = Uri.parse(DOCUMENTS + "notice.pdf");
        // The supplied content is the text %PDF-1.4, eight bytes, which is the length the server's
        // stored bytes must have.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(pdf, () -> new ByteArrayInputStream("%PDF-1.4".getBytes()));
        RoboCursor storagePath = new RoboCursor(); // a path that, with scoped storage, only the provider may read
        storagePath.setColumnNames(List.of(MediaStore.MediaColumns.DATA));
        storagePath.setResults(new Object[][]{{"/storage/emulated/0/Download/notice.pdf"}});
        shadowOf(main.getContentResolver()).setCursor(pdf, storagePath);
        main.findViewById(R.id.text_select_pdf).performClick();
        answer(main, new Intent().setData(pdf));
        main.findViewById(R.id.button_upload).performClick();

        TextView message = main.findViewById(R.id.error_message);
        waitFor(() -> message.getText().toString().contains("Success"));
        // Success shows in green; the refusal test expects red with Please try again.
        assertEquals(main.getColor(R.color.green), message.getCurrentTextColor());
        Map<String, Object> stored = server.uploads().get(0);
        assertEquals(List.of(appNo, "notice.pdf", 8), List.of(stored.get("app_no"), stored.get("document"), ((byte[]) stored.get("bytes")).length));
        assertNotNull(stored.get("image"));

        // Back leaves the upload form for the track page: the PDF picker is gone and the
        // application-number field is there again.
        main.onBackPressed();
        settle();
        assertNull(main.findViewById(R.id.text_select_pdf));
        assertNotNull(main.findViewById(R.id.text_application_id));
    }

    @Test
    public void otherFileTypeIsRefusedAndNothingChosenIsNotSent() {
        MainActivity main = uploadScreen(R.string.upload_attachment, R.id.text_select_pdf);
        main.findViewById(R.id.text_select_pdf).performClick();
        answer(main, new Intent().setData(Uri.parse(DOCUMENTS + "setup.exe")));
        // The .exe choice is refused by toast, so nothing is attached; the upload that follows
        // fails without the server recording anything.
        assertEquals("Please select a pdf or word document", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.button_upload).performClick();
        TextView message = main.findViewById(R.id.error_message);
        waitFor(() -> message.getText().toString().equals("Please try again"));
        assertEquals(main.getColor(R.color.red), message.getCurrentTextColor());
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void signatureFromTheCameraReachesServer() throws Exception {
        MainActivity main = uploadScreen(R.string.upload_signature, R.id.signature_pad);
        main.findViewById(R.id.capture_signature).performClick();
        takePhoto(main);
        UploadActivity upload = next(main, UploadActivity.class);
        upload.findViewById(R.id.btnUpload).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Map<String, Object> stored = server.uploads().get(0);
        assertEquals(List.of(appNo, "signature", "Camera"), List.of(stored.get("app_no"), stored.get("type"), stored.get("signatureType")));
    }
}
