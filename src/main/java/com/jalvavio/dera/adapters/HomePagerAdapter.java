/*
 * Chooses the home-screen fragment for each tab index from the signed-in account's user type. The
 * user type is read once from the DataHolder singleton when the adapter is built, so the account
 * details must already be loaded. getCount returns the count passed by the caller, which has to
 * match the cases for that user type, or getItem returns null for the extra indexes.
 */
package com.jalvavio.dera.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvavio.dera.fragment.MoreFragment;
import com.jalvavio.dera.fragment.ProfileFragment;
import com.jalvavio.dera.fragment.service.AvailableServices;
import com.jalvavio.dera.fragment.service.MyServiceFragment;
import com.jalvavio.dera.fragment.shop.MerchantMyShopFragment;
import com.jalvavio.dera.fragment.shop.OrderListFragment;
import com.jalvavio.dera.fragment.shop.StoreListFragment;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.utils.Constants;

public class HomePagerAdapter extends FragmentPagerAdapter{
    Context context;
    /**
     * The field initializer runs before the constructor body, so null account details in
     * DataHolder make construction throw.
     */
    int usertype = DataHolder.getInstance().getmAccountDetails().getUser_type();
    int count;
    public HomePagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // User type 3 has a three-page layout, all others have four pages
        if (usertype == Constants.USERTYPE_SERVICE) {

            switch (position)
            {
                case 0:
                    fragment = usertype== Constants.USERTYPE_SERVICE ? new MyServiceFragment() : new AvailableServices();

                    break;
                case 1:
                    fragment = new ProfileFragment();

                    break;
                case 2:
                    fragment = new MoreFragment();

                    break;

            }

        }   else {
            switch (position)
            {
                case 0:
                    // Tab 0: a merchant gets MerchantMyShopFragment. An owner-merchant or any
                    // other type gets StoreListFragment.
                    fragment = usertype == Constants.USERTYPE_MERCHANT ? new MerchantMyShopFragment() : usertype == Constants.USERTYPE_SERVICE ? new MyServiceFragment() : new StoreListFragment();

                    break;
                case 1 :
                    // Tab 1: a merchant gets OrderListFragment, an owner-merchant gets
                    // MerchantMyShopFragment, and other types get AvailableServices.
                    fragment = usertype == Constants.USERTYPE_SERVICE ? new MyServiceFragment() : usertype == Constants.USERTYPE_MERCHANT ? new OrderListFragment() : usertype == Constants.USERTYPE_OWNER_MERCHANT ? new MerchantMyShopFragment() : new AvailableServices();

                    break;
                case 2:
                    // An owner-merchant sees orders at tab 2, so its four tabs have no profile
                    // page. Every other type gets ProfileFragment here.
                    fragment = usertype == Constants.USERTYPE_OWNER_MERCHANT ? new OrderListFragment() : new ProfileFragment();

                    break;
                case 3:
                    fragment = new MoreFragment();

                    break;

            }

        }
        // Null when the position matches no case in the chosen branch.
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
