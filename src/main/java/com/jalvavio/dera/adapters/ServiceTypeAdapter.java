/*
 * Feeds service types into a list view, where each row shows a group name and an icon fetched
 * asynchronously by the group key. The adapter holds no list until setItemList is called, so
 * addItem needs a list set first, while getCount reports zero until then. Each icon lookup is
 * checked against the row's view tag before Picasso draws it, so recycled rows only receive their
 * own icon.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter {
    private static final String TAG = ServiceTypeAdapter.class.getName();
    /**
     * Holds the caller's list by reference, so items the caller adds to it later are seen on the
     * next redraw.
     */
    private List<ServiceType> mList;
    private Context mContext;

    public ServiceTypeAdapter(Context context) {
        this.mContext = context;
    }

    public void addItem(ServiceType info) {
        mList.add(info);
    }

    public void setItemList(List<ServiceType> list) {
        mList = list;
    }

    public ServiceType getServiceType(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list view before any
        // data arrives.
        return mList == null ? 0 : mList.size();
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
            // Casts the context to Activity for its inflater, so the constructor must receive an
            // Activity; an existing convertView is reused as is.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.service_type_row, parent, false);
        }

        final ImageView serviceImg = (ImageView) convertView.findViewById(R.id.service_img);

        final String servicekey = mList.get(position).getGroup_key();
        // A late lookup for the row this view showed before is dropped.
        serviceImg.setTag(servicekey);

        // The icon path is built from the key, e.g. key "k1" gives SERVICE_ICON + "/k1.png".
        ImageDownloadHelper.getInstance().getImageURL(ImageDownloadHelper.SERVICE_ICON+"/"+servicekey+".png", new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                Uri uri = (Uri) response;

                // Calling equals on servicekey rather than on the tag copes with a view whose tag
                // is null.
                if (uri != null && servicekey.equals(serviceImg.getTag())) {
                    Picasso.with(mContext).load(uri).into(serviceImg);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });

        final TextView servicename = (TextView) convertView.findViewById(R.id.service_name);

        // When the name fails the check, the text view keeps whatever text it already had.
        if (DataValidator.isValid(mList.get(position).getGroup_name())) {
            servicename.setText(mList.get(position).getGroup_name());
        }

        return convertView;
    }

}
