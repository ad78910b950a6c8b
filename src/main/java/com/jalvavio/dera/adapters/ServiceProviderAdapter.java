/*
 * Backs an AdapterView with a list of RegisteredServices, showing each provider's image, name and
 * description in a service_provider_row. getView reuses convertView when it is offered. It tags
 * the image view with the photo path, so that an asynchronous lookup only fills a view that still
 * shows the same provider. Items can be appended one at a time or the whole list can be replaced.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ServiceProviderAdapter extends BaseAdapter {
    private static final String TAG = ServiceProviderAdapter.class.getName();
    private Context mContext;
    /**
     * Starts as an empty list. setItemList replaces it with the caller's own list.
     */
    private List<RegisteredServices> mList = new ArrayList<RegisteredServices>();

    public ServiceProviderAdapter(Context context) {
        mContext = context;
    }

    /**
     * Nothing here notifies the view of the new item. A change appears only after
     * notifyDataSetChanged is called or the list is bound again.
     */
    public void addItem(RegisteredServices it) {
        mList.add(it);
    }

    public void setItemList(List<RegisteredServices> item_list) {
        mList = item_list;
    }

    public RegisteredServices getSelectedItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // Returns 0 when setItemList was given null.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is also used as the row id, so ids are not stable when items are added
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // Casts the context to Activity to get its inflater, so constructing this adapter with
            // a non-Activity context throws ClassCastException here.
            LayoutInflater mInflater = ((Activity) mContext)
                    .getLayoutInflater();
            view = mInflater.inflate(R.layout.service_provider_row, parent, false);

        }


        final ImageView serviceImg = (ImageView) view.findViewById(R.id.user_img);
        final String photoUrl = mList.get(position).getImage_path();
        // The view starts from the placeholder, and a late lookup for the provider it showed
        // before is dropped. Only a null path skips loading.
        serviceImg.setImageResource(R.drawable.user_small);
        serviceImg.setTag(photoUrl);
        if (photoUrl != null) {
            ImageDownloadHelper.getInstance().getImageURL(photoUrl, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object result) {
                    Uri imguri = (Uri) result;
                    // For example, if this view was recycled from provider A to provider B, its
                    // tag now holds B's path. A's late result then fails the equals check and is
                    // discarded.
                    if (imguri != null && photoUrl.equals(serviceImg.getTag())) {

                        // fit() sizes the image to the ImageView's measured bounds. user_small is
                        // used as the placeholder and also as the error image.
                        Picasso.with(mContext).load(imguri)
                                .fit()
                                .error(R.drawable.user_small)
                                .placeholder(R.drawable.user_small)
                                .into(serviceImg);

                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });

        }

        TextView servicename = (TextView) view.findViewById(R.id.provider_name);

        // Name and description are set only when valid. Otherwise the text is cleared.
        if (DataValidator.isValid(mList.get(position).getFull_name())) {

            servicename.setText(mList.get(position).getFull_name());
        } else {
            servicename.setText("");
        }

        TextView desc = (TextView) view.findViewById(R.id.provider_desc);
        if (DataValidator.isValid(mList.get(position).getDescription())) {
            desc.setText(mList.get(position).getDescription());
        } else {
            desc.setText("");
        }

        return view;
    }

}
