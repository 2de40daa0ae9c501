/*
 * Lets the user draw a signature for the application number passed in the intent: OK saves it and
 * forwards it for upload, and Cancel clears the pad. saveSignature refuses an empty pad and writes
 * the pad's bitmap to a new image media file. If the write throws, it returns before the upload
 * intent is built. The file path, the app number and the signature markers travel to
 * UploadActivity as extras, and this screen then finishes.
 */
package com.ixrabex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sign-pad screen for the application in extra app_no. Save writes the signature as a JPEG media
 * file and hands it to UploadActivity as a sign-pad signature, then closes; clear wipes the pad.
 */
public class ActivitySignature extends AppCompatActivity {

    private static final String TAG = "OI:ActivitySignature";
    private SignaturePad mSignaturePad;
    private String mAppNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        mAppNo = getIntent().getStringExtra(Constants.KEY_APP_NO);
        // The app number from the intent goes into the title format and is kept for the upload
        // extras.
        setTitle(getString(R.string.app_no_upload, mAppNo));
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel wipes the drawing but leaves the screen open.
                mSignaturePad.clear();
                Util.trackEvent("Upload", "Signature", "Signature_Cleared");
            }
        });
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSignature();
            }
        });
    }

    private void saveSignature() {
        // A blank pad only shows a prompt; no file is created.
        if (mSignaturePad.isEmpty()) {
            Toast.makeText(this, R.string.please_sign, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new media file for each save, so repeated signatures do not overwrite one another.
        File file = Util.getImageMediaFile();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 90 of 100, written straight into the open stream.
            mSignaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            Toast.makeText(this, R.string.please_try_again, Toast.LENGTH_SHORT).show();
            // An exception while writing or closing shows a retry message and leaves the pad as it
            // was, so the user can press OK again.
            return;
        }
        Util.trackEvent("Upload", "Signature", "Signature_OK");

        // The same extras the upload fragments send for a sign-pad signature.
        Intent intent = new Intent(this, UploadActivity.class);
        intent.putExtra("filePath", file.getPath());
        intent.putExtra("isImage", true);
        intent.putExtra(Constants.KEY_APP_NO, mAppNo);
        intent.putExtra(Constants.KEY_TYPE, Constants.VALUE_SIGNATURE);
        intent.putExtra(Constants.KEY_SIGNATURE_TYPE, Constants.KEY_SIGNATURE_SIGN_PAD);
        intent.putExtra(Constants.KEY_CATEGORY, Constants.VALUE_RTI);
        startActivity(intent);
        // Finishing means that going back from UploadActivity does not return to the pad.
        finish();
    }
}
