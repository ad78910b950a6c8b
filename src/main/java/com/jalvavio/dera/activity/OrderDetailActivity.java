/*
 * Shows one order passed in the launching intent under "order_detail": its item rows, total and
 * special instructions, plus the customer's name, address and phone, which fetchSelectedUser loads
 * from BackendServer after the views exist. onCreate must read the order before initializeViews,
 * because the list adapter and the accept, decline and complete handlers all read mOrderDetails.
 * Accept and decline are shown only while the order is new; each sets the status and closes the
 * screen. Complete sends the ready message to the customer's devices, marks the order delivered
 * and restarts HomeActivity in a fresh task. The call button dials the number held by
 * mSelectedUser, so it does nothing until the profile has loaded.
 */
package com.jalvavio.dera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.OrderItemDetails;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.PermissionRequest;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.SendNotification;
import com.jalvavio.dera.utils.Utils;

public class OrderDetailActivity extends AppCompatActivity
{
	private static final String TAG = OrderDetailActivity.class.getName();
	/**
	 * Read once from the intent in onCreate; the adapter and the accept, decline and complete
	 * handlers read it without a null check, so it must be set before initializeViews runs.
	 */
	private OrderDetails mOrderDetails;
	private ListView mList;
	private ProgressDialogHelper mProgressDialog;
	/**
	 * Filled by the fetchSelectedUser callback and null until then, which is why the call button
	 * ignores clicks made before the profile arrives.
	 */
	private UserAccount mSelectedUser;

	private TextView mCustomername;
	private TextView mAddr;
	private TextView mTotalCost;
	private TextView mTvCustomerPhoneNo;
	private TextView mTvSpecialInsHeading;

	Button mBtnOrderComplete;
	/**
	 * Chosen when complete is clicked and read later, inside the asynchronous push_track callback,
	 * so it must be set before the query starts.
	 */
	String msg = "";

