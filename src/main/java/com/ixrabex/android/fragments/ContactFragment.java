/*
 * Shows a contact screen where the email, phone, call button and address views share one click
 * listener. That listener routes each tap by view id to an email, dial or map intent.
 * onActivityCreated finds the views and attaches the listener, so no intent can start before the
 * layout exists. The dial and map paths check for an app that can handle them and show a toast
 * when none is found.
 */
package com.ixrabex.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrabex.android.Constants;
import com.ixrabex.android.R;
import com.ixrabex.android.util.Log;
import com.ixrabex.android.util.Util;

public class ContactFragment extends Fragment {

    /**
     * Built on the shared fragment tag prefix. navigateToLocation also uses it when it logs.
     */
    public static final String TAG = Constants.TAG_FRAGMENT + "contact";

    private FloatingActionButton mFabCall;
    private TextView mEmail, mPhone;
    private TextView mAddress, mAddressLabel;
    private View mImageAddress;

    /**
     * Holds only the number. phoneIntent adds the "tel:" scheme when it builds the URI.
     */
    static final String PHONE = "+915550100100";

    static final String EMAIL = "support@rti-portal.example";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so this method does not attach the view; the fragment manager
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_contact, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the layout. Each id
        // must exist in fragment_contact, or the setOnClickListener calls below throw
        // NullPointerException.
        mEmail = (TextView) getView().findViewById(R.id.email);
        mAddress = (TextView) getView().findViewById(R.id.address);
        mAddressLabel = (TextView) getView().findViewById(R.id.title_ad);
        mImageAddress = getView().findViewById(R.id.ad_icon);
        mPhone = (TextView) getView().findViewById(R.id.phone);
        mFabCall = (FloatingActionButton) getView().findViewById(R.id.fab_call);

        // All six views get the same listener, and its switch tells them apart by view id.
        mEmail.setOnClickListener(mOnClickListener);
        mPhone.setOnClickListener(mOnClickListener);
        mFabCall.setOnClickListener(mOnClickListener);
        mAddress.setOnClickListener(mOnClickListener);
        mAddressLabel.setOnClickListener(mOnClickListener);
        mImageAddress.setOnClickListener(mOnClickListener);

        loadDataFromPref();
    }

    private void phoneIntent()
    {
        String uri = "tel:" + PHONE;
        // ACTION_DIAL only fills in the number in the dialer and does not place the call, so no
        // call permission is needed. A device without a dialer, such as a tablet, gets a toast.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.toast("Dialer not installed..");
        }
    }

    /**
     * The email id opens the mail chooser, the three address views open the map, and the call
     * button and phone text open the dialer. Any other id does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.email:
                    emailIntent();
                    break;
                case R.id.title_ad:
                case R.id.ad_icon:
                case R.id.address:
                    // Fixed coordinates, boxed to Double because navigateToLocation takes boxed
                    // values and calls toString on them.
                    navigateToLocation(12.960681, 77.636080);
                    break;
                case R.id.fab_call:
                case R.id.phone:
                    phoneIntent();
                    break;

            }
        }
    };

    private void emailIntent()
    {
        // The message/rfc822 type limits the offered apps to ones that handle email messages.
        // EXTRA_EMAIL must be a String array, even for a single recipient.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser makes the user pick an app on every send instead of a saved default being
        // used.
        startActivity(Intent.createChooser(intent, getString(R.string.email)));
    }

    /**
     * Builds a geo URI with a labelled query. With these coordinates it gives
     * "geo:12.960681,77.636080?q=" followed by the encoded "12.960681,77.636080(<app name>'s
     * location)" and "&z=20".
     */
    private void navigateToLocation(Double lat, Double lon)
    {

        try
        {
            String label = getString(R.string.app_name) + "'s location";
            String uriBegin = "geo:" + lat.toString() + "," + lon.toString();
            String query = lat.toString() + "," + lon.toString() + "(" + label + ")";
            // Only the query part is encoded, so the comma and the spaces in the label become
            // percent escapes and do not break the URI.
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=20";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // Checking for a handler first avoids an ActivityNotFoundException. When no map app
            // can show the URI, the user gets a toast.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Util.toast("Google Map not installed..");
            }

        }
        catch (Exception e)
        {
            // Any failure while building or starting the intent falls back to the maps app's store
            // page. The market: link is tried first, then the web URL when nothing handles market
            // links.
            Log.e(TAG, "Exception", e);
            try {
                getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.google.android.apps.maps" ) ) );
            } catch ( ActivityNotFoundException ex  ) {
                getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=com.google.android.apps.maps" ) ) );
            }

        }


    }

    private void loadDataFromPref()
    {

    }

}
