/*
 * Lists a merchant's own products, each row showing a Firebase Storage photo, a name, a detail
 * line and a cost. Rows are added one at a time or replaced as a whole list. Neither addItem nor
 * setItemList calls notifyDataSetChanged, so the owner must call it after changing the data for
 * the list view to redraw.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalvavio.dera.R;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyShopAdapter extends BaseAdapter {

    private static final String TAG = MyShopAdapter.class.getName();
    private Context mContext;
    /**
     * Starts empty, so getCount returns zero until items are added.
     */
    private List<ProductInfo> mList = new ArrayList<>();
    StorageReference storageReference;
    String merchantKey;

    public void addItem(ProductInfo info)
    {
        mList.add(info);
    }

    public void setItemList(List<ProductInfo> list)
    {
        // Replaces the list by reference. Passing null makes the next getCount throw.
        mList = list;
    }

    /**
     * The context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    public MyShopAdapter(Context context, String merchantKey)
    {
        mContext = context;
        storageReference = FirebaseStorage.getInstance().getReference();
        this.merchantKey = merchantKey;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.merchant_shop_item, parent, false);
        }
        ImageView itemimage = (ImageView) convertView.findViewById(R.id.dish_img);
        mList.get(position).getImage_path();
        // Example: item key "abc" under merchant "m1" gives the path shops/m1/items/abc.png.
        StorageReference riversRef = storageReference.child("shops/"+merchantKey+"/items/"+mList.get(position).getItem_key()+".png");

            // Placeholder and error image are both dish_samp, so a missing file looks the same as
            // one still loading.
            Glide.with(mContext)
                    .using(new FirebaseImageLoader())
                    .load(riversRef)
                    .placeholder(R.drawable.dish_samp)
                    .error(R.drawable.dish_samp)
                    .into(itemimage);
        TextView itemname = (TextView) convertView.findViewById(R.id.dish_item);
        TextView itemdetail = (TextView) convertView.findViewById(R.id.dish_subitem);
        TextView cost = (TextView)convertView.findViewById(R.id.item_cost);
        // An empty string clears text left from a recycled row when the value fails validation.
        itemname.setText(DataValidator.isValid(mList.get(position).getItem_name()) ? mList.get(position).getItem_name() : "");
        itemdetail.setText(DataValidator.isValid(mList.get(position).getItem_detail()) ? mList.get(position).getItem_detail() : "");
        cost.setText(DataValidator.isValid(mList.get(position).getItem_cost()) ? mList.get(position).getItem_cost() : "");

        return convertView;
    }
}