	/**
	 * Lists the order's items, one row per OrderItemDetails, using the row position as its id.
	 */
	private BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mOrderDetails.getItems().size();
		}

		@Override
		public Object getItem(int position)
		{
			return mOrderDetails.getItems().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row view is inflated only when ListView has none to reuse; otherwise the recycled
			// view is filled again.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.order_summary_row, parent, false);
			}

			TextView item = (TextView) convertView.findViewById(R.id.item_name);
			TextView totalcost = (TextView) convertView.findViewById(R.id.total_cost);
			TextView quantity = (TextView) convertView.findViewById(R.id.quantity);
			OrderItemDetails itemval = (OrderItemDetails) getItem(position);
			if (DataValidator.isValid(itemval.getItem_name()))
			{
				item.setText(itemval.getItem_name());
			}
			// Count and unit cost are shown as stored: for example, 2 and "45.5" give "2 * 45.5".
			// The line total multiplies them, so 2 * 45.5 = 91.0, and is shown through string
			// concatenation.
			quantity.setText(itemval.getItem_count() + " * " + itemval.getItem_cost());
			float totalcostval = itemval.getItem_count() * Float.parseFloat(itemval.getItem_cost());
			totalcost.setText("" + totalcostval);

			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
		setContentView(R.layout.order_detail_layout);
		//set up action bar
		ImageView back = (ImageView) findViewById(R.id.home_btn);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mBtnOrderComplete = (Button) findViewById(R.id.order_completed);
		((TextView) findViewById(R.id.actionbar_title)).setText("Order Detail");
		// This must come before initializeViews, which reads the order's instructions, total and
		// status and attaches the adapter that reads its items.
		mOrderDetails = (OrderDetails) getIntent().getSerializableExtra("order_detail");
		initializeViews();
		// It is started last so the views that the profile callback writes to are already bound.
		fetchSelectedUser();
	}

	private void initializeViews()
	{
		mList = (ListView) findViewById(R.id.itemsList);
		mList.setAdapter(mAdapter);
		mCustomername = (TextView) findViewById(R.id.customer_name);
		mAddr = (TextView) findViewById(R.id.customer_addr);
		mTvCustomerPhoneNo = (TextView) findViewById(R.id.customer_phon3);
		TextView mTvSpecialInstruction = (TextView) findViewById(R.id.tv_spcl_ins);
		mTvSpecialInsHeading = (TextView) findViewById(R.id.tv_spcl_ins_heading);
		// Instructions that are only whitespace count as empty, and both the text and its heading
		// are hidden.
		if (mOrderDetails.getSpecial_instructions().trim().length() == 0)
		{
			mTvSpecialInstruction.setVisibility(View.GONE);
			mTvSpecialInsHeading.setVisibility(View.GONE);
		}
		else
		{
			mTvSpecialInstruction.setText(mOrderDetails.getSpecial_instructions());
			mTvSpecialInsHeading.setVisibility(View.VISIBLE);
		}
		mTotalCost = (TextView) findViewById(R.id.total_cost);
		mTotalCost.setText(mOrderDetails.getOrder_total_cost() + "");

		Button callBtn = (Button) findViewById(R.id.call_btn);
		callBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The number comes from the fetched profile. A click before the profile loads, or
				// one with no number, does nothing.
				if (mSelectedUser != null)
				{
					String phoneNumber = mSelectedUser.getMobile_no();
					if (phoneNumber != null && !phoneNumber.isEmpty())
					{
						//check for permission
						if (PermissionRequest.verifyCallPermission(OrderDetailActivity.this))
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
							// The permission is checked again just before ACTION_CALL, which needs
							// CALL_PHONE to be granted at run time.
							if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
							{
								startActivity(callIntent);
							}
						}
					}
				}
			}
		});

		Button accept = (Button) findViewById(R.id.accept_btn);
		Button reject = (Button) findViewById(R.id.decline_btn);
		// Only new orders can be accepted or declined. Any other status hides both buttons.
		if (mOrderDetails.getOrder_status() == Constants.ORDER_NEW)
		{
			accept.setVisibility(View.VISIBLE);
			reject.setVisibility(View.VISIBLE);
		}
		else
		{
			accept.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
		}
		accept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The merchant id comes from the signed-in account's email through Utils.getKey;
				// the decline and complete handlers derive it the same way.
				String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
				// No listener is passed, so the screen closes without waiting for the update to
				// finish.
				BackendServer.getInstance().updateOrderStatus(userid, mOrderDetails.getId(), Constants.ORDER_ACCEPETD, null);
				finish();
			}
		});
		reject.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
				BackendServer.getInstance().updateOrderStatus(userid, mOrderDetails.getId(), Constants.ORDER_REJECTED, null);
				finish();
			}
		});

		mBtnOrderComplete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A stored flag of 1 means the shop delivers, and any other value gives the
				// pick-up message.
				int shopApiStatus = PreferenceStorage.getIntPref(OrderDetailActivity.this, "merchant_shop_home_delivaryAvalible");
				if (shopApiStatus == 1)
				{
					// home delivery available
					msg = "Your food is ready and on the way to your home :)";
				}
				else
				{
					// pick up only
					msg = "Your food is ready for pick up";

				}

				Query getUserList;
				getUserList = FirebaseDatabase.getInstance().getReference().child("push_track");
				// Every device token kept under "push_track" for the order's customer is sent msg,
				// once. After the loop the order is set to status 3, and the task is cleared back to
				// HomeActivity.
				getUserList.addListenerForSingleValueEvent(new ValueEventListener()
				{
					@Override
					public void onDataChange(DataSnapshot dataSnapshot)
					{
						//code to get value from another child node
						for (DataSnapshot sc : dataSnapshot.getChildren())
						{
							// Only the child whose key equals the order's user key is walked, and
							// each of its values is handed to SendNotification as the target.
							if (sc.getKey().equals(mOrderDetails.getUser_key()))
							for (DataSnapshot table_user : sc.getChildren())
							{
								Log.d("value ", String.valueOf(table_user.getValue().toString()));

								SendNotification.sendNotification(table_user.getValue().toString(), msg);

							}

						}

						// This runs after the loop even when no token matched, so the order is
						// marked delivered either way.
						String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
						BackendServer.getInstance().updateOrderStatus(userid, mOrderDetails.getId(), Constants.ORDER_DELIVERED, null);

						Intent intent = new Intent(OrderDetailActivity.this, HomeActivity.class);
						// Clearing the task removes this screen and those under it, so going back
						// cannot return to the completed order.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}

					@Override
					public void onCancelled(DatabaseError databaseError)
					{
						// A cancelled read sends nothing and leaves the order status unchanged.
						AlertDialogHelper.showSimpleAlertDialog(OrderDetailActivity.this, "Unable to complete the order");
					}
				});

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For request code 3 with RESULT_OK, the call is placed again using the same number and
		// permission checks as the call button.
		if (requestCode == 3)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				String phoneNumber = mSelectedUser.getMobile_no();
				if (phoneNumber != null && !phoneNumber.isEmpty())
				{
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
					{
						startActivity(callIntent);
					}
				}
			}
		}
	}

	/**
	 * Loads the customer's profile by the order's user key and shows a progress dialog that either
	 * callback dismisses. Nothing is loaded when no order was passed.
	 */
	private void fetchSelectedUser()
	{
		if (mOrderDetails != null)
		{
			mProgressDialog = new ProgressDialogHelper(this);
			mProgressDialog.showProgressDialog("Fetching profile");
			BackendServer.getInstance().fetchProfile(this, mOrderDetails.getUser_key(), new ResponseListener()
			{
				@Override
				public void onSuccess(int resultcode, Object response)
				{
					// mSelectedUser is replaced only when the response is a UserAccount; the lines
					// below read it either way.
					if (response instanceof UserAccount)
					{
						mSelectedUser = (UserAccount) response;
					}
					if (DataValidator.isValid(mSelectedUser.getFull_name()))
					{
						mCustomername.setText(mSelectedUser.getFull_name());
					}
					// Joins the valid parts with ", ", checking whether address is still empty to
					// avoid a leading separator. For example, apartment "Palm Court", flat "12"
					// and no tower give "Palm Court, 12".
					String address = "";
					if (DataValidator.isValid(mSelectedUser.getApartment_name()))
					{
						address += mSelectedUser.getApartment_name();
					}
					if (DataValidator.isValid(mSelectedUser.getFlat_number()))
					{
						address += address.isEmpty() ? "" : ", ";
						address += mSelectedUser.getFlat_number();
					}
					if (DataValidator.isValid(mSelectedUser.getTower_block_number()))
					{
						address += address.isEmpty() ? "" : ", ";
						address += mSelectedUser.getTower_block_number();
					}
					if (DataValidator.isValid(address))
					{
						mAddr.setText(address);
					}
					// The phone number is shown as fetched, without the validity check applied to
					// the name and address.
					mTvCustomerPhoneNo.setText(mSelectedUser.getMobile_no());
					if (mProgressDialog != null)
					{
						mProgressDialog.cancelProgressDialog();
					}
				}

				@Override
				public void onFailure(String msg)
				{
					if (mProgressDialog != null)
					{
						mProgressDialog.cancelProgressDialog();
					}
				}
			});
		}
	}
}
