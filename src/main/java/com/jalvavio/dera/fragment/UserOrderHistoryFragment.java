/*
 * Builds a fixed order-history screen: it inflates a list layout, titles it "Order History", hides
 * the right-hand action icon and shows the drawer button only when the host activity implements
 * OnNavigationMenuSelected. The list is filled once, in the same call, from the order list
 * DataHolder already holds for a key derived from the signed-in account's email. Nothing is
 * fetched or refreshed here, so the rows reflect whatever DataHolder held when the view was
 * created.
 */
package com.jalvavio.dera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.OrderListAdapter;
import com.jalvavio.dera.interfaces.OnNavigationMenuSelected;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

public class UserOrderHistoryFragment extends Fragment {

    private static final String TAG = UserOrderHistoryFragment.class.getName();
    private ListView mList;
    private OrderListAdapter mAdapter;
    private ProgressDialogHelper mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_layout, container, false);


        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageView action = (ImageView) view.findViewById(R.id.action);
        String titleTxt = "Order History";
        action.setVisibility(View.INVISIBLE);
        title.setText(titleTxt);
        ImageView menuImage = (ImageView) view.findViewById(R.id.home_btn);
        menuImage.setVisibility(View.VISIBLE);
        // The drawer icon is set visible first, but the instanceof check below overrides that, so
        // its final visibility depends only on the host activity.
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
                // The listener is the activity captured when the view was built, and the button is
                // only made visible for hosts that implement the interface.
                OnNavigationMenuSelected listener = ((OnNavigationMenuSelected) activity);
                if (listener != null) {
                    listener.onNavigationMenuSelected();
                }
            }
        });
        initializeViews(view);


        return view;
    }

    private void initializeViews(View view) {


        mList = (ListView) view.findViewById(R.id.itemlistView);
            mAdapter = new OrderListAdapter(getActivity(), "2");
            // DataHolder must already hold account details here, because the key comes straight
            // from their email through Utils.getKey.
            String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            // When the stored list is null or empty the adapter is left with its own initial list
            // rather than being given an empty one.
            if (DataHolder.getInstance().getOrderListFOrMerchant(userid) != null && DataHolder.getInstance().getOrderListFOrMerchant(userid).size() > 0) {
                mAdapter.setItemList(DataHolder.getInstance().getOrderListFOrMerchant(userid));
            }
        mList.setAdapter(mAdapter);


        // Row taps are accepted but have no effect.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {

            }
        });
        TextView mNoitems = (TextView) view.findViewById(R.id.textView);
        // The empty-list text is hidden whether or not any orders were found.
        mNoitems.setVisibility(View.GONE);

    }


}
