/*
 * Lists merchant shops in a list view, where each row shows the shop image from Firebase Storage,
 * its name, full address and distance. The list starts empty and either grows through addItem or
 * is replaced by setItemList, and getView reads the entry at the given position for every field.
 * The storage root reference is taken once in the constructor and reused to build each row's image
 * path, which Glide loads through FirebaseImageLoader.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalvavio.dera.R;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.FirebaseImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private static final String TAG = ShopListAdapter.class.getName();
    /**
     * Starts as an empty list so getCount works before data arrives; setItemList needs a non-null
     * list, since getCount calls size on it without a check.
     */
    private List<MerchantInfo> mList = new ArrayList<MerchantInfo>();
    StorageReference storageReference;
    private Context mContext;

    public ShopListAdapter(Context context) {
        this.mContext = context;
        // Root reference of the default storage bucket, kept so each row only appends a child
        // path.
        storageReference = FirebaseStorage.getInstance().getReference();
    }

    public void addItem(MerchantInfo merchantInfo) {
        mList.add(merchantInfo);
    }

    public void setItemList(List<MerchantInfo> list) {
        mList = list;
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
        if (convertView == null) {
            // The context is cast to Activity for its inflater, so the adapter must be built with
            // an Activity.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shops_list_row, parent, false);
        }

        //Image Load
        final ImageView imageView = (ImageView)convertView.findViewById(R.id.shop_image);

        // The image sits in a folder named after the merchant key, e.g. key "m42" gives
        // shops/m42/m42.png.
        StorageReference riversRef = storageReference.child("shops/"+ mList.get(position).getMerchantkey()+"/"+ mList.get(position).getMerchantkey()+".png");

        Log.d("ImagePath","shops/"+ mList.get(position).getMerchantkey()+"/"+ mList.get(position).getMerchantkey()+".png");
        // The app logo is shown while loading and if the load fails; Glide cancels any earlier
        // request bound to the same recycled image view.
        Glide.with(mContext)
                .using(new FirebaseImageLoader())
                .load(riversRef)
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .into(imageView);

        final TextView shopname = (TextView) convertView.findViewById(R.id.shop_name);

        final TextView shopaddress = (TextView) convertView.findViewById(R.id.shop_address);

        final TextView distanceView = (TextView) convertView.findViewById(R.id.distanceVal);

        if (DataValidator.isValid(mList.get(position).getMerchant_name())) {
            shopname.setText(mList.get(position).getMerchant_name());
        }

        if (DataValidator.isValid(mList.get(position).getMerchant_full_address())) {
            shopaddress.setText(mList.get(position).getMerchant_full_address());
        }

        // The home delivery flag is only logged, not shown in the row.
        Log.d("HomeDeliveryStatus",String.valueOf(mList.get(position).getMerchant_shop_home_delivaryAvalible()));

        // The distance is printed as returned with " km" appended, e.g. 2.5 becomes "2.5 km".
        distanceView.setText((mList.get(position).getDistance())+" km");


        return convertView;
    }

}
