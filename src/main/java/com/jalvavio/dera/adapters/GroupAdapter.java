/*
 * A ListView adapter that shows each ServiceType's group name in an inflated group_row, reusing
 * recycled rows.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.model.ServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Service groups, one group_row each. Keeps the caller's list by reference.
 */
public class GroupAdapter extends BaseAdapter {

    private static final String TAG = GroupAdapter.class.getName();
    private Context mContext;
    /**
     * Starts empty so getCount works before any list is set.
     */
    private List<ServiceType> mList = new ArrayList<>();

    public GroupAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only swaps the reference; it does not call notifyDataSetChanged.
     */
    public void setItemList(List<ServiceType> list) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast needs an Activity context; any other Context type throws ClassCastException
            // here.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.group_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(mList.get(position).getGroup_name());
        return convertView;
    }
}
