/*
 * Size picker opened by CakeDetailsActivity with request code 1. initView parses the
 * "cake_size_cost" extra, a JSON object that maps size ids to objects holding cake_size and
 * cake_cost, into CakeQuantity rows for a RecyclerView. Tapping a row returns that row's id, price
 * and size label with RESULT_OK and finishes. The back arrow finishes without a result. The list
 * field links the two steps: the click handler indexes it by adapter position.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.RecyclerAdapterOfCakeQuantity;
import com.jalvavio.dera.model.CakeQuantity;
import com.jalvavio.dera.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CakeQuantityActivity extends AppCompatActivity {

    TextView mTvTitle;
    ImageView mIvBack;
    RecyclerView mRvCakeQuantity;
    RecyclerAdapterOfCakeQuantity recyclerAdapterOfCakeQuantity;
    /**
     * Filled once in initView; positions in it match adapter positions because the adapter is
     * built from this same list.
     */
    ArrayList<CakeQuantity> cakeQuantityArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cake_quantity);
        initView();
        performAction();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRvCakeQuantity = (RecyclerView) findViewById(R.id.rv_cake_qualtity);
        // This manager only supplies the orientation for the divider; the RecyclerView gets its
        // own separate instance.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvCakeQuantity.setLayoutManager(new LinearLayoutManager(this));
        mTvTitle.setText("Select Cake Size");

        cakeQuantityArrayList = new ArrayList<>();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRvCakeQuantity.getContext(),
                linearLayoutManager.getOrientation());
        mRvCakeQuantity.addItemDecoration(dividerItemDecoration);
        try {
            JSONObject cakeSizeCost = new JSONObject(getIntent().getStringExtra("cake_size_cost"));
            Iterator<?> keys = cakeSizeCost.keys();


            while (keys.hasNext()) {
                String key = (String) keys.next();
                Log.d("Key", key);
                // Entries whose value is not a JSON object are skipped, so the list can be shorter
                // than the key count.
                if (cakeSizeCost.get(key) instanceof JSONObject) {
                    JSONObject cake = new JSONObject(cakeSizeCost.get(key).toString());
                    Log.d("key1", cake.getString("cake_size"));
                    Log.d("key2", cake.getString("cake_cost"));
                    CakeQuantity cakeQuantity = new CakeQuantity();
                    cakeQuantity.setId(key);
                    // The size label is stored in the quantity field, and it comes back to the
                    // caller under the "quantity" extra.
                    cakeQuantity.setQuantity(cake.getString("cake_size"));
                    cakeQuantity.setPrice(cake.getString("cake_cost"));
                    cakeQuantityArrayList.add(cakeQuantity);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerAdapterOfCakeQuantity = new RecyclerAdapterOfCakeQuantity(cakeQuantityArrayList, this);
        mRvCakeQuantity.setAdapter(recyclerAdapterOfCakeQuantity);
        recyclerAdapterOfCakeQuantity.notifyDataSetChanged();
    }

    private void performAction() {

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No result is set, so the caller receives RESULT_CANCELED and keeps its current
                // size.
                onBackPressed();

            }
        });

        mRvCakeQuantity.addOnItemTouchListener(new RecyclerItemClickListener(this, mRvCakeQuantity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();

                // The extra names id, price and quantity must match what
                // CakeDetailsActivity.onActivityResult reads.
                intent.putExtra("id", cakeQuantityArrayList.get(position).getId().toString());
                // The caller parses this string with Float.parseFloat to get the new unit price.
                intent.putExtra("price", cakeQuantityArrayList.get(position).getPrice().trim().toString());
                intent.putExtra("quantity", cakeQuantityArrayList.get(position).getQuantity().toString());

                // RESULT_OK is required; the caller ignores any other result code.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
