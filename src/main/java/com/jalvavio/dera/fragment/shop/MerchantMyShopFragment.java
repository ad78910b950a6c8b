/*
 * Shows the signed-in merchant's own store: products are read once from the Firebase PRODUCT_LIST
 * node under the merchant's key and handed to a PlaceOrderPageAdapter in a tabbed ViewPager, or a
 * welcome text is shown when there are none. onCreateView wires the header buttons and calls
 * initializeViews, which derives mMerchantkey and sets an initial adapter. onResume then starts
 * the read, so the key and the views must already exist by then, which the fragment lifecycle
 * ensures. The two public lists are the same objects passed to every adapter built here and are
 * rewritten in place by the read callback before setupViewPager installs a new adapter.
 */
package com.jalvavio.dera.fragment.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.AddShopItemActivity;
import com.jalvavio.dera.activity.MerchantSettingsActivity;
import com.jalvavio.dera.adapters.MyShopAdapter;
import com.jalvavio.dera.adapters.PlaceOrderPageAdapter;
import com.jalvavio.dera.interfaces.OnNavigationMenuSelected;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;

public class MerchantMyShopFragment extends Fragment {

    private static final String TAG = MerchantMyShopFragment.class.getName();
    private MyShopAdapter mAdapter;
    View view;
    private ListView mList;

    private ProgressDialogHelper mProgressDialog;
    private TextView mWelcomeTxt;
    /**
     * Distinct group names in the order they were first seen in the last read. They are also sent
     * as the food_group extra to AddShopItemActivity, so the list is empty if the add button is
     * tapped before the first read finishes.
     */
    public ArrayList<String> mGroupNameList = new ArrayList<>();
    public ArrayList<ProductInfo> mProductInfoArrayList = new ArrayList<>();

    PlaceOrderPageAdapter adapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Set in initializeViews and used as the child key under PRODUCT_LIST and as the last argument
     * of every PlaceOrderPageAdapter.
     */
    String mMerchantkey;

    public MerchantMyShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.store_layout, container,
                false);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageView action = (ImageView) view.findViewById(R.id.action);
        ImageView settings=(ImageView)view.findViewById(R.id.home_setting);
        settings.setVisibility(View.VISIBLE);
        String titleTxt = "My Store";
        action.setVisibility(View.VISIBLE);

        title.setText(titleTxt);
        // The action button opens AddShopItemActivity with shopper set to false and the current
        // group names.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), AddShopItemActivity.class);
                intent.putExtra("shopper",false);
                intent.putStringArrayListExtra("food_group",mGroupNameList);
                startActivity(intent);
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), MerchantSettingsActivity.class);
                startActivity(intent);
            }
        });

        //START set menu to open navigation drawer
        final ImageView menuImage = (ImageView) view.findViewById(R.id.home_btn);
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_drawer));
        final Activity activity = getActivity();
        // The drawer button stays visible only when the host activity implements
        // OnNavigationMenuSelected; otherwise it is made invisible.
        if (activity instanceof OnNavigationMenuSelected) {
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
        }
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
                if (null != listener) {
                    listener.onNavigationMenuSelected();
                }
            }
        });
        //END set menu to open navigation drawer

        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        mMerchantkey = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail()).replaceAll("\\.","").replaceAll("@","");
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mWelcomeTxt = (TextView) view.findViewById(R.id.myshop_welcome_txt);
        // The fourth argument is 0 here, while setupViewPager passes the number of group names
        // once products have been read.
        adapter = new PlaceOrderPageAdapter(getFragmentManager(), mGroupNameList,
                mProductInfoArrayList, 0, getActivity(), mMerchantkey);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void setupViewPager() {

        // A new adapter is built on each successful read so the count argument,
        // mGroupNameList.size(), matches the refreshed lists.
        adapter = new PlaceOrderPageAdapter(getFragmentManager(), mGroupNameList, mProductInfoArrayList,
                mGroupNameList.size(), getActivity(), mMerchantkey);
        adapter.notifyDataSetChanged();
        mViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, so coming back from AddShopItemActivity or
        // MerchantSettingsActivity reads the products again.
        merchantProductList();
    }

    /**
     * Both lists are cleared and refilled in the callback, so reads that overlap don't add the
     * products twice.
     */
    private void merchantProductList() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");
        // A single-value listener fires once and is then removed, so later database changes show
        // up only on the next resume.
        myRef.child(mMerchantkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received product list");
                mProductInfoArrayList.clear();
                mGroupNameList.clear();
                // Group names are kept unique in first-seen order; products in groups A, B, A give
                // the names [A, B].
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    ProductInfo product = post.getValue(ProductInfo.class);
                    mProductInfoArrayList.add(product);
                    Log.d(TAG, "Adding product");
                    // A null value is still added to the product list and counts toward the size
                    // check below, but it adds no group name.
                    if (product != null && !mGroupNameList.contains(product.getGroup_name()))
                        mGroupNameList.add(product.getGroup_name());
                }
                Log.d("Size", String.valueOf(mProductInfoArrayList.size()));
                // With at least one entry the welcome text is hidden and the pager is rebuilt;
                // with none, the tabs and pager are hidden and the welcome text is shown.
                if (mProductInfoArrayList.size() > 0) {
                    mWelcomeTxt.setVisibility(View.GONE);
                    setupViewPager();
                } else {
                    mTabLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    mWelcomeTxt.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only an alert is shown; the lists and the views keep whatever state they had.
                AlertDialogHelper.showSimpleAlertDialog(getActivity(), "Unable to fetch the products");
            }

        });
    }
}
