/*
 * Inflates the pricing layout and, once the host activity exists, builds a two-page ViewPager of
 * FragmentPricingCard cards (email and phone consultation) linked to a TabLayout, plus an apply
 * button. onCreateView only inflates, and onActivityCreated calls initViews, which finds the
 * views, wires the button, fills the pager through setupViewPager and then calls setUpTabs. The
 * adapter must be set on the pager before the tabs are linked, so that the tab strip can be built
 * from the adapter's pages. The button hands control to the host MainActivity's drawer switching.
 */
package com.ixrabex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrabex.android.MainActivity;
import com.ixrabex.android.R;
import com.ixrabex.android.adapter.FragmentAdapter;

/**
 * Fragment to show Pricing Info as Cards
 */

public class FragmentPricingNew extends Fragment {

    public static final String TAG = "ORtifrgmntPrcngNw";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button buttonApplyNow;

    /**
     * Created in setupViewPager, each with its own consultation_type argument that tells the card
     * which kind of consultation to show.
     */
    private FragmentPricingCard mEmailConsultationFragment;
    private FragmentPricingCard mPhoneConsultationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pricing_updated, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews still guards against a null view, although onCreateView has always returned
        // one by this point.
        initViews(getView());
    }

    private void initViews(View v) {

        if (v == null) {
            return;
        }

        // Initialize View Pager to handle Tabs
        viewPager = (ViewPager) v.findViewById(R.id.pricing_view_pager);
        // Tabs
        tabLayout = v.findViewById(R.id.pricing_tabs);
        // Apply Now button
        buttonApplyNow = (Button) v.findViewById(R.id.button_apply_now);
        // The click requires the host activity to be a MainActivity, since it is cast before
        // switching to the APPLY item.
        buttonApplyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchForDrawerItems(EnumFragment.APPLY);
            }
        });

        // Setup View Pager
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Runs after setupViewPager so that setupWithViewPager finds an adapter and creates one
        // tab per page.
        setUpTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setUpTabs() {

        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to the page at the same position; unselecting and
        // reselecting do nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //set the current viewpager position to the tab position to animate data
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {

        // Create FragmentAdapter with Fragment Manager
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());

        // Initialize all fragments
        mEmailConsultationFragment = new FragmentPricingCard();
        // Separate bundles give each card its own consultation_type value, so the two cards can
        // differ.
        Bundle bundleEmail = new Bundle();
        Bundle bundlePhone = new Bundle();
        bundleEmail.putString("consultation_type", "consultation_email");
        bundlePhone.putString("consultation_type", "consultation_phone");
        mEmailConsultationFragment.setArguments(bundleEmail);

        mPhoneConsultationFragment = new FragmentPricingCard();
        mPhoneConsultationFragment.setArguments(bundlePhone);

        // Add Fragments to Adapter
        adapter.addFragment(mEmailConsultationFragment, getString(R.string.email));
        // The order of addFragment calls sets the page order: email at position 0 and phone at
        // position 1, each labelled from its string resource.
        adapter.addFragment(mPhoneConsultationFragment, getString(R.string.phone));

        // Set Adapter to ViewPager
        viewPager.setAdapter(adapter);
    }
}
