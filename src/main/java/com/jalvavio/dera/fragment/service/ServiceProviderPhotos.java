/*
 * Shows the selected provider's stored photo paths in a grid through PhotosGridAdapter. The list
 * is handed over only when it is non-null and non-empty; otherwise the adapter never gets a list.
 * The provider is read from DataHolder each time the view is created.
 */
package com.jalvavio.dera.fragment.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.PhotosGridAdapter;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.RegisteredServices;

public class ServiceProviderPhotos extends Fragment {
    private GridView mGrid;
    private PhotosGridAdapter mAdapter;
    private RegisteredServices mServiceProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_provider_photos, container, false);
        mServiceProvider = DataHolder.getInstance().getmCurrentSelectedProvider();
        mGrid = (GridView)view.findViewById(R.id.photos_grid);
        mAdapter = new PhotosGridAdapter(getActivity());
        mGrid.setAdapter(mAdapter);
        if(mServiceProvider.getPhotos() != null && mServiceProvider.getPhotos().size() > 0 ) {
            mAdapter.setItemList(mServiceProvider.getPhotos());
            mAdapter.notifyDataSetChanged();
        }
        return view;
    }


}
