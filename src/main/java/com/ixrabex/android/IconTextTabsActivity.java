package com.ixrabex.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixrabex.android.fragments.FragmentChooseRTI;

/**
 * Screen that only hosts FragmentChooseRTI, added into the R.id.fragment container of
 * activity_icon_text_tabs on a fresh start; a recreated screen gets its restored one back.
 */
public class IconTextTabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_icon_text_tabs);
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment, new FragmentChooseRTI());
            fragmentTransaction.commit();
        }
    }

}
