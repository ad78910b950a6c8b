/*
 * Shows one merchant's products as tabbed pages, one tab per product group, with a cart badge for
 * that merchant. onCreate reads the merchant key, the merchant name and two status flags from the
 * launching Intent, and shows a banner when delivery is unavailable or the shop is closed. It then
 * reads PRODUCT_LIST/<merchant key> from Firebase once. The callback resets every product's
 * quantity and collects the group names, and only then builds the ViewPager adapter, so no page
 * exists until the data arrives. On each resume the badge count is recomputed from the cart saved
 * under the shop_order preference, and the menu is redrawn.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.PlaceOrderPageAdapter;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description - This is the Place order screen
 */

public class PlaceOrderActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    private ViewPager mViewPager;

    private static final String TAG = PlaceOrderActivity.class.getName();
    /**
     * Holds the distinct, trimmed group names of available products, in order of first appearance.
     * Each name becomes one tab, and the list size sets the adapter's page count.
     */
    public ArrayList<String> mGroupNameList = new ArrayList<>();

    /**
     * Holds all products loaded for the merchant, including unavailable ones, each with its
     * quantity reset to 0. The whole list is passed to the page adapter.
     */
    public ArrayList<ProductInfo> mProductInfoArrayList = new ArrayList<>();

    private TabLayout mTabLayout;

    /**
     * Number of saved cart entries for this merchant with a quantity above 0. orderItemCount sets
     * it, and both the cart badge and the cart menu action read it.
     */
    int mOrderItemCount = 0;

    public String mMerchantName;
    TextView mTvDeliveryInfo;

    public String mMerchantkey;
    ImageView mIvBack;

    private ProgressDialogHelper mProgressDialog;


    /**
     * 1 means the shop is open. Any other value is treated as closed, including the default 0 when
     * the extra is absent.
     */
    public int mShopOpenStatus = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.user_placeorder);
        mTvDeliveryInfo = (TextView) findViewById(R.id.delivery_info);

        mMerchantkey = getIntent().getStringExtra("merchant_key");
        mMerchantName = getIntent().getStringExtra("merchant_name");

        // Only the value 1 counts as home delivery available, and a missing extra defaults to 0.
        // Example: with both extras absent, the banner shows the pick-up message and then the
        // closed message on the next line, because the second check appends to the text set by the
        // first.
        int merchantHomeDeliveryStatus = getIntent().getIntExtra("merchant_shop_home_delivaryAvalible",0);
        mShopOpenStatus = getIntent().getIntExtra("shop_open",0);

        if (merchantHomeDeliveryStatus != 1) {

            mTvDeliveryInfo.setText("Delivery is not avilable, order need to pick by you.");
            mTvDeliveryInfo.setVisibility(View.VISIBLE);

        }

        if (mShopOpenStatus!=1)
        {
            mTvDeliveryInfo.setText(mTvDeliveryInfo.getText().toString()+"\n" + "Currently shop is closed");
            mTvDeliveryInfo.setVisibility(View.VISIBLE);

        }




        // initializeViews must run before performAction, which sets the navigation icon on
        // mToolbar. The fetch only starts the request; pages are built later in its callback.
        initializeViews();
        newFetchProdcutList();
        performAction();
    }


    private void initializeViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle(mMerchantName);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

    }


    /**
     * Loads the merchant's products with a single read rather than a live listener, so later
     * database changes do not reach this screen.
     */
    private void newFetchProdcutList() {


        mProgressDialog = new ProgressDialogHelper(this);
        mProgressDialog.showProgressDialog("Fetching product list");


        final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST");

        myRef.child(mMerchantkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Received product list");
                // Children that do not map to a ProductInfo are skipped.
                for (DataSnapshot post : dataSnapshot.getChildren()) {
                    ProductInfo pi = post.getValue(ProductInfo.class);
                    Log.d(TAG, "Adding product");
                    if (pi != null)
                        mProductInfoArrayList.add(pi);
                }
                if (mProductInfoArrayList != null) {
                    for (int i = 0; i < mProductInfoArrayList.size(); i++) {
                        // Quantities start at 0 here, whatever value is stored. The cart count
                        // comes from the saved preference instead.
                        mProductInfoArrayList.get(i).setQuantity(0);
                        if (mProductInfoArrayList.get(i).isItem_available()) {

                            // Names are trimmed before the duplicate check and stored trimmed, so
                            // " Snacks" and "Snacks" yield one tab. An unavailable product adds no
                            // tab, even when its group is new.
                            if (!mGroupNameList.contains(mProductInfoArrayList.get(i).getGroup_name().trim())) {

                                Log.d("group_name", mProductInfoArrayList.get(i).getGroup_name().trim());
                                mGroupNameList.add(mProductInfoArrayList.get(i).getGroup_name().trim());

                            }
                        }
                    }

                    setupViewPager();
                    mProgressDialog.cancelProgressDialog();

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the dialog closes, but no pages are built and no message is
                // shown.
                mProgressDialog.cancelProgressDialog();
            }
        });


    }

    /**
     * Loads the products through BackendServer instead of reading Firebase directly. On success it
     * replaces mProductInfoArrayList with the list DataHolder holds for this merchant, then builds
     * the group tabs the same way.
     */
    private void fetchProductList() {
        Log.d(TAG, "fetch product list");


        mProgressDialog = new ProgressDialogHelper(this);
        mProgressDialog.showProgressDialog("Fetching product list");
        BackendServer.getInstance().fetchProductlist(mMerchantkey, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                mProgressDialog.cancelProgressDialog();
                Log.d(TAG, "fetch product list success");

                mProductInfoArrayList.clear();
                mProductInfoArrayList = (ArrayList) DataHolder.getInstance().getProductListForMerchant(mMerchantkey);

                Log.d("ProductListSize", String.valueOf(mProductInfoArrayList.size()));
                if (mProductInfoArrayList != null) {
                    for (int i = 0; i < mProductInfoArrayList.size(); i++) {
                        mProductInfoArrayList.get(i).setQuantity(0);
                        if (mProductInfoArrayList.get(i).isItem_available()) {

                            if (!mGroupNameList.contains(mProductInfoArrayList.get(i).getGroup_name().trim())) {

                                Log.d("group_name", mProductInfoArrayList.get(i).getGroup_name().trim());
                                mGroupNameList.add(mProductInfoArrayList.get(i).getGroup_name());

                            }
                        }
                    }

                    setupViewPager();

                }


            }

            @Override
            public void onFailure(String msg) {
                mProgressDialog.cancelProgressDialog();
                AlertDialogHelper.showSimpleAlertDialog(PlaceOrderActivity.this, "Unable to fetch product list");


            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is kept: the group pages read the menu, which onCreate fetches again, so pages
        // restored before it arrives would find no groups.
    }

    /**
     * Builds one page per group from the collected lists, and the tabs take their titles from the
     * adapter. The offscreen limit equals the group count, so every page stays alive once created
     * while the user switches tabs.
     */
    private void setupViewPager() {
        PlaceOrderPageAdapter adapter = new PlaceOrderPageAdapter(getSupportFragmentManager(),
                mGroupNameList, mProductInfoArrayList, mGroupNameList.size(), this, mMerchantkey);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(mGroupNameList.size());
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case R.id.cart:
                // Opening the cart needs at least one item for this merchant, using the count from
                // the last orderItemCount call.
                if (mOrderItemCount > 0) {
                    Intent intent = new Intent(this, CartActivity.class);
                    intent.putExtra("merchant_name", mMerchantName);
                    intent.putExtra("merchant_id", mMerchantkey);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No items in cart for this shop", Toast.LENGTH_SHORT).show();

                }


                retValue = true;
                break;

            case R.id.order_history:
                // Order history opens whatever the cart count is.
                Intent intent = new Intent(this, OrderHistoryActivity.class);
                intent.putExtra("merchant_name", mMerchantName);
                intent.putExtra("merchant_id", mMerchantkey);
                startActivity(intent);
                retValue = true;
                break;


            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    private void performAction() {

        Drawable drawable = getResources().getDrawable(R.drawable.back_arrow);

        mToolbar.setNavigationIcon(drawable);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Routes to the overridden onBackPressed, so the toolbar arrow also leads to the
                // home screen.
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem alertMenuItem = menu.findItem(R.id.cart);
        // The cart item uses a custom action view that holds a red badge and a count text; both
        // are looked up inside it.
        FrameLayout rootView = (FrameLayout) alertMenuItem.getActionView();

        FrameLayout redCircle = (FrameLayout) rootView.findViewById(R.id.view_alert_red_circle);
        TextView countTextView = (TextView) rootView.findViewById(R.id.view_alert_count_textview);

        // Example: with two matching cart entries the badge shows "2". With none, both views are
        // GONE.
        if (mOrderItemCount > 0) {
            redCircle.setVisibility(View.VISIBLE);
            countTextView.setText(String.valueOf(mOrderItemCount));
            countTextView.setVisibility(View.VISIBLE);
        } else {
            redCircle.setVisibility(View.GONE);
            countTextView.setVisibility(View.GONE);
        }

        // A custom action view takes the clicks itself, so this listener forwards them to
        // onOptionsItemSelected to reach the cart case.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(alertMenuItem);
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Counts entries, not units, and ignores entries of other merchants. Example: a saved cart
     * with this merchant's items at quantities 3 and 0, plus another merchant's item at quantity
     * 1, gives 1.
     */
    public void orderItemCount() {
        mOrderItemCount = 0;
        Gson gson = new Gson();
        String orderlist = PreferenceStorage.getStringPref(this, "shop_order");
        ArrayList<ProductInfo> productInfos = gson.fromJson(orderlist, new TypeToken<List<ProductInfo>>() {
        }.getType());
        // When parsing yields null, the count stays 0.
        if (productInfos != null) {
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo productInfo = productInfos.get(i);
                if (productInfo.getQuantity() > 0) {

                    if (productInfo.getMerchantId().equals(mMerchantkey)) {
                        mOrderItemCount++;
                    }
                }
            }
        }


        // Makes onPrepareOptionsMenu run again so the badge shows the new count.
        this.invalidateOptionsMenu();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on each resume refreshes the badge after the user returns from the cart
        // screen.
        orderItemCount();

    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh HomeActivity. The two flags clear the current task, so this
        // screen and anything beneath it are removed rather than returned to.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
