/*
 * Lists the orders placed with the signed-in merchant. initializeViews first fills the adapter
 * with any orders already cached in DataHolder for the user's key, then fetchOrderList shows a
 * progress dialog and asks BackendServer for the orders, with this fragment as the callback.
 * onItemAdded ignores its argument and rereads the DataHolder list, so new rows appear only
 * through that shared store. Tapping a row opens OrderDetailActivity with that order.
 */
package com.jalvavio.dera.fragment.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.OrderDetailActivity;
import com.jalvavio.dera.adapters.OrderListAdapter;
import com.jalvavio.dera.interfaces.OnNavigationMenuSelected;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

public class OrderListFragment extends Fragment implements ResponseItemListener {

    private static final String TAG = OrderListFragment.class.getName();
    /**
     * Created in initializeViews, which runs before fetchOrderList, so it exists when a callback
     * arrives.
     */
    private OrderListAdapter mAdapter;
    private ListView mList;
    private ProgressDialogHelper mProgressDialog;

    public OrderListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.order_list_layout, container,
                false);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageView action = (ImageView) view.findViewById(R.id.action);

        String titleTxt = "Orders";
        action.setVisibility(View.INVISIBLE);
        title.setText(titleTxt);

        //START set menu to open navigation drawer
        final ImageView menuImage = (ImageView) view.findViewById(R.id.home_btn);
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_drawer));
        final Activity activity = getActivity();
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

        // The fetch runs each time the view is created, after the adapter already shows any cached
        // orders.
        fetchOrderList();

        return view;
    }

    private void initializeViews(View view) {
        mList = (ListView) view.findViewById(R.id.itemlistView);
        mAdapter = new OrderListAdapter(getActivity(), "1");

        final String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());

        // The adapter is given a list only when the cached one is non-null and non-empty;
        // otherwise it is left without one.
        if (DataHolder.getInstance().getOrderListFOrMerchant(userid) != null && DataHolder.getInstance().getOrderListFOrMerchant(userid).size() > 0)
            mAdapter.setItemList(DataHolder.getInstance().getOrderListFOrMerchant(userid));

        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The row's item is cast to OrderDetails and sent as the order_detail extra.
                OrderDetails product = (OrderDetails) mAdapter.getItem(position);
                intent.putExtra("order_detail", product);
                startActivity(intent);
            }
        });
    }

    private void fetchOrderList() {
        // Keeping the dialog in a field lets onItemAdded and onFailure close it.
        mProgressDialog = new ProgressDialogHelper(getActivity());
        mProgressDialog.showProgressDialog("Fetching order details");
        final String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        // The result comes back through onItemAdded or onFailure on this fragment.
        BackendServer.getInstance().fetchMerchantOrders(userid, this);
    }

    @Override
    public void onItemAdded(Object response) {

        if (mProgressDialog != null) {
            mProgressDialog.cancelProgressDialog();
        }
        // The response object is not used; the orders are reread from DataHolder under the same
        // key used in initializeViews.
        final String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        if (DataHolder.getInstance().getOrderListFOrMerchant(userid) != null && DataHolder.getInstance().getOrderListFOrMerchant(userid).size() > 0)
            mAdapter.setItemList(DataHolder.getInstance().getOrderListFOrMerchant(userid));
        // Notified even when no list was set, so an existing list is redrawn in place.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(String error) {
        // Only the dialog is closed; the cached orders, if any, stay on screen.
        Log.d(TAG, "Error fetching items");
        if (mProgressDialog != null) {
            mProgressDialog.cancelProgressDialog();
        }
    }
}
