/*
 * Shows a single tappable view and, when it is tapped, reports the OTHER_RTI type to the listener
 * set through setCallbackRTITypeListener.
 */
package com.ixrabex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.R;
import com.ixrabex.android.callback.CallbackRTITypeListener;
import com.ixrabex.android.data.EnumRTIType;

public class FragmentOtherRTI extends Fragment {

    private static final String TAG = "OI:FragmentOtherRTI";

    /**
     * May stay null; taps then have no effect.
     */
    private CallbackRTITypeListener mCallbackRTITypeListener;

    public void setCallbackRTITypeListener(CallbackRTITypeListener callbackRTITypeListener)
    {
        mCallbackRTITypeListener = callbackRTITypeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container but not attached; the fragment manager adds the view.
        View view = inflater.inflate(R.layout.fragment_other_rti, container,false);
        view.findViewById(R.id.other_rti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before a listener is set is dropped.
                if(mCallbackRTITypeListener == null)
                    return;

                mCallbackRTITypeListener.onRITTypeSelect(EnumRTIType.OTHER_RTI);
            }
        });
        return view;
    }
}
