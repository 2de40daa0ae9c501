/*
 * Shows a single message with an OK button that sends the user to a chosen fragment. The message
 * and target can be set before the view exists. The message is stored and applied in
 * onActivityCreated, and the target falls back to MAIN when nothing has been set by attach time.
 * Pressing OK hands that target to MainActivity.switchForDrawerItems.
 */
package com.ixrabex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;

public class FragmentMessage extends Fragment
{
    private MainActivity mMainActivity;
    private Context mContext;
    private EnumFragment mGotoFragment;
    private TextView mTextViewMessage;
    private Button mButtonOK;
    private String mMessage;

    public void setGotoFragment(EnumFragment gotoFragment) {
        mGotoFragment = gotoFragment;
    }

    /**
     * Before the view is built only the field is stored; once mTextViewMessage exists the text is
     * also updated on screen.
     */
    public void setMessage(String msg)
    {
        mMessage = msg;
        if(mTextViewMessage != null)
            mTextViewMessage.setText(msg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MAIN is the target unless the caller has set one, before or after attaching.
        if (mGotoFragment == null)
            mGotoFragment = EnumFragment.MAIN;
        mContext = activity.getApplicationContext();
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to its root.
        return inflater.inflate(R.layout.fragment_message, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mTextViewMessage = (TextView)getView().findViewById(R.id.text_message);
        // Applies a message given through setMessage before the view existed; a null message
        // leaves the text empty.
        mTextViewMessage.setText(mMessage);
        mButtonOK = (Button)getView().findViewById(R.id.button_OK);
        mButtonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The target is read at click time, so a setGotoFragment call made after creation
                // still takes effect.
                mMainActivity.switchForDrawerItems(mGotoFragment);
            }
        });
    }
}
