/*
 * Shows a title and a message taken from a JSON data object, with OK and Cancel buttons that both
 * finish the host activity. setDataJSON stores the fields and updates the texts if the views are
 * bound; otherwise initViews shows the stored values once onActivityCreated runs. Either call
 * order gives the same screen.
 */
package com.ixrabex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrabex.android.R;
import com.ixrabex.android.util.Util;

import org.json.JSONObject;

public class FragmentGCMMessage extends MyFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "OI:FragmentGCMMessage";

    private Context mContext;
    private TextView mTextViewTitle, mTextViewMessage;
    private Button mButtonOK, mButtonCancel;

    /**
     * Filled only by setDataJSON. Before that call they are null, and mAction is 0.
     */
    private String mTitle, mEmail, mMessage, mAppID;
    private int mAction;

    /**
     * OK and Cancel share this listener, so both close the host activity the same way and neither
     * reads mAction.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    /**
     * A null object is ignored and earlier values are kept. Email, app id and action are stored,
     * but only title and message are shown. The texts change here when the views are already
     * bound, else initViews shows them.
     */
    public void setDataJSON(JSONObject jsonObjectData) {
        if (jsonObjectData == null) {
            return;
        }

        mEmail = Util.getStringFromJson(jsonObjectData, "email");
        mAppID = Util.getStringFromJson(jsonObjectData, "app_id");
        mMessage = Util.getStringFromJson(jsonObjectData, "message");
        mTitle = Util.getStringFromJson(jsonObjectData, "title");
        mAction = Util.getIntFromJson(jsonObjectData, "action");

        // Both views are null until initViews runs, so an early call only stores the values.
        if (mTextViewMessage != null && mTextViewTitle != null) {
            mTextViewMessage.setText(mMessage);
            mTextViewTitle.setText(mTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gcm_message, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here, but nothing shown in this class reads it.
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        initViews(getView());
    }

    private void initViews(View view) {
        mTextViewTitle = (TextView) view.findViewById(R.id.title);
        mTextViewMessage = (TextView) view.findViewById(R.id.message);
        mButtonOK = (Button) view.findViewById(R.id.button_ok);
        mButtonCancel = (Button) view.findViewById(R.id.button_cancel);
        mButtonOK.setOnClickListener(mOnClickListener);
        mButtonCancel.setOnClickListener(mOnClickListener);
        // If setDataJSON has not run yet, these are null and TextView shows empty text, and a
        // later setDataJSON fills them in.
        mTextViewMessage.setText(mMessage);
        mTextViewTitle.setText(mTitle);
    }

}
