/*
 * Shows the items of a past order in the cart layout and lets the user send the same items again
 * as a new order. When the launching Intent carries migratedFrom, the Order extra is parsed as
 * JSON into an OrderHistoryModel. Each of its items becomes a ProductInfo stamped with this
 * screen's merchant key and name. The button label reflects the old order's status, but tapping it
 * always calls placeOrder, which rebuilds an OrderDetails from the items, recomputes the total and
 * submits it through BackendServer. On success the app returns to a fresh HomeActivity.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.RecyclerAdapterForCartPageFromOrderHistory;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.OrderHistoryModel;
import com.jalvavio.dera.model.OrderItemDetails;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaceOrderFromHistory extends AppCompatActivity {

    RecyclerView recyclerView;
    Button mBtnPlaceOrder;
    String mMerchantName, mMerchantKey;
    ImageView mIvBAck;
    TextView mTvTitle, mTvTotalCost;
    /**
     * Items rebuilt from the past order, read by calculateTotalCost and placeOrder.
     */
    ArrayList<ProductInfo> productInfos = new ArrayList<>();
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
        mBtnPlaceOrder = (Button) findViewById(R.id.btn_placeorder);
        mTvTitle.setText(mMerchantName);
        mIvBAck = (ImageView) findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        Gson gson = new Gson();


        // Without the migratedFrom extra nothing is parsed, the list stays empty and no adapter is
        // set.
        if (getIntent().hasExtra("migratedFrom")) {
            String Order = getIntent().getStringExtra("Order");
            Log.d("Order", Order);
            OrderHistoryModel orderHistoryModel = gson.fromJson(Order, OrderHistoryModel.class);
            List<OrderHistoryModel.ItemsBean> orderListOfCurrentMerchant = orderHistoryModel.getItems();
            if (orderListOfCurrentMerchant != null) {
                for (int i = 0; i < orderListOfCurrentMerchant.size(); i++) {
                    ProductInfo productInfo = new ProductInfo();
                    // Only count, cost and name are copied from each history item. The merchant
                    // key and name come from the Intent.
                    productInfo.setQuantity(orderListOfCurrentMerchant.get(i).getItem_count());
                    productInfo.setItem_cost(orderListOfCurrentMerchant.get(i).getItem_cost());
                    productInfo.setItem_name(orderListOfCurrentMerchant.get(i).getItem_name());
                    productInfo.setMerchantId(mMerchantKey);
                    productInfo.setMerchantName(mMerchantName);
                    productInfos.add(productInfo);
                }

                recyclerView.setAdapter(new RecyclerAdapterForCartPageFromOrderHistory(productInfos, this, mMerchantKey));
                // The total shown is the stored order total, not a recomputed one.
                // calculateTotalCost overwrites it only when an order is placed.
                mTvTotalCost.setText(String.valueOf(orderHistoryModel.getOrder_total_cost()));
            }
            // Any status other than these three constants leaves the button with the layout's own
            // label.
            int orderStatus = orderHistoryModel.getOrder_status();
            if (orderStatus == Constants.ORDER_NEW) {
                mBtnPlaceOrder.setText("Order Placed");
            } else if (orderStatus == Constants.ORDER_ACCEPETD) {
                mBtnPlaceOrder.setText("Order Accepted");
            } else if (orderStatus == Constants.ORDER_REJECTED) {
                mBtnPlaceOrder.setText("Order Decline");
            }

        }


    }

    private void performAction() {

        mBtnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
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
     * Sums quantity times unit cost, with the cost parsed from its string form; a cost that is not
     * a number throws NumberFormatException. Example: quantities 2 and 1 at costs "15.5" and "10"
     * give 41.0. The sum is also written to the total view and returned as text.
     */
    public String calculateTotalCost() {
        double totalCost = 0.0;
        ProductInfo productInfo;
        for (int i = 0; i < productInfos.size(); i++) {
            productInfo = productInfos.get(i);
            double temp = productInfo.getQuantity() * Double.parseDouble(productInfo.getItem_cost());
            totalCost = totalCost + temp;
        }
        mTvTotalCost.setText(String.valueOf(totalCost));
        return String.valueOf(totalCost);
    }

    private void placeOrder()
    {
        for (int i=0;i<productInfos.size();i++)
        {
            Log.d("ProductSize",String.valueOf(productInfos.get(i).getQuantity()));
        }



        // Requires DataHolder to hold the account details and the current apartment, since both
        // are dereferenced here and below without checks. The user key is derived from the account
        // email by Utils.getKey.
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());


        OrderDetails orderDetails = new OrderDetails();

        List<OrderItemDetails> orderItemDetailes = new ArrayList<>();
        if (productInfos != null) {
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo productInfo = productInfos.get(i);
                // Only items with a positive quantity and this merchant's key go into the order.
                // Every item built in initView carries mMerchantKey, so the quantity test decides.
                if (productInfo.getQuantity() > 0) {

                    if (productInfo.getMerchantId().equals(mMerchantKey)) {
                        OrderItemDetails orderItemDetails = new OrderItemDetails();
                        orderItemDetails.setItem_cost(productInfo.getItem_cost());
                        orderItemDetails.setItem_name(productInfo.getItem_name());
                        orderItemDetails.setItem_detail(productInfo.getItem_detail());
                        orderItemDetails.setItem_count(productInfo.getQuantity());
                        // The product id becomes the row key of each order item.
                        orderItemDetails.setRow_key(productInfo.getProduct_id());
                        orderItemDetailes.add(orderItemDetails);
                    }
                }
            }

            orderDetails.setItems(orderItemDetailes);
            // The total is recomputed from the items as text and then parsed back to a float.
            // Example: "41.0" becomes 41.0f.
            orderDetails.setOrder_total_cost(Float.parseFloat(calculateTotalCost()));
            // The created and updated times start out equal. The new order is sent with status
            // ORDER_NEW, whatever the old order's status was.
            orderDetails.setCreated_at(System.currentTimeMillis());
            orderDetails.setUpdated_at(System.currentTimeMillis());
            orderDetails.setOrder_status(Constants.ORDER_NEW);
            orderDetails.setUser_key(userid);
            orderDetails.setOrder_from(DataHolder.getInstance().getmAccountDetails().getFull_name());
            orderDetails.setMerchant_name(mMerchantName);
            orderDetails.setFull_name(DataHolder.getInstance().getmAccountDetails().getFull_name());
            orderDetails.setApartment_name(DataHolder.getInstance().getmCurrentUserApartment().getApartment_name());


            mProgressDialog = new ProgressDialogHelper(this);
            mProgressDialog.showProgressDialog("Placing order");
            // The order is filed under mMerchantKey, and the progress dialog closes in both
            // callbacks.
            BackendServer.getInstance().placeMerchantorder(mMerchantKey, orderDetails, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    mProgressDialog.cancelProgressDialog();
                    Toast.makeText(PlaceOrderFromHistory.this, "Successfully placed an order", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PlaceOrderFromHistory.this, HomeActivity.class);
                    // The flags clear the task, so back does not return to this screen after
                    // ordering.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }

                @Override
                public void onFailure(String msg) {
                    mProgressDialog.cancelProgressDialog();
                    AlertDialogHelper.showSimpleAlertDialog(PlaceOrderFromHistory.this, "Unable to place an order with Merchant. Please try again");

                }
            });
        }



    }

}
