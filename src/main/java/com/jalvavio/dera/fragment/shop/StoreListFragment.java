/*
 * Lists nearby shops and lets an owner create a shop. onCreateView picks the title and shows the
 * create button from the stored usertype. It binds ShopListAdapter to DataHolder's merchant list
 * and fetches merchants near the user's apartment only when that list is empty. Tapping a shop
 * opens PlaceOrderActivity with its name, key, open state and delivery flag. The create path runs
 * in order: showAlertForShopCreate reads a name, createStore registers the merchant,
 * updateUserType sets user_type in Firebase, and on success the app restarts at HomeActivity in a
 * fresh task.
 */
package com.jalvavio.dera.fragment.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.PlaceOrderActivity;
import com.jalvavio.dera.adapters.ShopListAdapter;
import com.jalvavio.dera.interfaces.OnNavigationMenuSelected;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.HashMap;

public class StoreListFragment extends Fragment {

    private static final String TAG = StoreListFragment.class.getName();
    private ShopListAdapter mAdapter;
    private ListView mList;

    private ProgressDialogHelper mProgressDialog;
    protected View view;

    public StoreListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.store_list_layout, container,
                false);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageView action = (ImageView) view.findViewById(R.id.action);
        // Usertype is read from saved preferences; a merchant sees "My Store" and everyone else
        // sees "Shops Near Me".
        int usertype = PreferenceStorage.getIntPref(getActivity(), "usertype");
        String titleTxt = "Shops Near Me";
        if (usertype == Constants.USERTYPE_MERCHANT) {
            titleTxt = "My Store";
        }
        // Only USERTYPE_OWNER gets the create-shop button; for any other type it is GONE and takes
        // no space.
        if (usertype == Constants.USERTYPE_OWNER) {
            action.setVisibility(View.VISIBLE);
        } else {
            action.setVisibility(View.GONE);
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertForShopCreate();
            }
        });
        title.setText(titleTxt);

        // Made before any fetch or create call so their callbacks can close it.
        mProgressDialog = new ProgressDialogHelper(getActivity());

        //START set menu to open navigation drawer
        final ImageView menuImage = (ImageView) view.findViewById(R.id.home_btn);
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
                OnNavigationMenuSelected listener = (OnNavigationMenuSelected) activity;
                if (null != listener) {
                    listener.onNavigationMenuSelected();
                }
            }
        });
        //END set menu to open navigation drawer

        mList = (ListView) view.findViewById(R.id.itemlistView);
        mAdapter = new ShopListAdapter(getActivity());

        // The adapter is given DataHolder's list object, so later changes to that same list appear
        // after notifyDataSetChanged.
        mAdapter.setItemList(DataHolder.getInstance().getmMerchantList());
        mList.setAdapter(mAdapter);

        final TextView emptytxt = (TextView) view.findViewById(R.id.noitemsTxt);
        // A network fetch happens only when no merchants are cached; a non-empty list is shown as
        // is and the empty text is hidden.
        if (DataHolder.getInstance().getmMerchantList().size() <= 0) {
            double lat = DataHolder.getInstance().getmCurrentUserApartment().getApartment_latitude();
            double longt = DataHolder.getInstance().getmCurrentUserApartment().getApartment_longitude();

            mProgressDialog.showProgressDialog("Fetching shops nearby");
            // Uses the current apartment's latitude and longitude with null as the first argument.
            BackendServer.getInstance().fetchMerchants(null, lat, longt, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    if (mProgressDialog != null) {
                        mProgressDialog.cancelProgressDialog();
                    }
                    // No new list is handed to the adapter, so new shops appear only if the fetch
                    // fills the list object already bound to it.
                    mAdapter.notifyDataSetChanged();
                    // The empty-state text is shown when the list is still null or empty after the
                    // fetch.
                    if (DataHolder.getInstance().getmMerchantList() != null && DataHolder.getInstance().getmMerchantList().size() > 0)
                        emptytxt.setVisibility(View.GONE);
                    else
                        emptytxt.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String error) {
                    // On failure the dialog closes and the empty text keeps its layout default.
                    if (mProgressDialog != null) {
                        mProgressDialog.cancelProgressDialog();
                    }
                }
            });
        } else {
            emptytxt.setVisibility(View.GONE);
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shop is looked up by row position in DataHolder, which assumes the adapter's
                // order matches that list.
                MerchantInfo info = DataHolder.getInstance().getMerchantInfo(position);
                Intent intent = new Intent(getActivity(), PlaceOrderActivity.class);

                // If no shop is found at that position, PlaceOrderActivity starts with no extras.
                if (info != null) {
                    if (info.getMerchant_name() != null)
                        intent.putExtra("merchant_name", info.getMerchant_name());

                    String merchantkey = info.getMerchantkey();
                    if (DataValidator.isValid(merchantkey)) {
                        intent.putExtra("merchant_key", merchantkey);
                    }

                    // shop_open is 0 when all four times are null. Otherwise it is 1 when
                    // Utils.checkTime accepts either the first-half or the second-half open/close
                    // pair after Utils.convertTimeFormat, and 0 when neither does.
                    if (info.getMerchant_shop_firsthalf_opentime() == null && info.getMerchant_shop_firsthalf_closetime() == null
                            && info.getMerchant_shop_secondhalf_opentime() == null && info.getMerchant_shop_secondhalf_closetime() == null) {
                        intent.putExtra("shop_open", 0);
                    } else if ((Utils.checkTime(Utils.convertTimeFormat(info.getMerchant_shop_firsthalf_opentime()), Utils.convertTimeFormat(info.getMerchant_shop_firsthalf_closetime()))) ||
                            (Utils.checkTime(Utils.convertTimeFormat(info.getMerchant_shop_secondhalf_opentime()), Utils.convertTimeFormat(info.getMerchant_shop_secondhalf_closetime())))) {
                        intent.putExtra("shop_open", 1);
                    } else {
                        intent.putExtra("shop_open", 0);
                    }
                    // The delivery flag is passed through as stored on the shop.
                    intent.putExtra("merchant_shop_home_delivaryAvalible", info.getMerchant_shop_home_delivaryAvalible());
                }
                startActivity(intent);
            }
        });
        return view;
    }

    //start dialog to create store
    private void showAlertForShopCreate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Create My Food Shop");
        builder.setMessage("Are you sure you want to create your food shop at myDera?");

        final EditText input = new EditText(getContext());
        input.setHint("Enter your shop name");
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("Yes,Create My Food Shop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed, so whitespace alone counts as empty. The dialog still
                // closes after the toast, and the user must open it again.
                if (TextUtils.isEmpty(input.getText().toString().trim()))
                    Toast.makeText(getActivity(), "Please enter shop name", Toast.LENGTH_SHORT).show();
                else
                    createStore(input.getText().toString().trim());
            }
        });
        builder.setNegativeButton("No , May be later!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void createStore(String shopName) {

        // The shop's address, city, state, zip and coordinates are copied from the user's current
        // apartment, and the email and mobile number from the account.
        MerchantInfo merchantDetails = new MerchantInfo();

        merchantDetails.setMerchant_name(shopName);
        merchantDetails.setEmail(DataHolder.getInstance().getmAccountDetails().getEmail());
        merchantDetails.setMerchant_full_address(DataHolder.getInstance().getmCurrentUserApartment().getApartment_address());
        merchantDetails.setMerchant_city(DataHolder.getInstance().getmCurrentUserApartment().getApartment_city());

        merchantDetails.setMerchant_latitude(DataHolder.getInstance().getmCurrentUserApartment().getApartment_latitude());
        merchantDetails.setMerchant_longitude(DataHolder.getInstance().getmCurrentUserApartment().getApartment_longitude());
        merchantDetails.setMerchant_state(DataHolder.getInstance().getmCurrentUserApartment().getApartment_state());
        merchantDetails.setMerchant_zip(DataHolder.getInstance().getmCurrentUserApartment().getApartment_zip());
        merchantDetails.setMerchant_state(DataHolder.getInstance().getmCurrentUserApartment().getApartment_state());

        merchantDetails.setMobile_no(DataHolder.getInstance().getmAccountDetails().getMobile_no());

        // The two timestamps come from separate clock reads.
        merchantDetails.setCreated_at(System.currentTimeMillis());
        merchantDetails.setUpdated_at(System.currentTimeMillis());

        // On success this dialog stays up until updateUserType finishes; onFailure closes it.
        mProgressDialog.showProgressDialog("Please wait...");

        BackendServer.getInstance().registerMerchant(getActivity(), merchantDetails, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                Log.d(TAG, "Success " + resultcode);
                // The user type is changed only after registration succeeds.
                updateUserType();
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, "On Failure");
                if (mProgressDialog != null) {
                    mProgressDialog.cancelProgressDialog();
                }
                // Shows the error text passed back by BackendServer.
                AlertDialogHelper.showSimpleAlertDialog(getContext(), error);
            }
        });
    }

    private void updateUserType() {

        HashMap<String, Object> updatedChildren = new HashMap<>();
        // updateChildren merges, so only user_type changes and the user's other fields stay as
        // they are.
        updatedChildren.put("user_type", 4);

        // The user node key is the email with every '.' and '@' removed.
        FirebaseDatabase.getInstance().getReference().child("USERS")
                .child(DataHolder.getInstance().getmAccountDetails().getEmail().replaceAll("\\.", "").replaceAll("@", ""))
                .updateChildren(updatedChildren)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (mProgressDialog != null) {
                            mProgressDialog.cancelProgressDialog();
                        }
                        // On failure the merchant is already registered, but the user type stays
                        // unchanged both locally and in Firebase.
                        if (!task.isSuccessful()) {
                            AlertDialogHelper.showSimpleAlertDialog(getActivity(), "Unable to create the shop");
                            return;
                        }

                        // The saved preference gets 4, while the in-memory account gets
                        // Constants.USERTYPE_OWNER_MERCHANT.
                        PreferenceStorage.saveIntPref(getActivity(), "usertype", 4);
                        DataHolder.getInstance().getmAccountDetails().setUser_type(Constants.USERTYPE_OWNER_MERCHANT);

                        // Clearing the task restarts the app at HomeActivity, so screens built for
                        // the old user type are discarded.
                        startActivity(new Intent(getActivity(), HomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                });
    }
}
