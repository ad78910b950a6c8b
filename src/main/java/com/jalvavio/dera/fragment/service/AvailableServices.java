/*
 * Shows the list of service types and sends the user to the providers for the tapped one. The
 * title reads "My Services" when the stored "usertype" preference is 3 and "Local Service"
 * otherwise. Service types come from DataHolder's cached list. When that list is empty they are
 * requested through BackendServer, and the adapter is refreshed from DataHolder in the callback.
 * The right-hand action icon opens MainActivity, and this fragment also contributes an options
 * menu.
 */
package com.jalvavio.dera.fragment.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.MainActivity;
import com.jalvavio.dera.activity.ServiceProvidersListActivity;
import com.jalvavio.dera.adapters.ServiceTypeAdapter;
import com.jalvavio.dera.interfaces.OnNavigationMenuSelected;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.PreferenceStorage;

public class AvailableServices extends Fragment {

    private ListView mList;
    private ServiceTypeAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private TextView mNoitems;
    protected View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.available_services_layout, container, false);


        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        // Example: a stored usertype of 3 gives "My Services", and any other value, such as 1,
        // gives "Local Service".
        String titleTxt = (PreferenceStorage.getIntPref(getActivity(), "usertype")
                == 3) ? "My Services" : "Local Service";
        title.setText(titleTxt);
        ImageView menuImage = (ImageView) view.findViewById(R.id.home_btn);
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_drawer));
        final Activity activity = getActivity();
        if (activity instanceof OnNavigationMenuSelected) {
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
        }
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNavigationMenuSelected listener = ((OnNavigationMenuSelected) activity);
                if (listener != null) {
                    listener.onNavigationMenuSelected();
                }
            }
        });



        // The icon starts MainActivity with the extra "type" set to "service". Nothing is returned
        // to this fragment.
        final ImageView cartButton = (ImageView) view.findViewById(R.id.action);
        cartButton.setVisibility(View.VISIBLE);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("type","service");
                getActivity().startActivity(intent);
            }
        });


        // This must run before fetchServiceTypes, because both branches of the fetch use mAdapter
        // and mNoitems.
        initializeViews(view);


        fetchServiceTypes();
        return view;
    }

    private void initializeViews(View view) {

        mList = (ListView) view.findViewById(R.id.itemlistView);
        mAdapter = new ServiceTypeAdapter(getActivity());
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                // The position indexes the adapter's current list, so the key and name passed on
                // belong to the row that was drawn at that position.
                final ServiceType type = mAdapter.getServiceType(position);
                Intent intent = new Intent(getActivity(), ServiceProvidersListActivity.class);
                intent.putExtra("service_key", type.getGroup_key());
                intent.putExtra("service_name", type.getGroup_name());
                startActivity(intent);

            }
        });
        mNoitems = (TextView) view.findViewById(R.id.noitemsTxt);
    }

    private void fetchServiceTypes() {

        // size() is called without a null check, so this branch needs DataHolder to return a list
        // object even before anything is loaded.
        if (DataHolder.getInstance().getServiceTypeLis().size() == 0) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Fetching list1");
            BackendServer.getInstance().fetchServiceTypeList(new ResponseItemListener() {
                @Override
                public void onItemAdded(Object response) {
                    if (DataHolder.getInstance().getServiceTypeLis() != null && DataHolder.getInstance().getServiceTypeLis().size() > 0) {
                        mNoitems.setVisibility(View.GONE);
                    } else {
                        mNoitems.setVisibility(View.VISIBLE);
                    }
                    mAdapter.setItemList(DataHolder.getInstance().getServiceTypeLis());
                    mAdapter.notifyDataSetChanged();


                }

                @Override
                public void onFailure(String msg) {

                    // On failure the message is shown in a simple alert, and the adapter keeps the
                    // list it already had.
                    mProgressDialog.dismiss();
                    AlertDialogHelper.showSimpleAlertDialog(getActivity(), msg);
                }
            });

        } else {
            // This branch is reached only when the cached list is non-empty, so the empty-list
            // text is hidden without a further check.
            mNoitems.setVisibility(View.GONE);
            mAdapter.setItemList(DataHolder.getInstance().getServiceTypeLis());
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options-menu flag is also set in onCreate, so it is already on before the menu is
        // first built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The service menu is inflated before super, so its items are added to whatever the menu
        // already holds.
        inflater.inflate(R.menu.service_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
