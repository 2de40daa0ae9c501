package com.ixrabex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.R;
import com.ixrabex.android.adapter.FragmentAdapter;
import com.ixrabex.android.callback.CallbackRTITypeListener;

/**
 * Icon and text tabs of the personal, social and other RTI types. The listener set here is handed
 * on to all three pages.
 */
public class FragmentChooseRTI extends Fragment {

    private final FragmentChoosePersonalRTI mFragmentPersonal = new FragmentChoosePersonalRTI();
    private final FragmentChooseSocialRTI mFragmentSocial = new FragmentChooseSocialRTI();
    private final FragmentOtherRTI mFragmentOther = new FragmentOtherRTI();

    /**
     * May be called before or after the pages are shown; they keep the same instances.
     */
    public void setCallbackRTITypeListener(CallbackRTITypeListener callbackRTITypeListener) {
        mFragmentPersonal.setCallbackRTITypeListener(callbackRTITypeListener);
        mFragmentSocial.setCallbackRTITypeListener(callbackRTITypeListener);
        mFragmentOther.setCallbackRTITypeListener(callbackRTITypeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_rti, container, false);

        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());
        adapter.addFragment(mFragmentPersonal, "Personal");
        adapter.addFragment(mFragmentSocial, "Social");
        adapter.addFragment(mFragmentOther, "Other");
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.choose_rti_view_pager);
        viewPager.setAdapter(adapter);

        // setupWithViewPager builds the tabs from the page titles; the icons go on afterwards.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.choose_rti_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_profile);
        tabLayout.getTabAt(1).setIcon(R.drawable.apply);
        tabLayout.getTabAt(2).setIcon(R.drawable.query);
        return view;
    }
}
