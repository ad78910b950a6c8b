/*
 * Shows the NavAdapter labels in a list; a tap highlights the row, and onNavigationItem switches
 * on the label text. Depending on the label and the user type saved in preferences, it opens
 * MainActivity, moves the host's view_pager, or puts a fragment over fragment_container. It can
 * also fire an email, share or store intent, or ask HomeActivity to log out. The sign-out case
 * casts the host to HomeActivity, and the page and fragment cases expect view_pager and
 * fragment_container in the host layout.
 */
package com.jalvavio.dera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.MainActivity;
import com.jalvavio.dera.adapters.NavAdapter;
import com.jalvavio.dera.fragment.service.AvailableServices;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.PreferenceStorage;

/**
 * The More page of home: the NavAdapter entries, each doing what its label says.
 */
public class MoreFragment extends Fragment {

    private static final String TAG = MoreFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_layout, container, false);
        ((TextView) view.findViewById(R.id.actionbar_title)).setText("More");
        final NavAdapter adapter = new NavAdapter(getActivity());
        ListView list = (ListView) view.findViewById(R.id.itemlistView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is stored in the adapter and redrawn before navigating.
                adapter.setmSelectedIndex(position);
                adapter.notifyDataSetChanged();
                onNavigationItem((String) adapter.getItem(position));
            }
        });
        return view;
    }

    private void onNavigationItem(String item) {
        // Read on every tap, so a type changed in preferences applies at once.
        int usertype = PreferenceStorage.getIntPref(getActivity(), "usertype");
        // Matches the row text against the Constants labels; a label with no case does nothing.
        switch (item) {
            case Constants.NAV_PROFILE:
                startActivity(new Intent(getActivity(), MainActivity.class).putExtra("type", "profile"));
                break;
            case Constants.NAV_MYSERVICE:
                startActivity(new Intent(getActivity(), MainActivity.class).putExtra("type", "service"));
                break;
            case Constants.NAV_SHOPS:
            case Constants.NAV_MYSHOP:
                // Both shop labels lead to page 0 of the home pager.
                showPage(0);
                break;
            case Constants.NAV_SERVICE:
                // Owners and tenants have the services on page 1; an owner with a shop has no such page.
                if (usertype == Constants.USERTYPE_OWNER_MERCHANT) {
                    showFragment(new AvailableServices());
                } else {
                    showPage(1);
                }
                break;
            case Constants.NAV_ORDERS:
                // Merchants have their orders on pager page 1; everyone else gets the order
                // history as an overlay fragment.
                if (usertype == Constants.USERTYPE_MERCHANT) {
                    showPage(1);
                } else {
                    showFragment(new UserOrderHistoryFragment());
                }
                break;
            case Constants.NAV_CONTACTUS:
                // The mailto has no address, so the user picks the recipient; only the subject is
                // filled in.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Contact Us"));
                break;
            case Constants.NAV_SHARE:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)), "Share"));
                break;
            case Constants.NAV_RATEUS:
                // Opens this app's store page by its package name through a market URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                break;
            case Constants.NAV_SIGNOUT:
                ((HomeActivity) getActivity()).doLogout();
                break;
        }
    }

    /**
     * Finds the pager in the host activity's layout, outside this fragment's own view.
     */
    private void showPage(int page) {
        ((ViewPager) getActivity().findViewById(R.id.view_pager)).setCurrentItem(page);
    }

    /**
     * Shows a page that home has no tab for above the pager; back returns to More.
     */
    private void showFragment(Fragment fragment) {
        // commit() is asynchronous, so the new fragment appears on a later main-thread pass.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }
}
