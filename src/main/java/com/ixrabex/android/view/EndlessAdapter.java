/*
 * Fills one item_application_list row per ApplicationData in mItemList, reusing convertView when
 * the list hands one back. Because getCount and getItem read mItemList, whatever list addAll
 * installs is what the list view shows, once the caller calls notifyDataSetChanged, as
 * EndlessListView.addNewData does.
 */
package com.ixrabex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrabex.android.R;
import com.ixrabex.android.data.ApplicationData;

import java.util.List;

/**
 * Rows of the user's applications. Like EndlessAdapterMoreInfo, reads go through mItemList, a
 * reference kept apart from the list held by ArrayAdapter.
 */
public class EndlessAdapter extends ArrayAdapter<ApplicationData> {
    private List<ApplicationData> mItemList;
    private Context mContext;

    public EndlessAdapter(Context context, List<ApplicationData> items) {
        super(context, 0, items);
        // At first this is the same list object that ArrayAdapter was given; addAll later replaces
        // only this reference.
        mItemList = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ApplicationData getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Passing parent with false lets the row take its layout params from the list without
            // being attached, since the ListView attaches rows itself.
            v = LayoutInflater.from(mContext).inflate(R.layout.item_application_list, parent, false);
        }

        ApplicationData data = mItemList.get(position);
        ((TextView) v.findViewById(R.id.app_no)).setText(data.getAppId());
        ((TextView) v.findViewById(R.id.name)).setText(data.getFirstName() + " " + data.getLastName());
        ((TextView) v.findViewById(R.id.date)).setText(data.getDate());
        ((TextView) v.findViewById(R.id.status)).setText(data.getStatus());
        // Only 1 counts as paid, as on the Payment tab.
        ((TextView) v.findViewById(R.id.payment_status)).setText(data.getPayment() == 1
                ? R.string.payment_recieved : R.string.payment_not_recieved);
        return v;
    }

    /**
     * Replaces the list instead of appending to it: with 3 rows shown, addAll of a 5-item list
     * makes getCount return 5. The screen does not change until notifyDataSetChanged is called.
     */
    public void addAll(List<ApplicationData> itemList) {
        mItemList = itemList;
    }
}
