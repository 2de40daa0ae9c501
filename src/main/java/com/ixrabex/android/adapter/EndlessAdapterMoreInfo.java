/*
 * An ArrayAdapter for rows that show a status message and an app number. Every override reads from
 * the adapter's own mItemList, not from ArrayAdapter's internal storage. addAll swaps that list
 * reference for a new one rather than appending, and it does not notify the list view.
 */
package com.ixrabex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrabex.android.R;
import com.ixrabex.android.data.MoreInfoNeededData;

import java.util.List;

public class EndlessAdapterMoreInfo extends ArrayAdapter<MoreInfoNeededData> {
	private List<MoreInfoNeededData> mItemList;
	private Context mContext;

	public EndlessAdapterMoreInfo(Context context, List<MoreInfoNeededData> items) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(context, 0, items);
		mItemList = items;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The count comes from mItemList, so it follows any list swapped in by addAll.
		return mItemList.size();
	}

	@Override
	public MoreInfoNeededData getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The item id comes from hashCode, so two equal items get the same id.
		return mItemList.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused. Both text views are rewritten below, so no old values remain.
		if (v == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.item_more_info_needed_app_list, parent, false);
		}

		MoreInfoNeededData data = mItemList.get(position);
		TextView item = (TextView) v.findViewById(R.id.status);
		item.setText(data.getMessage());

		item = (TextView) v.findViewById(R.id.app_no);
		item.setText(data.getAppId());

		return v;

	}

	/**
	 * The parameter is a List, not a Collection, so this overloads ArrayAdapter.addAll instead of
	 * overriding it. It replaces the list reference and leaves the superclass's storage untouched.
	 */
	public void addAll(List<MoreInfoNeededData> itemList) {
		mItemList = itemList;
	}

}
