/*
 * Shows a grid of photos, each entry a string that ImageDownloadHelper resolves to a Uri, which
 * Picasso then loads into the row's image. The list starts empty and can be grown with addItem or
 * replaced with setItemList. Neither method redraws the grid, so the caller must. Every bind
 * starts a fresh lookup, and the tag on the image view decides whether a result still belongs to
 * that view.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {
    private static final String TAG = PhotosGridAdapter.class.getName();
    private List<String> mList = new ArrayList<>();
    private Context mContext;

    public PhotosGridAdapter(Context context) {
        mContext = context;
    }

    public void addItem(String info) {
        mList.add(info);
    }

    public void setItemList(List<String> list) {
        // Keeps the caller's list itself, so later changes to that list show on the next redraw.
        this.mList = list;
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
        // Ids are positions, since the strings carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.service_photos_row, parent, false);
        }
        final ImageView serviceImg = (ImageView) convertView.findViewById(R.id.service_image);
        final String photourl = mList.get(position);
        // The lookup is asynchronous, so Picasso loads into the ImageView captured at bind time
        // once the Uri arrives, unless the view has been bound to another photo since.
        serviceImg.setTag(photourl);
        ImageDownloadHelper.getInstance().getImageURL(photourl, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                Uri url = (Uri) response;
                // The tag is compared with equals, not identity. Two rows bound to the same string
                // therefore both accept the result.
                if (url != null && photourl.equals(serviceImg.getTag())) {
                    Picasso.with(mContext)
                            .load(url)
                            .error(R.drawable.placeholder_circular)
                            .placeholder(R.drawable.placeholder_circular)
                            .into(serviceImg);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });


        return convertView;
    }

}
