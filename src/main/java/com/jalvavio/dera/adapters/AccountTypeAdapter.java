/*
 * Supplies a fixed two-row list of account choices, each row showing a title and a description
 * line. The constructor fills two parallel lists, and getView reads both at the same position, so
 * the lists must stay equal in length and in the same order.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.utils.DataValidator;

import java.util.ArrayList;
import java.util.List;

public class AccountTypeAdapter extends BaseAdapter {
    private static final String TAG = AccountTypeAdapter.class.getName();
    private Context mContext;
    /**
     * Row titles. getCount and getItem read this list, so its size sets the number of rows.
     */
    private List<String> mApartmentList = new ArrayList<>();
    /**
     * Description for the title at the same index.
     */
    private List<String> mTypeDescription = new ArrayList<>();

    public AccountTypeAdapter(Context context)
    {
        mContext = context;
        mApartmentList.add("Apartment Owner");
        mApartmentList.add("Apartment Tenant");
        mTypeDescription.add("Apartment owner can see all food and service providers for their apartment.");
        mTypeDescription.add("Apartment Tenant can see all food and service providers for their apartment.");


    }
    @Override
    public int getCount() {
        return mApartmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mApartmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            // Inflation casts the context to Activity, so the adapter must be built with an
            // Activity context.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.apartment_row, parent, false);
        }
        String name = mApartmentList.get(position);

        TextView apartname = (TextView) convertView.findViewById(R.id.apatment_name);
        apartname.setText(name);

        TextView subtext = (TextView) convertView.findViewById(R.id.apartment_address);
        String address =  mTypeDescription.get(position);
        // When the description fails DataValidator.isValid, the subtitle is left unchanged, so a
        // recycled view keeps its earlier text.
        if(DataValidator.isValid(address)) {
            subtext.setText(address);
        }
        return convertView;
    }
}
