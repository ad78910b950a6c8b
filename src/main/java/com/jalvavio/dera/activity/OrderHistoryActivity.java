/*
 * Lists the signed-in user's past orders with one merchant, given by the intent's "merchant_id"
 * and "merchant_name" extras. fetchOrderHistory reads the user's history node, whose children map
 * an order id to a merchant key. For each match it calls getOrderDetails, which loads that one
 * order from the merchant's order list. Each loaded order is appended to mOrderHistoryModel and
 * the adapter refreshed, so rows appear as reads complete. onCreate runs initView before the fetch
 * because the callbacks use the adapter and views it binds.
 */
package com.jalvavio.dera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.RecyclerAdapterForOrderHistory;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderHistoryModel;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;

public class OrderHistoryActivity extends AppCompatActivity
{

	RecyclerAdapterForOrderHistory recyclerAdapterForOrderHistory;
	RecyclerView recyclerView;
	String mMerchantKey;
	TextView mTvTitle, mTvNoHistory;
	ImageView mIvBack;
	/**
	 * Both recyclerView and mRvOrderhistory are bound to rv_order_history; the adapter and
	 * visibility changes go through recyclerView.
	 */
	RecyclerView mRvOrderhistory;
	LinearLayout mProgressbarContainer;
	/**
	 * Holds the order ids whose history value equals mMerchantKey; the list is handed to the
	 * adapter along with the loaded orders.
	 */
	ArrayList<String> mOrderListKey = new ArrayList<String>();


	ArrayList<OrderHistoryModel> mOrderHistoryModel = new ArrayList<OrderHistoryModel>();
	/**
	 * Set when any history entry matches the merchant. It stays false to trigger the not-found
	 * text.
	 */
	boolean isOrderFound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history);

		initView();
		performAction();
		fetchOrderHistory();
	}

	private void initView()
	{
		mTvTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mRvOrderhistory = (RecyclerView) findViewById(R.id.rv_order_history);
		mTvTitle.setText(getIntent().getStringExtra("merchant_name"));
		mMerchantKey = getIntent().getStringExtra("merchant_id");

		mTvNoHistory = (TextView) findViewById(R.id.tv_not_found);
		recyclerView = (RecyclerView)findViewById(R.id.rv_order_history);

		mProgressbarContainer = (LinearLayout) findViewById(R.id.progressbar_container);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
		// Both lists are created with the activity and later only appended to, with
		// notifyDataSetChanged called after each order is added.
		recyclerAdapterForOrderHistory = new RecyclerAdapterForOrderHistory(this,mOrderListKey,mOrderHistoryModel,mMerchantKey);
		recyclerView.setAdapter(recyclerAdapterForOrderHistory);
	}

	private void performAction()
	{
		mIvBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	private void fetchOrderHistory()
	{
		// The history node is keyed by an id derived from the account email through Utils.getKey.
		String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
		Log.d("UerId",userid);
		DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("USER_ORDERS_HISTORY");
		myRef.child(userid).addListenerForSingleValueEvent(new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot dataSnapshot)
			{
				for(DataSnapshot post : dataSnapshot.getChildren())
				{

					String key = post.getKey();
					// Each child's value is read as the key of the merchant the order was placed
					// with.
					String value = (String) post.getValue();
					Log.d("Key",key);
					Log.d("Key",value);
					if (value.equals(mMerchantKey))
					{
						// Only this merchant's order ids, so they line up with the loaded orders.
						mOrderListKey.add(key);
						getOrderDetails(key);
						isOrderFound = true;
					}

				}
				// When nothing matched, no detail query runs, so the empty state must be shown
				// here.
				if (!isOrderFound)
				{
					mProgressbarContainer.setVisibility(View.GONE);
					mTvNoHistory.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError)
			{
				mProgressbarContainer.setVisibility(View.GONE);
				mTvNoHistory.setVisibility(View.VISIBLE);
			}
		});
	}

	private void getOrderDetails(String orderId)
	{
		Log.d("merchant",mMerchantKey);
		DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("MERCHANT_ORDERS_LIST");
		// orderByKey().equalTo(orderId) yields at most the one child with that key under the
		// merchant.
		myRef.child(mMerchantKey).orderByKey().equalTo(orderId).addListenerForSingleValueEvent(new ValueEventListener()
		{
			@Override
			public void onDataChange(DataSnapshot dataSnapshot)
			{

				// An order id with no entry under this merchant hides the list and shows the
				// not-found notice, unless other orders are already shown.
				if (dataSnapshot.getChildrenCount() == 0 && mOrderHistoryModel.isEmpty())
				{
					mProgressbarContainer.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					mTvNoHistory.setVisibility(View.VISIBLE);
				}
				else
				{
					// Views are switched inside the loop, so the first loaded order already hides
					// the progress container and reveals the list.
					for(DataSnapshot post : dataSnapshot.getChildren())
					{
						OrderHistoryModel orderHistoryModel = post.getValue(OrderHistoryModel.class);
						mOrderHistoryModel.add(orderHistoryModel);
						recyclerAdapterForOrderHistory.notifyDataSetChanged();
						mProgressbarContainer.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						mTvNoHistory.setVisibility(View.GONE);
					}

				}
			}

			// A cancelled detail read changes nothing on screen.
			@Override
			public void onCancelled(DatabaseError databaseError)
			{

			}
		});
	}
}
