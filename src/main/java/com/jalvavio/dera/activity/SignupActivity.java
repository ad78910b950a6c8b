/*
 * Runs the account creation screen. The user picks an account type, then an apartment or a
 * business address, each on a separate screen whose result comes back through onActivityResult and
 * reshapes or fills the form. Submit checks the common fields and the selection needed for the
 * chosen type, then registerUser sends the account to BackendServer. For merchants and service
 * providers, that success callback chains into registerMerchant or registerServiceProvider, which
 * close the progress dialog that registerUser opened. Service types are fetched once at start into
 * the list behind the service picker dialog, and the final success dialog closes the screen when
 * OK is pressed.
 */
package com.jalvavio.dera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantDetails;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also implements DialogClickListener, whose two callbacks are left empty at the bottom of the
 * class.
 */
public class SignupActivity extends AppCompatActivity implements DialogClickListener {

    private static final String TAG = SignupActivity.class.getName();

    private EditText mEmail;
    private EditText mPassword;
    private EditText mName;
    private EditText mApartmentName;
    private EditText mApartmentNumber;
    private EditText mTowername;
    private EditText mMobile;
    private EditText mConfirmPwd;

    private Button mSubmit;

    private Button mOwner;
    private Button mTenant;
    private Button mMerchant;
    private Button mService;

    private LinearLayout mTowerLayout;
    private View mApartmentNameDivider;
    private LinearLayout mApartmentParentLayout;
    private LinearLayout mServiceSubLayout;

    private ProgressDialogHelper progressdialog;

    /**
     * Request codes given to startActivityForResult; onActivityResult tells which picker answered
     * by comparing against these four values.
     */
    public static int APARTMENT_REQ_CODE = 1;
    public static int APARTMENT_MERCHANT_CODE = 2;
    public static int ACCOUNT_TYPE = 3;
    public static int SERVICE_PROVIDER_TYPE = 4;

    /**
     * The selected account type. It is written by the type buttons and by the account picker
     * result, and read by submit checks, the name field's tap routing, registerUser and its
     * success callback.
     */
    private int mUserType;
    /**
     * Address returned by the merchant address picker; submit refuses a merchant signup while this
     * is still null.
     */
    private MerchantDetails mMerchantDetails;
    /**
     * Address returned by the service provider picker; a service provider signup needs it non-null
     * before submit goes ahead.
     */
    private RegisteredServices mServiceProviderDetails;

    /**
     * Key returned with the picked apartment; registerUser sends it only for owners and tenants.
     */
    private String mApartmentKey;

