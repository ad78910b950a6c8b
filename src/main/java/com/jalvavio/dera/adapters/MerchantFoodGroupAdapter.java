/*
 * Shows a merchant's products as rows with a photo loaded from Firebase Storage, a name, a detail
 * line and a cost. Tapping the photo opens a full-screen image view. Each photo path is built as
 * shops/<merchantId>/items/<item_key>.png, both for Glide loading and for the path passed to
 * FullImageActivity, so the two must change together.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jalvavio.dera.activity.FullImageActivity;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.FirebaseImageLoader;

import java.util.List;

public class MerchantFoodGroupAdapter extends BaseAdapter {

    private static final String TAG = MerchantFoodGroupAdapter.class.getName();
    private Context mContext;
    private List<ProductInfo> mList;
    /**
     * Root reference of the default Firebase Storage bucket. Child paths are built from it for
     * each row.
     */
    StorageReference storageReference;
    String merchantId;

    /**
     * Needs an Activity context, because getView casts it. The list reference is kept as given, so
     * changes to it show only after notifyDataSetChanged is called on this adapter.
     */
    public MerchantFoodGroupAdapter(Context context,List<ProductInfo> list, String merchantId)
    {
        mContext = context;
        mList = list;
        storageReference = FirebaseStorage.getInstance().getReference();
        this.merchantId = merchantId;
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
        // Example: merchantId "m1" and item key "k9" give the path "shops/m1/items/k9.png".
        StorageReference riversRef = storageReference.child("shops/"+merchantId+"/items/"+mList.get(position).getItem_key()+".png");

            // Glide loads through FirebaseImageLoader so it can take a StorageReference. The
            // dish_samp drawable shows while the image loads and when the load fails.
            Glide.with(mContext)
                    .using(new FirebaseImageLoader())
                    .load(riversRef)
                    .placeholder(R.drawable.dish_samp)
                    .error(R.drawable.dish_samp)
                    .into(itemimage);
        // A new listener replaces the old one on every bind, so a recycled view opens the image of
        // the row it now shows.
        itemimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FullImageActivity.class);
                // FullImageActivity receives the storage path string as the "image_path" extra.
                intent.putExtra("image_path","shops/"+merchantId+"/items/"+mList.get(position).getItem_key()+".png");
                mContext.startActivity(intent);
            }
        });
        TextView itemname = (TextView) convertView.findViewById(R.id.dish_item);
        TextView itemdetail = (TextView) convertView.findViewById(R.id.dish_subitem);
        TextView cost = (TextView)convertView.findViewById(R.id.item_cost);
        // Each text is set only when DataValidator accepts its value, else cleared.
        itemname.setText(DataValidator.isValid(mList.get(position).getItem_name()) ? mList.get(position).getItem_name() : "");
        itemdetail.setText(DataValidator.isValid(mList.get(position).getItem_detail()) ? mList.get(position).getItem_detail() : "");
        cost.setText(DataValidator.isValid(mList.get(position).getItem_cost()) ? mList.get(position).getItem_cost() : "");

        return convertView;
    }
}
