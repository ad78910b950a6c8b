/*
 * Shows the products of one food group for a merchant and opens AddShopItemActivity for a tapped
 * product. The full product list, group name, food-group names and merchant key come in through
 * the constructor and are also stored as fragment arguments. onCreateView restores them from the
 * arguments when the fields are empty, filters the products down to the chosen group and hands the
 * result to MerchantFoodGroupAdapter. A tap sends the chosen product and the food-group names to
 * the item screen.
 */
package com.jalvavio.dera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.AddShopItemActivity;
import com.jalvavio.dera.adapters.MerchantFoodGroupAdapter;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ProductInfo;

import java.util.ArrayList;

public class MerchantFoodGroupFragment extends Fragment {
    private ListView mList;
    private MerchantFoodGroupAdapter mAdapter;
    private int mPosition;
    ArrayList<ProductInfo> productInfoArrayList = new ArrayList<>();
    ArrayList<String> groupNameList = new ArrayList<>();
    String group_name = "";
    int mUsertype;
    ArrayList<ProductInfo> productInfos = null;

    /**
     * Used when the system recreates the fragment; its fields are then filled from the arguments
     * in onCreateView.
     */
    public MerchantFoodGroupFragment() {

    }

    /**
     * Account details must already be in DataHolder. productInfos is required by onCreateView; a
     * fragment the system recreates with the empty constructor reads it back from its arguments.
     */
    public MerchantFoodGroupFragment(int position, String group_name, ArrayList<ProductInfo> productInfos, ArrayList<String> foodGroupDetailList, String merchantKey){
        this.mPosition = position;
        mUsertype     = (DataHolder.getInstance().getmAccountDetails().getUser_type());
        this.group_name = group_name;
        this.productInfos = productInfos;
        this.foodGroupNameList = foodGroupDetailList;
        this.merchantKey = merchantKey;
        // The bundle keys must match the ones read back in onCreateView.
        Bundle args = new Bundle();
        args.putString("group_name", group_name);
        // The product list goes in as a Serializable, so its ProductInfo entries must be
        // serializable when the arguments are saved.
        args.putSerializable("products", productInfos);
        args.putStringArrayList("food_group", foodGroupDetailList);
        args.putString("merchant_key", merchantKey);
        setArguments(args);
    }

    ArrayList<String> foodGroupNameList = null;

    String merchantKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_order_page, container, false);
        mList = (ListView) view.findViewById(R.id.itemlistView);
        // Restores only when productInfos is missing, which is the recreated-instance case; the
        // normal constructor path keeps its fields.
        if (productInfos == null && getArguments() != null) {
            group_name = getArguments().getString("group_name");
            productInfos = (ArrayList<ProductInfo>) getArguments().getSerializable("products");
            foodGroupNameList = getArguments().getStringArrayList("food_group");
            merchantKey = getArguments().getString("merchant_key");
        }

        // Rebuilt on each view creation, so a view recreated from the back stack does not collect
        // duplicate rows.
        productInfoArrayList = new ArrayList<>();
        for(int i =0; i<productInfos.size(); i++){
            // An exact, case-sensitive match: with group "Drinks", only products whose group name
            // is exactly "Drinks" are kept.
            if(productInfos.get(i).getGroup_name().equals(group_name)){
                productInfoArrayList.add(productInfos.get(i));
            }
        }
        mAdapter = new MerchantFoodGroupAdapter(getContext(),productInfoArrayList,merchantKey);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override public void onItemClick(
                    AdapterView<?> adapterView, View view, int index, long l) {
                Intent intent = new Intent(getActivity(), AddShopItemActivity.class);
                // The adapter was built over productInfoArrayList, so the tapped index picks the
                // matching filtered product.
                ProductInfo product = (ProductInfo)mAdapter.getItem(index);
                intent.putExtra("product_detail", product);
                intent.putExtra("shopper",false);
                // The same food-group names passed into this fragment are forwarded to the item
                // screen.
                intent.putStringArrayListExtra("food_group",foodGroupNameList);
                startActivity(intent);

            }
        });

        return view;
    }

}
