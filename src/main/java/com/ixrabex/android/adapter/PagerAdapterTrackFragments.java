/*
 * A pager adapter for the application tracking screen. Each position maps to a fixed page: Details
 * at 0, then Status, Edit, Payment, First Appeal and Second Appeal at 1 to 5. The constructor
 * starts the count at six and lowers it by one when faPaid is zero or less, and by one more when
 * the expected date is missing, unparseable or still ahead. Lowering the count drops the highest
 * positions. For example, an unpaid application with a future date gets four pages: Details,
 * Status, Edit and Payment.
 */
package com.ixrabex.android.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrabex.android.data.TrackData;
import com.ixrabex.android.fragments.FragmentApplicationDetails;
import com.ixrabex.android.fragments.FragmentApplicationEdit;
import com.ixrabex.android.fragments.FragmentApplicationFirstAppeal;
import com.ixrabex.android.fragments.FragmentApplicationPayment;
import com.ixrabex.android.fragments.FragmentApplicationSecondAppeal;
import com.ixrabex.android.fragments.FragmentApplicationStatus;
import com.ixrabex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PagerAdapterTrackFragments extends FragmentPagerAdapter {
	private Context mContext;
	private TrackData mTrackData;
	/**
	 * getPageTitle indexes this by position, so the string array needs at least fragmentCount
	 * entries.
	 */
	private String[] mTitles;
	private int fragmentCount;
	List<Fragment> mFragmentList;
	private FragmentApplicationStatus mFragmentApplicationStatus;
	private FragmentApplicationEdit mFragmentApplicationEdit;
	private FragmentApplicationPayment mFragmentApplicationPayment;
	private FragmentApplicationDetails mFragmentApplicationDetails;
	private FragmentApplicationFirstAppeal mFragmentApplicationFirstAppeal;
	private FragmentApplicationSecondAppeal mFragmentApplicationSecondAppeal;
	private static final String TAG = "OI:fradpte";

	public PagerAdapterTrackFragments(Context context, FragmentManager fm, TrackData trackData, int arrayId) {
		super(fm);
		mContext = context;
		mTrackData = trackData;
		mTitles = mContext.getResources().getStringArray(arrayId);

		fragmentCount = 6;

		//Payment
		if (mTrackData.getFaPaid() <= 0) {
			Log.d(TAG, "Fa_Paid"+"unpaid" + mTrackData.getFaPaid());
			fragmentCount--;
		}

		// Expects day/month/year. A parse failure leaves expectedDate null, which counts the same
		// as a date not yet reached.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
		simpleDateFormat.applyPattern("dd/MM/yyyy");
		Date today = new Date();

		Date expectedDate = null;
		if (mTrackData.getExpectedDate() != null) {
			try {
				expectedDate = simpleDateFormat.parse(mTrackData.getExpectedDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// hide the last page until the expected date has passed
		if (expectedDate == null || expectedDate.getTime() > today.getTime()) {
			fragmentCount--;
		}

	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG,"position: "+position);
		Log.d(TAG,"FragmentCount: "+fragmentCount);

		// Every call builds a new fragment and overwrites the matching field. Position 0, and any
		// position not listed, falls through to the Details page.
		switch (position) {
			case 1:
				mFragmentApplicationStatus = new FragmentApplicationStatus();
				mFragmentApplicationStatus.setTrackData(mTrackData);
				return mFragmentApplicationStatus;
			case 2:
				mFragmentApplicationEdit = new FragmentApplicationEdit();
				mFragmentApplicationEdit.setTrackData(mTrackData);
				return mFragmentApplicationEdit;
			case 3:
				mFragmentApplicationPayment = new FragmentApplicationPayment();
				mFragmentApplicationPayment.setTrackData(mTrackData);
				return mFragmentApplicationPayment;
			case 4:
				mFragmentApplicationFirstAppeal = new FragmentApplicationFirstAppeal();
				mFragmentApplicationFirstAppeal.setTrackData(mTrackData);
				return mFragmentApplicationFirstAppeal;
			case 5:
				mFragmentApplicationSecondAppeal = new FragmentApplicationSecondAppeal();
				mFragmentApplicationSecondAppeal.setTrackData(mTrackData);
				return mFragmentApplicationSecondAppeal;
			default:
				break;
		}

		mFragmentApplicationDetails = new FragmentApplicationDetails();
		mFragmentApplicationDetails.setTrackData(mTrackData);
		return mFragmentApplicationDetails;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	@Override
	public int getCount() {
		// Fixed when the adapter is built. Later changes to mTrackData do not change the page
		// count.
		return fragmentCount;
	}

}
