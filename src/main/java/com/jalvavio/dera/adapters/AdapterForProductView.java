/*
 * Feeds a ViewPager with order-placement pages, one PlaceOrderPageFragment per page index, each
 * titled from a list the caller passes in. The page count comes from the pages argument and not
 * from the title list, so the caller must pass at least as many titles as pages.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.jalvavio.dera.fragment.PlaceOrderPageFragment;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.PreferenceStorage;

import java.util.ArrayList;

public class AdapterForProductView extends FragmentPagerAdapter {
    private ArrayList<String> mFragmentTitleList = new ArrayList<>();
    int mUsertype;
    ArrayList<ProductInfo> productInfoArrayList;
    int count;
    Activity activity;
    public AdapterForProductView(FragmentManager fm, ArrayList<String> mFragmentTitleList, ArrayList<ProductInfo> productInfoArrayList, int pages, Activity activity) {
        super(fm);
        // Reads the stored "usertype" preference from the given activity once, when the adapter is
        // created.
        mUsertype = PreferenceStorage.getIntPref(activity, "usertype");
        this.mFragmentTitleList = mFragmentTitleList;
        this.productInfoArrayList = productInfoArrayList;
        this.count = pages;
        this.activity = activity;
        Log.d("Count",String.valueOf(mFragmentTitleList.size()));
    }

    @Override
    public Fragment getItem(int position) {

            // Only the page position is handed to the new fragment.
            return new PlaceOrderPageFragment(position);

    }

    @Override
    public int getCount() {
        Log.d("Count",String.valueOf(count));
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // ArrayList.get throws IndexOutOfBoundsException when the title list is shorter than the
        // position.
        return mFragmentTitleList.get(position);
    }
}
