/*
 * Shows one product group of a merchant's menu on the order screen, listing only the items marked
 * available. The page position picks the group name from the hosting PlaceOrderActivity, which
 * also supplies the products, merchant name and key, and shop open status, so the fragment only
 * works inside that activity. The position is kept in the arguments and read back in onCreate
 * before the view is built. onResume asks the adapter to redraw its rows.
 */
package com.jalvavio.dera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.PlaceOrderActivity;
import com.jalvavio.dera.adapters.PlaceOrderAdapter;
import com.jalvavio.dera.model.ProductInfo;

import java.util.ArrayList;

public class PlaceOrderPageFragment extends Fragment {
    private ListView mList;
    private PlaceOrderAdapter mAdapter;
    private int mPosition;
    ArrayList<ProductInfo> productInfoArrayList = new ArrayList<>();


    public PlaceOrderPageFragment(int position){

        this.mPosition = position;
        // Kept as an argument too, so a fragment the system recreates shows its own group.
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; the position then comes from the arguments in
     * onCreate.
     */
    public PlaceOrderPageFragment(){

    }
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Both constructors lead here: the position constructor also stored the value as an
        // argument.
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_order_page, container, false);

        mList = (ListView) view.findViewById(R.id.itemlistView);

        // mPosition must be a valid index into the activity's group name list.
        String group_name =((PlaceOrderActivity)getActivity()).mGroupNameList.get(mPosition);

        int shopopen = ((PlaceOrderActivity)getActivity()).mShopOpenStatus;
        Log.d("ShopOpenStatus",String.valueOf(shopopen));
          // Cleared first so a recreated view does not append a second copy of the group's items.
          productInfoArrayList.clear();
        ArrayList<ProductInfo> productInfo = ((PlaceOrderActivity)getActivity()).mProductInfoArrayList;
        for (int i = 0; i < productInfo.size(); i++) {
            if (productInfo.get(i).getGroup_name().equals(group_name)) {
                // Items not marked available are left out of the page entirely.
                if (productInfo.get(i).isItem_available()) {
                    productInfoArrayList.add(productInfo.get(i));

                }
            }
        }
        // The shop open status read above is handed to the adapter along with the merchant name
        // and key.
        mAdapter = new PlaceOrderAdapter(getContext(),productInfoArrayList,((PlaceOrderActivity)getActivity()).mMerchantName,((PlaceOrderActivity)getActivity()).mMerchantkey,shopopen);
        mList.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView has already run by now, so mAdapter is set; this redraws rows from the same
        // filtered list without filtering it again.
        mAdapter.notifyDataSetChanged();

    }
}
