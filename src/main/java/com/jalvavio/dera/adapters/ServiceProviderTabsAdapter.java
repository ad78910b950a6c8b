/*
 * Supplies fragments to a tabbed ViewPager: position 0 gets a ServiceProviderDetailFragment and
 * position 1 gets a ServiceProviderPhotos fragment.
 */
package com.jalvavio.dera.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvavio.dera.fragment.service.ServiceProviderDetailFragment;
import com.jalvavio.dera.fragment.service.ServiceProviderPhotos;

public class ServiceProviderTabsAdapter extends FragmentStatePagerAdapter {
    // Count number of tabs
    private int mNumOfTabs;

    /**
     * The tab count comes from the caller, and getCount returns it unchanged.
     */
    public ServiceProviderTabsAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 match no case and return null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ServiceProviderDetailFragment();
                break;

            case 1:
                fragment = new ServiceProviderPhotos();
                break;


        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
