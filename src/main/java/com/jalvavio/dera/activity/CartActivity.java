/*
 * Shows the cart for one merchant and sends it as an order. The "migratedFrom" extra picks the
 * mode. In history mode the past order in the "Order" extra becomes ProductInfo rows, and its
 * stored total is shown. In cart mode the "shop_order" preference list is filtered to
 * mMerchantKey, and calculateTotalCost sums it. Placing an order works only in cart mode:
 * placeOrder builds OrderDetails from the stored list and sends it through BackendServer. On
 * success it removes this merchant's entries from the preference and restarts at HomeActivity.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.RecyclerAdapterForCartPage;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.OrderHistoryModel;
import com.jalvavio.dera.model.OrderItemDetails;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView mTvTitle, mTvTotalCost;
    ImageView mIvBAck;
    Button mBtnPlaceOrder;
    EditText mEtSpecialInstruction;
    /**
     * mMerchantKey, from the "merchant_id" extra, selects which stored entries this screen shows,
     * totals and orders.
     */
    String mMerchantName, mMerchantKey;
    /**
     * Kept as a field so the asynchronous callbacks can dismiss the same dialog.
     */
    ProgressDialogHelper mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initView();
        performAction();
    }

    private void initView() {
        mTvTotalCost = (TextView) findViewById(R.id.tv_total_cost);
        mMerchantName = getIntent().getStringExtra("merchant_name");
        mMerchantKey = getIntent().getStringExtra("merchant_id");
        mTvTitle = (TextView) findViewById(R.id.title);
        mEtSpecialInstruction = (EditText) findViewById(R.id.et_special_instruction);
        mBtnPlaceOrder = (Button) findViewById(R.id.btn_placeorder);
        mTvTitle.setText(mMerchantName);
        mIvBAck = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL));


        Gson gson = new Gson();

        // Opened from order history: show the items of that past order
        if (getIntent().hasExtra("migratedFrom"))
        {

            String order = getIntent().getStringExtra("Order");
            Log.d("Order",order);
            OrderHistoryModel orderHistoryModel =
                    gson.fromJson(order,OrderHistoryModel.class);

            List<OrderHistoryModel.ItemsBean> orderListOfCurrentMerchant =
                    orderHistoryModel.getItems();

            // When the past order has no item list, no adapter is set and the total text is left
            // untouched.
            if (null != orderListOfCurrentMerchant) {
                ArrayList<ProductInfo> productInfos = new ArrayList<>();
                for (int i = 0 ; i < orderListOfCurrentMerchant.size() ; i++)
                {
                   ProductInfo productInfo = new ProductInfo();
                    productInfo.setQuantity(orderListOfCurrentMerchant.get(i).getItem_count());
                    productInfo.setItem_cost(orderListOfCurrentMerchant.get(i).getItem_cost());
                    productInfo.setItem_name(orderListOfCurrentMerchant.get(i).getItem_name());
                    // Rows take the merchant from this screen's extras, not from the history
                    // record.
                    productInfo.setMerchantId(mMerchantKey);
                    productInfo.setMerchantName(mMerchantName);
                    productInfos.add(productInfo);
                }

                recyclerView.setAdapter(new RecyclerAdapterForCartPage(productInfos, this, mMerchantKey));
                // The total is the stored order value; it is not recomputed from the rows.
                mTvTotalCost.setText(String.valueOf(orderHistoryModel.getOrder_total_cost()));
            }
        }
        else {

            String orderList = PreferenceStorage.getStringPref(this, "shop_order");

            // With no stored cart, no adapter is set, but the total below is still computed.
            if (orderList != null && !orderList.equals("")) {
                Log.d("OrderList", "orderlist" + orderList);
                ArrayList<ProductInfo> productInfos = gson.fromJson(orderList, new TypeToken<List<ProductInfo>>() {
                }.getType());

                ArrayList<ProductInfo> orderListOfCurrentMerchant = new ArrayList<>();
                for (int i = 0; i < productInfos.size(); i++) {
                    // Keeps only entries whose merchant id equals mMerchantKey.
                    if (productInfos.get(i).getMerchantId().equals(mMerchantKey)) {
                        orderListOfCurrentMerchant.add(productInfos.get(i));
                    }
                }
                if (null != productInfos) {
                    recyclerView.setAdapter(new RecyclerAdapterForCartPage(orderListOfCurrentMerchant, this, mMerchantKey));
                } else
                    recyclerView.setAdapter(new RecyclerAdapterForCartPage(new ArrayList<ProductInfo>(), this, mMerchantKey));
            }
            calculateTotalCost();
        }
    }

    private void performAction() {

        mBtnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in history mode, so a past order cannot be resubmitted from
                // here.
                if(!getIntent().hasExtra("migratedFrom")) {
                    placeOrder();
                }
            }
        });

        mIvBAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Rereads and parses the preference on its own, sums cost times quantity for this merchant,
     * shows the sum and returns it as a string. For example, "450.0" times 2 plus "120.0" times 1
     * gives 1020.0. Gson returns null for an empty or missing string; the method then returns
     * "0.0" and leaves the text unchanged.
     */
    public String calculateTotalCost() {

        Gson gson = new Gson();
        float totalPrice = 0;
        String orderList = PreferenceStorage.getStringPref(this, "shop_order");
        ArrayList<ProductInfo> productInfos = gson.fromJson(orderList, new TypeToken<List<ProductInfo>>() {
        }.getType());
        ProductInfo productInfo;

        if (null != productInfos) {

            for (int i = 0; i < productInfos.size(); i++) {
                productInfo = productInfos.get(i);
                if (productInfo.getMerchantId().equals(mMerchantKey)) {
                    totalPrice = totalPrice + Float.parseFloat(productInfo.getItem_cost()) * productInfo.getQuantity();
                }
            }

            mTvTotalCost.setText(String.valueOf(totalPrice));
            return String.valueOf(totalPrice);
        }
        return "0.0";

    }

    private void placeOrder() {

        // The user key is built from the signed-in account's email through Utils.getKey.
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        OrderDetails order = new OrderDetails();
        List<OrderItemDetails> items = new ArrayList<>();

        Gson gson = new Gson();
        String orderList = PreferenceStorage.getStringPref(this, "shop_order");
        ArrayList<ProductInfo> productInfos = gson.fromJson(orderList, new TypeToken<List<ProductInfo>>() {
        }.getType());
        // If the stored cart can't be parsed into a list, nothing is sent and no dialog appears.
        if (null != productInfos) {
            for (int i = 0; i < productInfos.size(); i++) {

                ProductInfo info = productInfos.get(i);
                // Only entries of this merchant with a positive quantity become order lines.
                if (info.getQuantity() > 0 && info.getMerchantId().equals(mMerchantKey)) {
                    OrderItemDetails item = new OrderItemDetails();
                    item.setItem_cost(info.getItem_cost());
                    item.setItem_name(info.getItem_name());
                    item.setItem_detail(info.getItem_detail());
                    item.setItem_count(info.getQuantity());
                    // The row key is the product id, which CakeDetailsActivity sets to the chosen
                    // size key.
                    item.setRow_key(info.getProduct_id());
                    items.add(item);
                }
            }

            order.setItems(items);
            order.setSpecial_instructions(mEtSpecialInstruction.getText().toString().trim());
            // The total is recomputed from the preference, so it reflects the same entries that
            // were filtered above.
            order.setOrder_total_cost(Float.parseFloat(calculateTotalCost()));
            // Created and updated times are both the current epoch time in milliseconds.
            order.setCreated_at(System.currentTimeMillis());
            order.setUpdated_at(System.currentTimeMillis());
            order.setOrder_status(Constants.ORDER_NEW);
            order.setUser_key(userid);
            order.setOrder_from(DataHolder.getInstance().getmAccountDetails().getFull_name());
            order.setMerchant_name(mMerchantName);
            order.setFull_name(DataHolder.getInstance().getmAccountDetails().getFull_name());
            order.setApartment_name(DataHolder.getInstance().getmCurrentUserApartment().getApartment_name());


            mProgressDialog = new ProgressDialogHelper(this);
            // The dialog stays up until one of the callbacks below cancels it.
            mProgressDialog.showProgressDialog("Placing order");
            BackendServer.getInstance().placeMerchantorder(mMerchantKey, order, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {

                    // Drop this merchant's items from the stored cart
                    Gson gson = new Gson();
                    // The stored list is reread when the callback runs rather than reusing the
                    // copy read before sending.
                    String orderList = PreferenceStorage.getStringPref(CartActivity.this, "shop_order");

                    ArrayList<ProductInfo> productInfos = gson.fromJson(orderList, new TypeToken<List<ProductInfo>>() {
                    }.getType());

                    ArrayList<ProductInfo> newOrderList = new ArrayList<>();
                    if (null != productInfos) {

                        for (int i = 0; i < productInfos.size(); i++) {
                            ProductInfo info = productInfos.get(i);
                            // Other merchants' entries are kept; only this merchant's are removed.
                            if (!info.getMerchantId().equals(mMerchantKey)) {
                                newOrderList.add(info);
                            }
                        }
                        PreferenceStorage.saveStringPref(CartActivity.this, "shop_order", gson.toJson(newOrderList));
                    }
                    mProgressDialog.cancelProgressDialog();
                    Toast.makeText(CartActivity.this, "Successfully placed an order", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(CartActivity.this, HomeActivity.class);
                    // Clearing the task removes the cart and details screens from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }

                @Override
                public void onFailure(String msg) {
                    // On failure the stored cart is left unchanged, so the user can try again.
                    mProgressDialog.cancelProgressDialog();
                    AlertDialogHelper.showSimpleAlertDialog(CartActivity.this, "Unable to place an order with Merchant. Please try again");

                }
            });
        }
    }
}
