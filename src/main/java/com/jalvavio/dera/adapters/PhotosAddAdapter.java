/*
 * Backs a list of photos being attached, each row showing a photo with a delete button. The caller
 * hands over the list through setItemList before rows are drawn, and may register a delete
 * listener through setmListener. getView draws the photo's in-memory bitmap when it has one.
 * Otherwise it asks ImageDownloadHelper to turn the photo's output file into a Uri, which Picasso
 * loads into the row's image. Tapping delete reports photos that have an output file to the
 * listener, removes the entry from the list and redraws.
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
import com.jalvavio.dera.interfaces.ImageDeleteListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.PhotoCaptured;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotosAddAdapter extends BaseAdapter {
    private static final String TAG = PhotosAddAdapter.class.getName();
    /**
     * Null until setItemList runs. The field refers to the caller's own list, so addItem and the
     * delete button change that list directly.
     */
    private List<PhotoCaptured> mList;
    private Context mContext;
    private ImageDeleteListener mListener;

    public PhotosAddAdapter(Context context) {
        mContext = context;
    }

    public void addItem(PhotoCaptured info) {
        mList.add(info);
    }

    public void setItemList(List<PhotoCaptured> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // Reports zero rather than failing when no list has been set yet, so the view can be
        // attached before data arrives.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts down by one when a photo before it is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.service_addphotos_row, parent, false);
        }

        final ImageView custImg = (ImageView) convertView.findViewById(R.id.service_image);
        ImageView deleteImage = (ImageView) convertView.findViewById(R.id.delete_photo);
        // The button keeps the position it was last bound to. Its click handler reads the position
        // from this tag and ignores any captured value.
        deleteImage.setTag(position);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int postiton = (int) v.getTag();
                // Only photos with an output file reach the listener; a bitmap-only photo is
                // simply dropped. Either way the entry is removed. For example, deleting position
                // 1 of three moves the old position 2 to 1, and the redraw re-tags every row.
                if (mListener != null && mList.get(postiton).getOutputfile() != null) {
                    mListener.onImageDeleted(mList.get(postiton));
                }
                mList.remove(postiton);
                notifyDataSetChanged();
            }
        });
        // An in-memory bitmap takes precedence. The output file is only used when there is no
        // bitmap, and its URL arrives asynchronously.
        // The tag names the photo this view shows now, so a late lookup for an earlier one is dropped.
        final Object photo = mList.get(position);
        custImg.setTag(photo);
        if (mList.get(position).getImage() != null) {
            custImg.setImageBitmap(mList.get(position).getImage());
        } else if (mList.get(position).getOutputfile() != null) {
            ImageDownloadHelper.getInstance().getImageURL(mList.get(position).getOutputfile(), new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    Uri url = (Uri) response;
                    if (url != null && custImg.getTag() == photo) {
                        // The lookup may answer after the row has been reused, so the tag check
                        // keeps a late Uri from replacing a newer photo.
                        Picasso.with(mContext)
                                .load(url)
                                .resize(250, 250)
                                .error(R.drawable.placeholder_circular)
                                .placeholder(R.drawable.placeholder_circular)
                                .into(custImg);
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
        return convertView;
    }

    /**
     * Can be set before or after rows are bound, since the click handler reads this field only
     * when the button is tapped.
     */
    public void setmListener(ImageDeleteListener mListener) {
        this.mListener = mListener;
    }
}
