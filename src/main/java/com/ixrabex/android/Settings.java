/*
 * Shows and edits a domain string stored in preferences under PREF_KEY_DOMAIN. onCreate fills the
 * field with the stored value, and Submit writes the field's text back and shows a toast.
 */
package com.ixrabex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrabex.android.util.Util;

public class Settings extends AppCompatActivity {
    public static final String PREF_KEY_DOMAIN = "PREF_KEY_DOMAIN";

    EditText mEditTextDomain;
    Button mButtonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        mEditTextDomain = (EditText) findViewById(R.id.ip_address);
        mEditTextDomain.setText(Util.getStringFromPref(getApplicationContext(), PREF_KEY_DOMAIN));
        mButtonSubmit = (Button) findViewById(R.id.submit);
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the text exactly as typed, including an empty string, and leaves the
                // screen open.
                Util.putStringToPref(getApplicationContext(), PREF_KEY_DOMAIN, mEditTextDomain.getText().toString());
                Toast.makeText(getApplicationContext(), "Domain Saved", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
