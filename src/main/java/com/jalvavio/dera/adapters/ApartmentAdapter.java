/*
 * Binds a list of ApartmentInfo records to rows that show the apartment name and an address line
 * built from the address and the zip. The adapter keeps the caller's list reference, not a copy.
 * Both mutators change that list or swap it, then call notifyDataSetChanged so attached views
 * redraw.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.model.ApartmentInfo;
import com.jalvavio.dera.utils.DataValidator;

import java.util.List;

public class ApartmentAdapter extends BaseAdapter {
    private static final String TAG = ApartmentAdapter.class.getName();
    private Context mContext;
    private List<ApartmentInfo> mApartmentList;

    public ApartmentAdapter(Context context, List<ApartmentInfo> apartmentList)
    {
        mContext = context;
        // The list must not be null, because getCount calls size on it.
        mApartmentList = apartmentList;
    }

    public void setmApartmentList(List<ApartmentInfo> apartmentList) {
        mApartmentList = apartmentList;
        // Makes the attached list view re-read getCount and rebuild its visible rows after the
        // swap.
        notifyDataSetChanged();
    }

    public void addApartmentInfo(ApartmentInfo apartmentInfo)
    {
        Log.d(TAG,"adding apartment");
        // Appends to the list the caller passed in, so the caller's list grows as well. A
        // fixed-size or unmodifiable list would throw here.
        mApartmentList.add(apartmentInfo);
        notifyDataSetChanged();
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
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.apartment_row, parent, false);
        }
        String name = mApartmentList.get(position).getApartment_name();

        TextView apartname = (TextView) convertView.findViewById(R.id.apatment_name);
        apartname.setText(name);

        TextView subtext = (TextView) convertView.findViewById(R.id.apartment_address);
        // Example: address "12 Park Rd" and zip "560001" give "12 Park Rd,560001". A null part
        // becomes the text "null" through string concatenation.
        String address = mApartmentList.get(position).getApartment_address()+","+mApartmentList.get(position).getApartment_zip();
        // Only a valid string is shown. Otherwise the recycled row keeps its earlier subtitle.
        if(DataValidator.isValid(address)) {
            subtext.setText(address);
        }
        return convertView;
    }
}
