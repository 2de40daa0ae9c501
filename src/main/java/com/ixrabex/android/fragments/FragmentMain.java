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

import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

import java.util.Calendar;

public class FragmentMain extends Fragment
{
    private static final String TAG = "OI:FragmentMain";
    private MainActivity mMainActivity;
    private Context mContext;
    /**
     * View ids of the four navigation tiles. onActivityCreated attaches mOnClickListener to each,
     * so any id added here needs a matching case in that listener and must exist in fragment_main.
     */
    int ids[] = new int[] {R.id.track, R.id.apply, R.id.contact, R.id.query};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by MainActivity; any other activity
        // throws ClassCastException on attach.
        mMainActivity = (MainActivity)activity;
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        TextView textViewTitle = (TextView)view.findViewById(R.id.title);
        TextView textViewBox1 = (TextView)view.findViewById(R.id.box1);
        TextView textViewBox2 = (TextView)view.findViewById(R.id.box2);
        TextView textViewBox3 = (TextView)view.findViewById(R.id.box3);
        TextView textViewBox4 = (TextView)view.findViewById(R.id.box4);
        TextView textViewCopyrightYear = (TextView)view.findViewById(R.id.copyright_year);
        TextView textViewCopyrightWebsite = (TextView)view.findViewById(R.id.copyright_website);
        // The start year is fixed text and the end is the current year from the device calendar,
        // so the range shows as "2014 - <current year>".
        textViewCopyrightYear.setText("2014 - " + Calendar.getInstance().get(Calendar.YEAR));

        // Both fonts are read from the asset folder each time the view is created; the title gets
        // the semibold face and every other label the regular one.
        Typeface semiBoldTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_Semibold.ttf");
        Typeface normalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro_Regular.ttf");

        textViewTitle.setTypeface(semiBoldTypeFace);
        textViewBox1.setTypeface(normalTypeFace);
        textViewBox2.setTypeface(normalTypeFace);
        textViewBox3.setTypeface(normalTypeFace);
        textViewBox4.setTypeface(normalTypeFace);
        textViewCopyrightYear.setTypeface(normalTypeFace);
        textViewCopyrightWebsite.setTypeface(normalTypeFace);

        textViewCopyrightWebsite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.i(TAG, "link clicked");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-service.example"));

                // check if we are able to handle the intent. For example, we may not have an app which can handle websites so we should check before opening to avoid crashes
                if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                    startActivity(intent);
                else
                    Util.toast(getString(R.string.no_browser_available));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so getView() returns the inflated layout; an id missing
        // from that layout would make findViewById return null and throw here.
        for (int i : ids)
            getView().findViewById(i).setOnClickListener(mOnClickListener);
    }



    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each tile first switches the drawer to its fragment and then logs a "CLICK" event
            // labelled with the enum name; ids without a case are ignored.
            switch (v.getId())
            {
                case R.id.track:
                    mMainActivity.switchForDrawerItems(EnumFragment.TRACK);
                    Util.trackEvent("Main Fragment", EnumFragment.TRACK.toString(), "CLICK");
                    break;

                case R.id.apply:
                    mMainActivity.switchForDrawerItems(EnumFragment.APPLY);
                    Util.trackEvent("Main Fragment", EnumFragment.APPLY.toString(), "CLICK");
                    break;

                case R.id.query:
                    mMainActivity.switchForDrawerItems(EnumFragment.QUERY);
                    Util.trackEvent("Main Fragment", EnumFragment.QUERY.toString(), "CLICK");
                    break;

                case R.id.contact:
                    mMainActivity.switchForDrawerItems(EnumFragment.CONTACT);
                    Util.trackEvent("Main Fragment", EnumFragment.CONTACT.toString(), "CLICK");
                    break;
            }
        }
    };
}