    private EditText mServiceType;
    private EditText mAccountType;
    /**
     * Backing list handed to the adapter by reference, so refilling it in place and notifying the
     * adapter updates the picker dialog.
     */
    private List<ServiceType> mAvailableServices = new ArrayList<>();
    private ArrayAdapter<ServiceType> mServiceListAdapter = null;
    /**
     * Key and name of the chosen service type, copied into the service provider record by
     * registerServiceProvider.
     */
    private String mServiceKey;
    private String mServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        // The screen title is set in code here rather than from a string resource.
        title.setText("Create Account");
        mEmail = (EditText) findViewById(R.id.edtemail_signup);
        mAccountType = (EditText) findViewById(R.id.accounttype_signup);
        mPassword = (EditText) findViewById(R.id.edtpassword_signup);
        mConfirmPwd = (EditText) findViewById(R.id.edtreenterpassword_signup);
        mName = (EditText) findViewById(R.id.name_signup);
        mMobile = (EditText) findViewById(R.id.signup_mobile);
        mOwner = (Button) findViewById(R.id.owner_btn);
        mTenant = (Button) findViewById(R.id.tenant_btn);
        mMerchant = (Button) findViewById(R.id.merchant_btn);
        mService = (Button) findViewById(R.id.service_btn);
        mApartmentNameDivider = findViewById(R.id.apartment_divider);
        mApartmentParentLayout = (LinearLayout) findViewById(R.id.apartmentlayout);
        mTowerLayout = (LinearLayout) findViewById(R.id.towerlayout);
        mServiceSubLayout = (LinearLayout) findViewById(R.id.servicesublayout);
        mServiceType = (EditText) findViewById(R.id.servicetype_signup);
        // TYPE_NULL keeps the soft keyboard away, so this field only gets text from the service
        // picker dialog.
        mServiceType.setInputType(InputType.TYPE_NULL);
        // Each type button first restyles all four buttons through setUserType, then records its
        // type and adjusts hints and sections; these listeners only run on taps, after
        // mApartmentName and mTowername are looked up below.
        mOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserType(v);
                mUserType = Constants.USERTYPE_OWNER;
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowerLayout.setVisibility(View.VISIBLE);
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mName.setHint(getResources().getString(R.string.name_hint));
                mApartmentName.setInputType(InputType.TYPE_NULL);
            }
        });
        mTenant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserType(v);
                mUserType = Constants.USERTYPE_TENANT;
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowerLayout.setVisibility(View.VISIBLE);
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mName.setHint(getResources().getString(R.string.name_hint));
                mApartmentName.setInputType(InputType.TYPE_NULL);
            }
        });
        // The merchant layout hides the tower, apartment and service sections, leaving the name
        // field as a tap target for the address picker.
        mMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserType(v);
                mUserType = Constants.USERTYPE_MERCHANT;
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
                mTowerLayout.setVisibility(View.GONE);
                mApartmentName.setInputType(InputType.TYPE_NULL);
                mApartmentParentLayout.setVisibility(View.GONE);
                mServiceSubLayout.setVisibility(View.GONE);
            }
        });
        mService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUserType(v);
                mUserType = Constants.USERTYPE_SERVICE;
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
                mTowerLayout.setVisibility(View.GONE);
                mApartmentParentLayout.setVisibility(View.GONE);
                mServiceSubLayout.setVisibility(View.VISIBLE);
                // Only this type lets the name field take typed text; a tap or focus on it still
                // opens the service provider address picker.
                mApartmentName.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        mServiceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceList();
            }
        });
        // Account type is chosen on SelectAccountActivity; its answer arrives in the ACCOUNT_TYPE
        // branch of onActivityResult.
        mAccountType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SignupActivity.this, SelectAccountActivity.class);
                    startActivityForResult(intent, ACCOUNT_TYPE);
                }
        });


        // The field's text becomes the merchant or apartment name that is sent, depending on the
        // type; with TYPE_NULL it is filled by a picker rather than typed.
        mApartmentName = (EditText) findViewById(R.id.apratment_signup);
        mApartmentName.setInputType(InputType.TYPE_NULL);
        // Routes a tap to the picker for the current type: merchants and service providers open
        // AddApartmentActivity with the type passed as "usertype" under different request codes;
        // owners and tenants open SelectApartment; any other type value does nothing.
        mApartmentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserType == Constants.USERTYPE_MERCHANT) {
                    Intent intent = new Intent(SignupActivity.this, AddApartmentActivity.class);
                    intent.putExtra("usertype", mUserType);
                    startActivityForResult(intent, APARTMENT_MERCHANT_CODE);
                } else if (mUserType == Constants.USERTYPE_SERVICE) {
                    Intent intent = new Intent(SignupActivity.this, AddApartmentActivity.class);
                    intent.putExtra("usertype", mUserType);
                    startActivityForResult(intent, SERVICE_PROVIDER_TYPE);
                } else if (mUserType == Constants.USERTYPE_OWNER || mUserType == Constants.USERTYPE_TENANT){
                    Intent intent = new Intent(SignupActivity.this, SelectApartment.class);
                    startActivityForResult(intent, APARTMENT_REQ_CODE);
                }
            }
        });


        // Gaining focus opens the same picker as a tap, so the picker also appears when focus
        // moves into the field without a touch.
        mApartmentName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (mUserType == Constants.USERTYPE_MERCHANT) {
                        Intent intent = new Intent(SignupActivity.this, AddApartmentActivity.class);
                        intent.putExtra("usertype", mUserType);
                        startActivityForResult(intent, APARTMENT_MERCHANT_CODE);
                    } else if (mUserType == Constants.USERTYPE_SERVICE) {
                        Intent intent = new Intent(SignupActivity.this, AddApartmentActivity.class);
                        intent.putExtra("usertype", mUserType);
                        startActivityForResult(intent, SERVICE_PROVIDER_TYPE);
                    } else if (mUserType == Constants.USERTYPE_OWNER || mUserType == Constants.USERTYPE_TENANT){
                        Intent intent = new Intent(SignupActivity.this, SelectApartment.class);
                        startActivityForResult(intent, APARTMENT_REQ_CODE);
                    }
                }
            }
        });
        mApartmentNumber = (EditText) findViewById(R.id.building_signup);
        mTowername = (EditText) findViewById(R.id.block_signup);

        // getView inflates a new row for every position instead of reusing convertView. It also
        // stores that row's key and name in mServiceKey and mServiceName, so both hold the last
        // row drawn until a dialog selection sets them.
        mServiceListAdapter = new ArrayAdapter<ServiceType>(this, R.layout.service_name_row, R.id.service_name, mAvailableServices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflater().inflate(R.layout.service_name_row, parent, false);
                TextView gendername = (TextView) view.findViewById(R.id.service_name);
                mServiceKey = mAvailableServices.get(position).getGroup_key();
                mServiceName = mAvailableServices.get(position).getGroup_name();
                gendername.setText(mServiceName);
                return view;
            }
        };

        mSubmit = (Button) findViewById(R.id.btnsignup);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, email, account type, password and mobile must all pass; if any check fails
                // the click ends here with no further action from this listener.
                if (DataValidator.isDataValid(mName) && DataValidator.isValidEmail(mEmail.getText().toString().trim())
                        && DataValidator.isDataValid(mAccountType) && DataValidator.isDataValid(mPassword) && DataValidator.isMobileNumValid(mMobile)) {
                    String confirmpwd = mConfirmPwd.getText().toString();
                    // The compare is exact and untrimmed, so "abc " against "abc" counts as a
                    // mismatch and puts the error on the repeat field.
                    if (confirmpwd != null && confirmpwd.contentEquals(mPassword.getText().toString())) {
                        // Owners and tenants need a picked apartment, merchants and providers a picked address.
                        if (((mUserType == Constants.USERTYPE_TENANT) || (mUserType == Constants.USERTYPE_OWNER)) && DataValidator.isDataValid(mApartmentName) && DataValidator.isDataValid(mApartmentNumber) && DataValidator.isDataValid(mTowername)) {
                            registerUser();
                        } else if (mUserType == Constants.USERTYPE_MERCHANT && mMerchantDetails != null) {
                            registerUser();
                        } else if (mUserType == Constants.USERTYPE_SERVICE && mServiceProviderDetails != null && DataValidator.isDataValid(mServiceType)) {
                            registerUser();
                        }
                    } else {
                        mConfirmPwd.setError("Password and Repeat password are different");
                    }
                }
            }
        });
        // Starts loading service types right away so the picker list is filled before the user
        // opens it.
        fetchServiceTypes();
    }

    /**
     * Reshapes the form for the type returned by the account picker. Unlike the type buttons, it
     * also sets the apartment and service sections for owners, tenants and merchants; a value
     * matching none of the four cases changes nothing.
     */
    private void showUserViews(int usertype) {
        switch (usertype) {
            case Constants.USERTYPE_OWNER:
                mUserType = Constants.USERTYPE_OWNER;
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowerLayout.setVisibility(View.VISIBLE);
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mName.setHint(getResources().getString(R.string.name_hint));
                mApartmentParentLayout.setVisibility(View.VISIBLE);
                mServiceSubLayout.setVisibility(View.GONE);
                mApartmentName.setInputType(InputType.TYPE_NULL);
                break;
            case Constants.USERTYPE_TENANT:
                mUserType = Constants.USERTYPE_TENANT;
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowerLayout.setVisibility(View.VISIBLE);
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mName.setHint(getResources().getString(R.string.name_hint));
                mApartmentParentLayout.setVisibility(View.VISIBLE);
                mServiceSubLayout.setVisibility(View.GONE);
                mApartmentName.setInputType(InputType.TYPE_NULL);
                break;
            case Constants.USERTYPE_MERCHANT:
                mUserType = Constants.USERTYPE_MERCHANT;
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
                mTowerLayout.setVisibility(View.GONE);
                mApartmentName.setInputType(InputType.TYPE_NULL);
                mApartmentParentLayout.setVisibility(View.GONE);
                mServiceSubLayout.setVisibility(View.GONE);
                break;
            // This case only switches the hint, input mode and tower section; the apartment and
            // service sections keep whatever visibility they had.
            case Constants.USERTYPE_SERVICE:
                mUserType = Constants.USERTYPE_SERVICE;
                mApartmentName.setHint(getResources().getString(R.string.service_name_hint));
                mApartmentName.setInputType(InputType.TYPE_NULL);
                mTowerLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a fresh dialog on each call over the shared adapter; with an empty list, because the
     * fetch has not answered or did not fill it, the dialog shows no rows.
     */
    private void showServiceList() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Service");
        View headerview = getLayoutInflater().inflate(R.layout.gender_header_layout, null);
        TextView mheader = (TextView)headerview.findViewById(R.id.gender_header);
        mheader.setText("Select Service");
        builderSingle.setCustomTitle(headerview);
        // The clicked index i maps straight into mAvailableServices, the adapter's backing list,
        // so both must keep the same order.
        builderSingle.setAdapter(mServiceListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = mAvailableServices.get(i).getGroup_name();
                mServiceKey = mAvailableServices.get(i).getGroup_key();
                mServiceName = name;
                mServiceType.setText(name);
            }
        });
        builderSingle.show();
    }

    /**
     * Second step of a merchant signup, run only from the signup success callback in registerUser;
     * it needs mMerchantDetails non-null, which submit already required.
     */
    private void registerMerchant() {
        Log.d(TAG, "registering the merchant");
        MerchantInfo merchantInfo = new MerchantInfo();
        // The merchant name comes from the form field, which the picker result set to the picked
        // merchant name.
        merchantInfo.setMerchant_name(mApartmentName.getText().toString());
        merchantInfo.setMerchant_full_address(mMerchantDetails.getMerchant_full_address());
        merchantInfo.setEmail(mEmail.getText().toString());
        merchantInfo.setMobile_no(mMobile.getText().toString());
        merchantInfo.setMerchant_zip(mMerchantDetails.getMerchant_zip());
        merchantInfo.setMerchant_latitude(mMerchantDetails.getMerchant_latitude());
        merchantInfo.setMerchant_longitude(mMerchantDetails.getMerchant_longitude());
        merchantInfo.setMerchant_city(mMerchantDetails.getMerchant_city());
        merchantInfo.setMerchant_state(mMerchantDetails.getMerchant_state());
        merchantInfo.setMerchant_contact_us(mMerchantDetails.getMerchant_contact_us());
        // The two phone numbers are copied only when DataValidator.isValid accepts them; otherwise
        // they stay unset on the record.
        if (DataValidator.isValid(mMerchantDetails.getMerchant_phone1())) {
            merchantInfo.setMerchant_phone1(mMerchantDetails.getMerchant_phone1());
        }
        if (DataValidator.isValid(mMerchantDetails.getMerchant_phone2())) {
            merchantInfo.setMerchant_phone2(mMerchantDetails.getMerchant_phone2());
        }
        // Both timestamps are epoch milliseconds from separate calls, so they can differ by a
        // millisecond.
        merchantInfo.setCreated_at(System.currentTimeMillis());
        merchantInfo.setUpdated_at(System.currentTimeMillis());

        BackendServer.getInstance().registerMerchant(this, merchantInfo, new ResponseListener() {
            @Override
            public void onSuccess(int responsecode, Object responseobject) {
                Log.d(TAG, "Success " + responsecode);
                // The dialog here is the one opened in registerUser and kept open through the
                // first registration step.
                if (progressdialog != null) {
                    progressdialog.cancelProgressDialog();
                }
                // showDialog finishes this activity when OK is pressed.
                showDialog("Merchant registration successfull. An email has been sent to your email address. Please verify it and login");
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "On Failure");
                if (progressdialog != null) {
                    progressdialog.cancelProgressDialog();
                }
                AlertDialogHelper.showSimpleAlertDialog(SignupActivity.this, message);
            }
        });
    }

    /**
     * Asks BackendServer for the service type list; on success the callback copies the list from
     * DataHolder rather than using its own argument.
     */
    private void fetchServiceTypes() {
        BackendServer.getInstance().fetchServiceTypeList(new ResponseItemListener() {
            @Override
            public void onItemAdded(Object responseobject) {
                // Clearing first means a repeated callback replaces the list instead of adding
                // duplicates.
                mAvailableServices.clear();
                for (ServiceType serviceType : DataHolder.getInstance().getServiceTypeLis()) {
                    mAvailableServices.add(serviceType);
                }
                // Without this notify, the adapter would not pick up the refilled list.
                mServiceListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Builds the account from the form and sends it with the password; for merchants and service
     * providers, success continues into their own registration step.
     */
    private void registerUser() {

        UserAccount userAccount = new UserAccount();
        userAccount.setEmail(mEmail.getText().toString());
        userAccount.setMobile_no(mMobile.getText().toString());
        userAccount.setFull_name(mName.getText().toString());
        userAccount.setUser_type(mUserType);
        // Every new account is sent with status 0.
        userAccount.setStatus(0);
        // Apartment fields go only with owners and tenants; merchants and service providers send
        // the name field's text as merchant_name instead.
        if (mUserType == Constants.USERTYPE_OWNER || mUserType == Constants.USERTYPE_TENANT) {
            userAccount.setApartment_key(mApartmentKey);
            userAccount.setApartment_name(mApartmentName.getText().toString());
            userAccount.setFlat_number(mApartmentNumber.getText().toString());
            userAccount.setTower_block_number(mTowername.getText().toString());
        } else if (mUserType == Constants.USERTYPE_MERCHANT) {
            userAccount.setMerchant_name(mApartmentName.getText().toString());
        } else if (mUserType == Constants.USERTYPE_SERVICE) {
            userAccount.setMerchant_name(mApartmentName.getText().toString());
        }
        // The dialog is stored in a field so every later callback, including the second
        // registration step, can close it.
        progressdialog = new ProgressDialogHelper(this);
        progressdialog.showProgressDialog(getResources().getString(R.string.signup_msg));
        // The password goes to signup as its own argument and is not set on the UserAccount.
        BackendServer.getInstance().signup(this, userAccount, mPassword.getText().toString(), new ResponseListener() {
            @Override
            public void onSuccess(int responsecode, Object responseobject) {
                Log.d(TAG, "Success " + responsecode);
                // Merchants and service providers need a second registration step
                if (mUserType == Constants.USERTYPE_MERCHANT) {
                    registerMerchant();
                } else if (mUserType == Constants.USERTYPE_SERVICE) {
                    registerServiceProvider();
                } else {
                    // Owners and tenants have no second step, so the dialog closes here.
                    if (progressdialog != null) {
                        progressdialog.cancelProgressDialog();
                    }
                    showDialog("User registration successfull. An email has been sent to your email address. Please verify it and login");
                }
                // The email is saved right after a successful signup, before any merchant or
                // service provider step has finished.
                PreferenceStorage.saveStringPref(SignupActivity.this, "email", mEmail.getText().toString());
                // The password is not kept on the device; this clears one kept before.
                PreferenceStorage.saveStringPref(SignupActivity.this, "password", "");
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "On Failure");
                if (progressdialog != null) {
                    progressdialog.cancelProgressDialog();
                }
                AlertDialogHelper.showSimpleAlertDialog(SignupActivity.this, message);
            }
        });
    }

    /**
     * Handles the four pickers by request code; a result that is not RESULT_OK or carries no data
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivity result");
        if (requestCode == APARTMENT_REQ_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String apartmentname = data.getStringExtra("apartmentname");
                // The apartment key is stored even when the returned name fails validation and the
                // field is left as it was.
                mApartmentKey = data.getStringExtra("apartment_key");
                Log.d(TAG, "Selected apartment is " + apartmentname);
                if (DataValidator.isValid(apartmentname)) {
                    mApartmentName.setText(apartmentname);
                }
            }
        }else if (requestCode == APARTMENT_MERCHANT_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra leaves mMerchantDetails null, and submit then refuses a merchant
                // signup.
                mMerchantDetails = (MerchantDetails) data.getSerializableExtra("merchant_address");
                if (mMerchantDetails != null && DataValidator.isValid(mMerchantDetails.getMerchant_name())) {
                    mApartmentName.setText(mMerchantDetails.getMerchant_name());
                }
            }
        } else if(requestCode == SERVICE_PROVIDER_TYPE) {
            Log.d(TAG , "Service provider");
            if (resultCode == RESULT_OK && data != null) {
                Log.d(TAG, "Data is not null");
                // A missing extra leaves mServiceProviderDetails null, which blocks a service
                // provider submit.
                mServiceProviderDetails = (RegisteredServices) data.getSerializableExtra("service_address");
                if (mServiceProviderDetails != null && DataValidator.isValid(mServiceProviderDetails.getMerchant_name())) {
                    mApartmentName.setText(mServiceProviderDetails.getMerchant_name());
                }
            }
        } else if (requestCode == ACCOUNT_TYPE){
            if (resultCode == RESULT_OK && data != null) {
                String accountType = data.getStringExtra(Constants.ACCOUNT_TYPE_KEY);
                // If the id extra is missing the type becomes 0, and showUserViews changes nothing
                // unless 0 is one of the four type constants.
                mUserType = data.getIntExtra(Constants.ACCOUNT_USER_ID, 0);
                Log.d(TAG, "Selected account is " + accountType + " account id:" + mUserType);
                // Only with a valid account type text does the form reshape and clear name, flat
                // and tower, so switching from owner to merchant drops the apartment picked
                // before.
                if (DataValidator.isValid(accountType)) {
                    mAccountType.setText(accountType);
                    showUserViews(mUserType);
                    mApartmentName.setText("");
                    mApartmentNumber.setText("");
                    mTowername.setText("");
                }
            }
        }
    }

    /**
     * Second step of a service provider signup, run only from the signup success callback; it
     * needs mServiceProviderDetails, which submit required to be non-null.
     */
    private void registerServiceProvider() {
        RegisteredServices service = new RegisteredServices();
        service.setCreated_at(System.currentTimeMillis());
        service.setCreated_by(mEmail.getText().toString());
        service.setFull_name(mName.getText().toString());
        service.setMobile_no(mMobile.getText().toString());
        service.setMerchant_name(mServiceProviderDetails.getMerchant_name());
        service.setMerchant_full_address(mServiceProviderDetails.getMerchant_full_address());
        service.setMobile_no(mMobile.getText().toString());
        service.setMerchant_zip(mServiceProviderDetails.getMerchant_zip());
        service.setMerchant_latitude(mServiceProviderDetails.getMerchant_latitude());
        service.setMerchant_longitude(mServiceProviderDetails.getMerchant_longitude());
        service.setMerchant_city(mServiceProviderDetails.getMerchant_city());
        service.setMerchant_state(mServiceProviderDetails.getMerchant_state());
        service.setUpdated_at(System.currentTimeMillis());
        // The service key and name are those held in mServiceKey and mServiceName when this runs.
        service.setGroup_key(mServiceKey);
        service.setGroup_name(mServiceName);
        // The user id passed to createServiceProvider is derived from the email through
        // Utils.getKey.
        String userid = Utils.getKey(mEmail.getText().toString());
        BackendServer.getInstance().createServiceProvider(this, userid, service, null, null,
                new ResponseListener() {
            @Override
            public void onSuccess(int responsecode, Object responseobject) {
                Log.d(TAG, "Success " + responsecode);
                // Closes the dialog opened in registerUser, on success and on failure alike.
                if (progressdialog != null) {
                    progressdialog.cancelProgressDialog();
                }
                showDialog("Registration successfull. An email has been sent to your email address. Please verify it and login");
            }

            @Override
            public void onFailure(String message) {
                if (progressdialog != null) {
                    progressdialog.cancelProgressDialog();
                }
                AlertDialogHelper.showSimpleAlertDialog(SignupActivity.this, message);
            }
        });
    }

    /**
     * Clears the selected state and colour of all four type buttons, then marks the given view if
     * it is a Button; any other view leaves all four cleared.
     */
    private void setUserType(View view) {
        mOwner.setSelected(false);
        mOwner.setTextColor(getResources().getColor(R.color.selected_btn_color));
        mTenant.setSelected(false);
        mTenant.setTextColor(getResources().getColor(R.color.selected_btn_color));
        mMerchant.setSelected(false);
        mMerchant.setTextColor(getResources().getColor(R.color.selected_btn_color));
        mService.setSelected(false);
        mService.setTextColor(getResources().getColor(R.color.selected_btn_color));
        if (view instanceof Button) {
            Button selectedBtn = (Button) view;
            selectedBtn.setSelected(true);
            selectedBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Required by DialogClickListener; this screen takes no action for either button.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    /**
     * Pressing OK finishes this screen; the builder's default lets back dismiss the dialog without
     * finishing.
     */
    private void showDialog(String message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignupActivity.this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
