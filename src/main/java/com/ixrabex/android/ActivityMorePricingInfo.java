/*
 * Displays a static pricing breakdown: four labels each get a localized title, four spaces, the
 * currency symbol resource and a fixed amount. The toolbar title is hidden, and a close item in
 * the options menu goes back.
 */
package com.ixrabex.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityMorePricingInfo extends AppCompatActivity {

    private TextView textShippingTitle;
    private TextView textProcessingTitle;
    private TextView textDraftingTitle;
    private TextView textPhoneFromRtiTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_pricing_info);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        initViews();

    }

    private void initViews() {
        // The symbol is looked up once so every label uses the same string; for example the
        // shipping label becomes its title, four spaces, the symbol, then " 49".
        String RS = getString(R.string.Rs_symbol);

        textShippingTitle = (TextView) findViewById(R.id.text_shipping_charges);
        textProcessingTitle = (TextView) findViewById(R.id.text_processing_charges);
        textDraftingTitle = (TextView) findViewById(R.id.text_drafting_charges);
        textPhoneFromRtiTitle = (TextView) findViewById(R.id.text_phone_from_rti_charges);

        textShippingTitle.setText(getString(R.string.shipping_charges) + "    " + RS + " 49");
        textProcessingTitle.setText(getString(R.string.processing_charges) + "    " + RS + " 150");
        textDraftingTitle.setText(getString(R.string.rti_drafting_charges) + "    " + RS + " 100");
        textPhoneFromRtiTitle.setText(getString(R.string.phone_from_rti_expert_camel_case) + "    " + RS + " 200");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more_pricing_info, menu);
        // The menu is inflated first, and super then reports whether it is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close behaves like the back key, so it follows whatever back handling the activity has;
        // any other item, including the home arrow, is left to the superclass.
        if(item.getItemId() == R.id.close) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
