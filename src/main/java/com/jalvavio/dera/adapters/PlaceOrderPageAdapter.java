/*
 * Pages through food groups, one fragment per page, with the fragment type chosen by user type.
 * Owners and tenants always get PlaceOrderPageFragment. Owner-merchants get it inside
 * PlaceOrderActivity and MerchantFoodGroupFragment elsewhere. Every other user type gets
 * MerchantFoodGroupFragment. The first constructor reads the user type from preferences and leaves
 * the product list, merchant key and count unset, so for other user types it reports 0 pages.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.jalvavio.dera.activity.PlaceOrderActivity;
import com.jalvavio.dera.fragment.MerchantFoodGroupFragment;
import com.jalvavio.dera.fragment.PlaceOrderPageFragment;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.PreferenceStorage;

import java.util.ArrayList;

public class PlaceOrderPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mFragmentTitleList = new ArrayList<>();
    ArrayList<ProductInfo> productInfoArrayList;
    String merchantKey;
    /**
     * Page count used only for user types other than owner, tenant and owner-merchant; those three
     * get one page per title.
     */
    int count;
    Activity activity;
    int mUsertype;

    public PlaceOrderPageAdapter(FragmentManager fm, ArrayList<String> foodGroups, Activity mActivity) {
        super(fm);
        // The user type comes from the usertype preference here, while the other constructor reads
        // it from the cached account details.
        mUsertype = PreferenceStorage.getIntPref(mActivity, "usertype");
        this.mFragmentTitleList = foodGroups;
        this.activity = mActivity;
    }

    public PlaceOrderPageAdapter(FragmentManager fm, ArrayList<String> foodGroups, ArrayList<ProductInfo> productInfoList, int count, Activity activity, String merchantKey) {
        super(fm);
        mUsertype = DataHolder.getInstance().getmAccountDetails().getUser_type();
        this.mFragmentTitleList = foodGroups;
        this.productInfoArrayList = productInfoList;
        this.count = count;
        this.activity = activity;
        this.merchantKey = merchantKey;
        Log.d("size", String.valueOf(foodGroups.size()));

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (mUsertype != Constants.USERTYPE_OWNER && mUsertype != Constants.USERTYPE_TENANT) {
            if (mUsertype == Constants.USERTYPE_OWNER_MERCHANT) {
                if (activity instanceof PlaceOrderActivity) {
                    fragment = new PlaceOrderPageFragment(position);
                } else {
                    // The merchant fragment receives its own title plus the full product list, all
                    // titles and the merchant key.
                    fragment = new MerchantFoodGroupFragment(position, mFragmentTitleList.get(position), productInfoArrayList, mFragmentTitleList, merchantKey);
                }
            } else
                fragment = new MerchantFoodGroupFragment(position, mFragmentTitleList.get(position), productInfoArrayList, mFragmentTitleList, merchantKey);
        } else {
            fragment = new PlaceOrderPageFragment(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // For example, an owner with 5 group titles gets 5 pages, while a merchant built with
        // count 3 gets 3 pages whatever the title list holds. getPageTitle indexes the title list,
        // so every page below count needs a title.
        return mUsertype == Constants.USERTYPE_OWNER
                || mUsertype == Constants.USERTYPE_TENANT
                || mUsertype == Constants.USERTYPE_OWNER_MERCHANT ? mFragmentTitleList.size() : count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate fragments on notifyDataSetChanged
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
