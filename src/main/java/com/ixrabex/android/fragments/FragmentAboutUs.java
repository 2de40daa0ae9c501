/*
 * Shows the about screen. onCreateView inflates the layout and applies two bundled fonts: semibold
 * on the two titles and regular on the body text. onActivityCreated fills in a version line with
 * the app version and the current year, and makes that line open the website. onAttach stores the
 * application context, which the version lookup uses.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.R;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.util.Calendar;

public class FragmentAboutUs extends Fragment {

    private static final String TAG = "OI:FragmentAboutus";

    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept instead of the activity, so this field does not depend
        // on the activity's lifetime.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView aboutUsTitle = (TextView) view.findViewById(R.id.about_us_title);
        TextView aboutUs = (TextView) view.findViewById(R.id.about_us);
        TextView aboutProcessTitle = (TextView) view.findViewById(R.id.about_process_title);
        TextView aboutProcess1 = (TextView) view.findViewById(R.id.about_process1);
        TextView aboutProcess2 = (TextView) view.findViewById(R.id.about_process2);
        TextView aboutProcess3 = (TextView) view.findViewById(R.id.about_process3);
        TextView aboutProcess4 = (TextView) view.findViewById(R.id.about_process4);
        TextView aboutProcess5 = (TextView) view.findViewById(R.id.about_process5);

        // Loads fonts from assets/fonts on every view creation. The file names must match the
        // assets exactly, or createFromAsset throws a RuntimeException.
        Typeface semibold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_Semibold.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_Regular.ttf");

        aboutProcessTitle.setTypeface(semibold);
        aboutUsTitle.setTypeface(semibold);

        aboutUs.setTypeface(regular);
        aboutProcess1.setTypeface(regular);
        aboutProcess2.setTypeface(regular);
        aboutProcess3.setTypeface(regular);
        aboutProcess4.setTypeface(regular);
        aboutProcess5.setTypeface(regular);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The year comes from the device clock each time the screen is shown. The text reads
        // "Version <version name> © <current year> rti-portal.example".
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        String version = "Version " + Util.getVersionName(mContext);
        version += " © " + year + " rti-portal.example";
        ((TextView) getView().findViewById(R.id.version)).setText(version);

        ((TextView) getView().findViewById(R.id.version)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "link clicked");

                // Checks that a browser can open the link before starting it. Without one, the
                // user sees a toast instead of an ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://rti-portal.example"));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Util.toast(getString(R.string.no_browser_available));
                }
            }
        });

    }

}
