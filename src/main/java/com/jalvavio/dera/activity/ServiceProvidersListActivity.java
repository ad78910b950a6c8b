/*
 * Shows the providers of one service key in a list and switches the same screen into a two-tab
 * detail view when one is tapped. Providers come from DataHolder. fetchProviders asks
 * BackendServer only when DataHolder has none for the key, and showProviders rereads DataHolder
 * once the fetch succeeds. The selected provider is also handed over through DataHolder.
 * onBackPressed uses the pager's visibility to step back from details to the list before leaving.
 */
package com.jalvavio.dera.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.ServiceProviderAdapter;
import com.jalvavio.dera.adapters.ServiceProviderTabsAdapter;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.ProgressDialogHelper;

/**
 * The providers of one service group; a tapped provider shows its details and photos in tabs.
 */
public class ServiceProvidersListActivity extends AppCompatActivity {

    private static final String TAG = ServiceProvidersListActivity.class.getName();
    private ListView mList;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mNoitems;
    private ServiceProviderAdapter mAdapter;
    private ProgressDialogHelper mProgressDialog;
    /**
     * The service key from the intent; it selects both the cached list and the server fetch.
     */
    private String mServiceKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_service_providers);
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed rather than finish, so the first press from details
                // returns to the list.
                onBackPressed();
            }
        });
        mServiceKey = getIntent().getStringExtra(Constants.SERVICE_KEY);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra(Constants.SERVICE_TYPE_NAME));
        mList = (ListView) findViewById(R.id.provider_list);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mNoitems = (TextView) findViewById(R.id.noitemsTxt);
        mAdapter = new ServiceProviderAdapter(this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProvider(mAdapter.getSelectedItem(position));
            }
        });
        fetchProviders();
    }

    private void fetchProviders() {
        // Providers read once stay in DataHolder under the group key.
        if (DataHolder.getInstance().getServiceProviders(mServiceKey) != null) {
            showProviders();
            return;
        }
        // The dialog exists only on the network path; the cached path never creates it.
        mProgressDialog = new ProgressDialogHelper(this);
        mProgressDialog.showProgressDialog("Fetching providers");
        BackendServer.getInstance().fetchServiceSpecificList(mServiceKey, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                mProgressDialog.cancelProgressDialog();
                // The response is ignored and the list is read back from DataHolder, so the fetch
                // must have stored it there under mServiceKey.
                showProviders();
            }

            @Override
            public void onFailure(String msg) {
                mProgressDialog.cancelProgressDialog();
                AlertDialogHelper.showSimpleAlertDialog(ServiceProvidersListActivity.this, msg);
            }
        });
    }

    private void showProviders() {
        mAdapter.setItemList(DataHolder.getInstance().getServiceProviders(mServiceKey));
        mAdapter.notifyDataSetChanged();
        // An empty list shows the no-items text; any entries hide it.
        mNoitems.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void showProvider(RegisteredServices provider) {
        // The tabs adapter below gets only the fragment manager and a page count of 2, so the
        // chosen provider reaches the tabs through DataHolder and must be set first.
        DataHolder.getInstance().setmCurrentSelectedProvider(provider);
        ((TextView) findViewById(R.id.actionbar_title)).setText(provider.getFull_name());
        mViewPager.setAdapter(new ServiceProviderTabsAdapter(getSupportFragmentManager(), 2));
        mTabLayout.setupWithViewPager(mViewPager);
        // Tabs exist only after setupWithViewPager builds them from the adapter, so their labels
        // are set afterwards; indexes 0 and 1 match the count of 2.
        mTabLayout.getTabAt(0).setText("Details");
        mTabLayout.getTabAt(1).setText("Photos");
        mList.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // From a provider's details, back returns to the list.
        if (mViewPager.getVisibility() == View.VISIBLE) {
            mViewPager.setVisibility(View.GONE);
            mTabLayout.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra(Constants.SERVICE_TYPE_NAME));
        } else {
            super.onBackPressed();
        }
    }
}
