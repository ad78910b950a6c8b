/*
 * Shows one cake, passed as a JSON string in the "cake" extra, and lets the user pick a size and
 * quantity before adding it to a cart. The cart is a Gson-serialized list of ProductInfo kept in
 * the "shop_order" preference. onCreate runs initView, which parses the JSON and fills in the
 * first size, then performAction, which wires the listeners. Choosing a size goes through
 * CakeQuantityActivity with request code 1, and onActivityResult replaces the unit price, size
 * label and selected id. saveOrder merges the current choice into the stored list by item key and
 * merchant, writes the list back and leaves the screen.
 */
package com.jalvavio.dera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavio.dera.R;
import com.jalvavio.dera.customview.CircularTextView;
import com.jalvavio.dera.model.CakeQuantity;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.PreferenceStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CakeDetailsActivity extends AppCompatActivity {


    LinearLayout mLllCakeSizecontainer;
    ImageView mIvPlus;
    ImageView mIvMinus, mIvBack;
    TextView cakeSize;
    TextView cakePrice;
    TextView cakeName;
    TextView cakeQuantity;

    ArrayList<CakeQuantity> cakeQuantityArrayList = new ArrayList<>();


    /**
     * Key of the chosen entry in cake_size_costs; saveOrder uses it as both item key and product
     * id.
     */
    String mSelectedCakeId;
    String mCakeName;
    /**
     * Unit price of the chosen size; the displayed price is always recomputed as this value times
     * the quantity text.
     */
    float mCakePrice;
    JSONObject cakeDetails = null;
    Context context;

    CircularTextView mTvQuantity;
    Button mBtnAddToCart;
    EditText mEtSpecialNote;
    /**
     * The plus and minus buttons act only when this is 1; it defaults to 0 when the extra is
     * absent.
     */
    int mShopOpnStatus;
    /**
     * From the "merchantId" extra; saveOrder matches and tags cart entries with it.
     */
    String mMerchantKey;
    Gson gson;
    String mGroupName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cake_details);
        // Must run before performAction, because the listeners are attached to views found here.
        initView();
        performACtion();
    }

    private void initView() {
        mLllCakeSizecontainer = (LinearLayout) findViewById(R.id.cake_size_container);
        cakePrice = (TextView) findViewById(R.id.price);
        cakeSize = (TextView) findViewById(R.id.cake_size);
        cakeName = (TextView) findViewById(R.id.tv_cake_name);
        mIvPlus = (ImageView) findViewById(R.id.add);
        cakeQuantity = (TextView) findViewById(R.id.quantity);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvMinus = (ImageView) findViewById(R.id.minus);
        mBtnAddToCart = (Button) findViewById(R.id.btn_add_to_cart);
        mEtSpecialNote = (EditText) findViewById(R.id.et_special_note);
        context = this;
        mMerchantKey = getIntent().getStringExtra("merchantId");
        mShopOpnStatus = getIntent().getIntExtra("shopOpenStatus", 0);

        gson = new Gson();

        Log.d("Cake",getIntent().getStringExtra("cake"));

        try {
            // A JSONException anywhere in this block, for example a missing item_name or
            // group_name, skips every remaining line, including the quantity view setup.
            cakeDetails = new JSONObject(getIntent().getStringExtra("cake"));


            TextView title = (TextView) findViewById(R.id.title);
            title.setText(cakeDetails.getString("item_name"));
            cakeName.setText(cakeDetails.getString("item_name"));
            mCakeName = cakeDetails.getString("item_name");
            mGroupName = cakeDetails.getString("group_name");

            // Same view id as cakeQuantity; this reference is cast to the custom circular view,
            // and quantity is read back from its text.
            mTvQuantity = (CircularTextView) findViewById(R.id.quantity);
            mTvQuantity.setStrokeWidth(1);
            mTvQuantity.setStrokeColor("#" + "000000");
            mTvQuantity.setSolidColor("#" + "ffffff");


            try {

                // The first listed size is shown as the default selection
                JSONObject cakeSizeCost = cakeDetails.optJSONObject("cake_size_costs");
                Iterator<?> keys = cakeSizeCost.keys();

                if (keys.hasNext()) {
                    String key = (String) keys.next();
                    mSelectedCakeId = key;
                    Log.d("Key", key);
                    // If the first value is not an object, the id is still taken but price and
                    // labels keep their defaults.
                    if (cakeSizeCost.get(key) instanceof JSONObject) {
                        JSONObject cake = new JSONObject(cakeSizeCost.get(key).toString());
                        // cake_cost arrives as a string, so "450" becomes a unit price of 450.0.
                        mCakePrice = Float.parseFloat(cake.getString("cake_cost"));
                        cakeSize.setText(cake.getString("cake_size"));
                        cakePrice.setText(getResources().getString(R.string.rs) + cake.getString("cake_cost"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void performACtion() {

        mLllCakeSizecontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CakeDetailsActivity.this, CakeQuantityActivity.class);


                try {
                    // The whole size map goes to the picker as a string; if it can't be read, the
                    // picker starts without the extra.
                    intent.putExtra("cake_size_cost", cakeDetails.getJSONObject("cake_size_costs").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Request code 1 is the value onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });

        mIvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mShopOpnStatus == 1) {

                    int quantity = Integer.parseInt(mTvQuantity.getText().toString().trim());

                    // Quantity never drops below 1: with 3 at a unit price of 450 it shows 2 and
                    // 900.0, but at 1 nothing changes.
                    if (quantity > 1) {
                        mTvQuantity.setText(String.valueOf((quantity - 1)));
                        String price = cakePrice.getText().toString().trim().replace(getResources().getString(R.string.rs), "");
                        cakePrice.setText(getResources().getString(R.string.rs) + String.valueOf((mCakePrice * (quantity - 1))));
                    }
                }

            }
        });

        mIvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mShopOpnStatus == 1) {
                    int quantity = Integer.parseInt(mTvQuantity.getText().toString().trim());
                    mTvQuantity.setText(String.valueOf((quantity + 1)));
                    String price = cakePrice.getText().toString().trim().replace(getResources().getString(R.string.rs), "");
                    // Price comes from mCakePrice, not from the displayed text: 2 at 450 becomes 3
                    // and 1350.0; there is no upper limit.
                    cakePrice.setText(getResources().getString(R.string.rs) + String.valueOf((mCakePrice * (quantity + 1))));
                }

            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Adding to cart does not check mShopOpnStatus, unlike the quantity buttons.
        mBtnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveOrder();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the picker returns RESULT_CANCELED, which leaves size, price and id
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            mCakePrice = Float.parseFloat(data.getStringExtra("price"));
            // Keeps the current quantity: a new unit price of 600 with quantity 2 shows 1200.0.
            cakePrice.setText(getResources().getString(R.string.rs) + String.valueOf(mCakePrice * Integer.parseInt(mTvQuantity.getText().toString().trim())));
            // The "quantity" extra carries the size label, not a count.
            cakeSize.setText(data.getStringExtra("quantity"));

            mSelectedCakeId = data.getStringExtra("id");
        }
    }

    private void saveOrder() {

        // Throws NumberFormatException if the quantity text is not an integer.
        int quantity = Integer.parseInt(mTvQuantity.getText().toString().trim());

        boolean isItemAlreadyExistInOrderList = false;
        ArrayList<ProductInfo> orderList = new ArrayList<>();

        String savedOrder = "";

        savedOrder = PreferenceStorage.getStringPref(context, "shop_order");


        if (savedOrder != "") {
            orderList = gson.fromJson(savedOrder, new TypeToken<List<ProductInfo>>() {
            }.getType());

            // An entry matches only when both item key and merchant id are equal, so the same key
            // from another merchant stays a separate entry.
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).getItem_key().equals(mSelectedCakeId)) {
                    if (orderList.get(i).getMerchantId().equals(mMerchantKey)) {
                        if (quantity == 0) {
                            orderList.remove(i);
                        } else {
                            // Only the quantity of a matching entry is updated; its special note
                            // and cost stay as first saved.
                            orderList.get(i).setQuantity(quantity);
                            isItemAlreadyExistInOrderList = true;
                        }
                    }
                }
            }

            // A new entry is created only when no existing one matched.
            if (quantity != 0) {
                if (!isItemAlreadyExistInOrderList) {
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setItem_key(mSelectedCakeId);
                    productInfo.setQuantity(Integer.parseInt(mTvQuantity.getText().toString().trim()));
                    productInfo.setItem_detail(mEtSpecialNote.getText().toString().trim());
                    productInfo.setMerchantId(mMerchantKey);
                    productInfo.setItem_cost(String.valueOf(mCakePrice));
                    productInfo.setItem_name(cakeName.getText().toString().trim());
                    productInfo.setGroup_name(mGroupName);
                    productInfo.setProduct_id(mSelectedCakeId);                    
                    orderList.add(productInfo);
                }
            }
        } else {
            if (quantity != 0) {
                orderList = new ArrayList<>();
                ProductInfo productInfo = new ProductInfo();
                productInfo.setItem_key(mSelectedCakeId);
                productInfo.setQuantity(Integer.parseInt(mTvQuantity.getText().toString().trim()));
                productInfo.setItem_detail(mEtSpecialNote.getText().toString().trim());
                productInfo.setMerchantId(mMerchantKey);
                productInfo.setItem_cost(String.valueOf(mCakePrice));
                productInfo.setItem_name(cakeName.getText().toString().trim());
                productInfo.setGroup_name(mGroupName);
                productInfo.setProduct_id(mSelectedCakeId);
                orderList.add(productInfo);
            }

        }

        // The whole list is rewritten, including entries of other merchants.
        String modifiedOrderList = gson.toJson(orderList);

        PreferenceStorage.saveStringPref(context, "shop_order", modifiedOrderList);

        // Returns to the previous screen once the cart is saved.
        onBackPressed();

    }


}
