/*
 * Shows the signed-in user's profile and lets them edit and save it. onCreateView inflates the
 * layout, initializeViews looks up the views and wires their listeners, and updateData fills them
 * from the UserAccount held in DataHolder. The fields stay read-only until the Edit label is
 * tapped; tapping it again as Save runs updateProfile. updateProfile checks the input, writes it
 * into the shared account, may change the password and upload a newly picked picture, then sends
 * the account to BackendServer, and for merchants also their MerchantInfo. Picker and camera
 * results come back through onActivityResult into fields that updateProfile later reads, and
 * mUploadInProgress lets the concurrent callbacks decide which one closes the progress dialog and
 * shows the final alert.
 */
package com.jalvavio.dera.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.AddApartmentActivity;
import com.jalvavio.dera.activity.MainActivity;
import com.jalvavio.dera.activity.SelectApartment;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantDetails;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.server.image.ImageUploadHelper;
import com.jalvavio.dera.server.image.ImageUploadListener;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.ImageCaptureHelper;
import com.jalvavio.dera.utils.PermissionRequest;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ProfileFragment extends Fragment implements DialogClickListener{
    static final int REQUEST_IMAGE_GET = 1;
    private static final int YOUR_SELECT_PICTURE_REQUEST_CODE = 0;

    private static final String TAG = ProfileFragment.class.getName();
    public static final int IMAGE_HEIGHT = 520;
    public static final int IMAGE_WIDTH  = 360;
    public static final int PERM_PICTURE_CODE  = 1234;
    public static final String[] PERMS_TAKE_PICTURE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ImageView mProfileImage = null;
    /**
     * Request codes for the two apartment screens, matched in onActivityResult. Because they are
     * non-final they cannot be switch labels, so they are compared with if/else there.
     */
    public static int APARTMENT_REQ_CODE = 1;
    public static int APARTMENT_MERCHANT_CODE = 2;
    /**
     * Set only from a SelectApartment result. updateProfile copies it into the account only when
     * it is non-null, so a save without a new pick keeps the account's existing key.
     */
    private String mApartmentKey;


    /**
     * Set from the image capture result. A non-null value is what makes updateProfile start an
     * upload, although the upload sends the Uri kept by mImageHelper rather than this bitmap.
     */
    private Bitmap mSelectedBitmap  = null;
    private Bitmap mCurrentUserImageBitmap = null;
    private Uri mSelectedImageUri    = null;
    private String mActualFilePath   = null;
    private String mUpdatedImageUrl  = null;
    /**
     * A new helper is created on every save. Each callback checks for null before dismissing it,
     * because a callback may run before any save has created one.
     */
    private ProgressDialogHelper mProgressDialog = null;

    private Button mOwner ,mTenant, mMerchant, mService;
    private EditText mPassword;
    private EditText mConfirmPwd;
    private EditText mName;
    private EditText mEmail;
    private EditText mMobile;
    private ImageCaptureHelper mImageHelper;
    private EditText mApartmentName;
    private EditText mApartmentNumber;
    private EditText mTowername;
    private EditText mContactus;
    private EditText mPhone1;
    private EditText mPhone2;
    private Button mSubmit;
    private TextView mTvEdit;

    // 0 owner, 1 tenant, 2 merchant, 3 service provider
    private int mUserType;

    private Uri outputFileUri;
    private View    mLayoutView = null;
    /**
     * True from the start of a picture upload until one of its two listener methods runs. The
     * profile and merchant success handlers read it and leave the dialog, the alert and the
     * restart of MainActivity to the upload while it runs.
     */
    private boolean mUploadInProgress = false;
    private LinearLayout mMerchantSubLayout;
    private LinearLayout mApartmentParentLayout;
    /**
     * Filled from the merchant address screen. Only its merchant name is used here, as the text of
     * mApartmentName.
     */
    private MerchantDetails mMerchantDetails;

    /**
     * Builds the view in a fixed order: it inflates the layout and sets up the back arrow, then
     * initializeViews and then updateData, which writes into the views initializeViews has just
     * looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        mLayoutView = inflater.inflate(R.layout.profile_layout, container, false);
        ImageView menuImage = (ImageView) mLayoutView.findViewById(R.id.home_btn);
        mTvEdit = (TextView) mLayoutView.findViewById(R.id.tv_edit);
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setImageDrawable(getResources().getDrawable(R.drawable.left_arrow));
        // The arrow is made visible just above, but it only stays visible when the host is
        // MainActivity. In any other host it is invisible and still keeps its space in the layout.
        Activity activity = getActivity();
        if(activity instanceof MainActivity) {
            menuImage.setVisibility(View.VISIBLE);
        } else {
            menuImage.setVisibility(View.INVISIBLE);
        }

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        initializeViews(mLayoutView);
        updateData();
        return mLayoutView;
    }

    /**
     * Looks up every field and sets the click handlers for the picture, the role buttons, the
     * apartment field, submit and the Edit label. It then applies the stored account's user type
     * over the default owner choice.
     */
    private void initializeViews(View view) {
        mTvEdit.setVisibility(View.VISIBLE);
        mProfileImage = (ImageView) view.findViewById(R.id.profile_img);
        // The picture starts inactive. Only the Edit label makes it clickable, and a successful
        // save makes it inactive again.
        mProfileImage.setClickable(false);
        mProfileImage.setEnabled(false);
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When verifyStoragePermission returns false nothing opens here.
                // onRequestPermissionsResult repeats these steps once a grant for the read-storage
                // request code arrives.
                if (PermissionRequest.verifyStoragePermission(getActivity())) {
                    // The file name comes from Utils.getKey applied to the account email. The same
                    // key serves as the user id and as the image path name in updateProfile.
                    String filename = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
                    outputFileUri = mImageHelper.openImageIntent(filename, ProfileFragment.this);
                }
            }
        });

        // The helper is created after the listener above but before any click can reach it, so the
        // listener always finds it set.
        mImageHelper = new ImageCaptureHelper(getActivity(), getActivity());
        mEmail  = (EditText) view.findViewById(R.id.edtemail_signup);
        mName   = (EditText) view.findViewById(R.id.name_signup);
        mMobile = (EditText) view.findViewById(R.id.signup_mobile);
        mOwner = (Button) view.findViewById(R.id.owner_btn);
        mTenant = (Button) view.findViewById(R.id.tenant_btn);
        mMerchant = (Button) view.findViewById(R.id.merchant_btn);
        mService = (Button) view.findViewById(R.id.service_btn);
        mApartmentParentLayout =(LinearLayout) view.findViewById(R.id.apartmentlayout);
        // Owner is only the starting choice. The account check below and then updateData replace
        // it with the stored user type.
        setUserType(mOwner);
        mUserType = Constants.USERTYPE_OWNER;
        mOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserType(view);
                mUserType = Constants.USERTYPE_OWNER;
                // mApartmentName and mTowername are assigned further down in this method. That
                // works because these handlers only run on a click, after initializeViews has
                // returned.
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mApartmentParentLayout.setVisibility(View.VISIBLE);
            }
        });
        mTenant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserType(view);
                mUserType = Constants.USERTYPE_TENANT;
                mApartmentName.setHint(getResources().getString(R.string.apartmentname_hint));
                mTowername.setHint(getResources().getString(R.string.tower_name));
                mApartmentParentLayout.setVisibility(View.VISIBLE);
            }
        });

        mMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserType(view);
                mUserType = Constants.USERTYPE_MERCHANT;
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
                mTowername.setHint(getResources().getString(R.string.merchant_address));
                // A merchant hides the apartment block and reuses the name and tower fields, with
                // new hints, for the merchant name and address.
                mApartmentParentLayout.setVisibility(View.GONE);
            }
        });

        mApartmentName = (EditText) view.findViewById(R.id.apratment_signup);
        // TYPE_NULL stops the soft keyboard from opening. The text is filled from the result of
        // the screen that the click opens.
        mApartmentName.setInputType(InputType.TYPE_NULL);
        mApartmentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Merchants and service providers go to AddApartmentActivity with the usertype and
                // fromProfile extras under APARTMENT_MERCHANT_CODE. Every other type goes to
                // SelectApartment under APARTMENT_REQ_CODE.
                if(mUserType == Constants.USERTYPE_MERCHANT || mUserType == Constants.USERTYPE_SERVICE){
                    Intent intent = new Intent(getActivity(), AddApartmentActivity.class);
                    intent.putExtra("usertype", mUserType);
                    intent.putExtra("fromProfile", true);
                    startActivityForResult(intent,ProfileFragment.APARTMENT_MERCHANT_CODE);
                }
                else {
                    Intent intent = new Intent(getActivity(), SelectApartment.class);
                    startActivityForResult(intent, ProfileFragment.APARTMENT_REQ_CODE);
                }

            }
        });
        mApartmentNumber = (EditText) view.findViewById(R.id.building_signup);
        mTowername = (EditText) view.findViewById(R.id.block_signup);
        mMerchantSubLayout = (LinearLayout) view.findViewById(R.id.merchant_sublayout);
        mContactus = (EditText) view.findViewById(R.id.contactus_edt);
        mPhone1 = (EditText) view.findViewById(R.id.phonenumb1_edt);
        mPhone2 = (EditText) view.findViewById(R.id.phonenumb2_edt);
        mPassword = (EditText) view.findViewById(R.id.edtchnge_pwd);
        mConfirmPwd = (EditText) view.findViewById(R.id.edtreenterpassword);
        mSubmit = (Button) view.findViewById(R.id.btnsignup);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });
        // The stored type wins over the owner default. A merchant also gets the merchant
        // sub-layout with the contact and phone fields. A service provider only loses the
        // apartment block and has the name hint changed.
        UserAccount account = DataHolder.getInstance().getmAccountDetails();
        if(account != null) {
            mUserType = account.getUser_type();
            if(mUserType == Constants.USERTYPE_MERCHANT){
                mApartmentParentLayout.setVisibility(View.GONE);
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
                mMerchantSubLayout.setVisibility(View.VISIBLE);
            }
            else if(mUserType == Constants.USERTYPE_SERVICE){
                mApartmentParentLayout.setVisibility(View.GONE);
                mApartmentName.setHint(getResources().getString(R.string.merchant_name));
            }
        }

        // The label works as a toggle. Text equal to "Save" means edit mode is on, so the tap
        // triggers submit. Any other text switches edit mode on. mEmail is never enabled, so the
        // email that the user key comes from cannot be changed here.
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTvEdit.getText().toString().equals("Save")){
                    mSubmit.performClick();
                }else {
                    mTvEdit.setText("Save");
                    mName.setEnabled(true);
                    mApartmentName.setEnabled(true);
                    mApartmentNumber.setEnabled(true);
                    mMobile.setEnabled(true);
                    mPassword.setEnabled(true);
                    mConfirmPwd.setEnabled(true);
                    mTowername.setEnabled(true);
                    mContactus.setEnabled(true);
                    mPhone1.setEnabled(true);
                    mPhone2.setEnabled(true);
                    mProfileImage.setClickable(true);
                    mProfileImage.setEnabled(true);
                    mName.requestFocus();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);

    }

    /**
     * Both DialogClickListener methods are left empty, so tapping a dialog button has no further
     * effect in this fragment.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    /**
     * Acts only on the read-storage request code. Any other code falls through the switch and
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Received permission request");
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Permission granted");
                    // On a grant it builds the same file name and opens the same picker as the
                    // picture click handler.
                    String filename = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
                    outputFileUri = mImageHelper.openImageIntent(filename, this);
                } else {
                    Log.e(TAG, "Permission denied");
                }
                return;

        }
    }


    /**
     * Works out which request a result belongs to by its code. Apartment and merchant results need
     * RESULT_OK and non-null data. The image branch hands data straight to the helper without
     * checking the result code.
     */
    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent data) {
        Log.d(TAG, "Fragment onActivity result");
        if(reqcode == ProfileFragment.APARTMENT_REQ_CODE) {
            if (resultcode == Activity.RESULT_OK) {
                if(data != null) {
                    String apartmentname = data.getStringExtra("apartmentname");
                    // The key is stored even when the name is not valid, and in that case the
                    // field keeps its old text. For example, a valid name "Lake View" replaces the
                    // text and a new key is taken along with it.
                    mApartmentKey = data.getStringExtra("apartment_key");
                    Log.d(TAG, "Selected apartment is "+apartmentname);
                    if(DataValidator.isValid(apartmentname)) {
                        mApartmentName.setText(apartmentname);
                    }
                }
            }
        }
        else if(reqcode == APARTMENT_MERCHANT_CODE){
            if (resultcode == Activity.RESULT_OK) {
                if(data != null) {
                    // The merchant screen returns a serialized MerchantDetails under
                    // "merchant_address". The field text changes only when that object has a valid
                    // merchant name.
                    mMerchantDetails = (MerchantDetails) data.getSerializableExtra("merchant_address");
                    if (mMerchantDetails != null && DataValidator.isValid(mMerchantDetails.getMerchant_name())) {
                        mApartmentName.setText(mMerchantDetails.getMerchant_name());
                    }
                }
            }
        }
        else if(reqcode == 0) {
            // When doImageCapture returns a bitmap it is shown at once and also stored in
            // DataHolder. A later updateData then shows it from there without downloading it
            // again.
            mSelectedBitmap = mImageHelper.doImageCapture(data);
            if(mSelectedBitmap != null){
                mProfileImage.setImageBitmap(mSelectedBitmap);
                DataHolder.getInstance().setmCurrentUserProfileImage(mSelectedBitmap);
            }
        }

    }

    /**
     * Clears the selected state on the owner, tenant and merchant buttons, then marks the given
     * view if it is a Button. For example, passing mTenant leaves only tenant selected, with white
     * text. A view that is not a Button leaves all three cleared.
     */
    private void setUserType(View view) {

        mOwner.setSelected(false);
        mOwner.setTextColor(getResources().getColor(R.color.selected_btn_color));
        mTenant.setSelected(false);
        mTenant.setTextColor(getResources().getColor(R.color.selected_btn_color));
        mMerchant.setSelected(false);
        mMerchant.setTextColor(getResources().getColor(R.color.selected_btn_color));
        if(view instanceof  Button) {
            Button selectedBtn = (Button) view;
            selectedBtn.setSelected(true);
            selectedBtn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Maps a stored user type onto its button. Any value other than owner, tenant or merchant
     * leaves the current selection unchanged.
     */
    private void setUserValue(int val){
        switch (val){
            case Constants.USERTYPE_OWNER:
                setUserType(mOwner);
                break;
            case Constants.USERTYPE_TENANT:
                setUserType(mTenant);
                break;
            case Constants.USERTYPE_MERCHANT:
                setUserType(mMerchant);
                break;

            default:
                break;

        }
    }
    /**
     * Copies the shared account into the fields, choosing merchant, service or apartment fields by
     * type. The picture comes from the bitmap kept in DataHolder, or is downloaded when none is
     * kept. With no account, nothing is filled.
     */
    private void updateData() {
        Log.d(TAG, "Update profile data");
        UserAccount account = DataHolder.getInstance().getmAccountDetails();
        if(account != null) {
            if(DataValidator.isValid(account.getFull_name())) {
                mName.setText(account.getFull_name());
            }
            setUserValue(account.getUser_type());
            // mUserType is set again here because updateProfile's branches depend on it, even if
            // the role buttons were never touched.
            mUserType = account.getUser_type();

                if(mUserType == Constants.USERTYPE_MERCHANT) {
                    // Merchant contact and phone numbers come from the MerchantInfo held in
                    // DataHolder, and the merchant name comes from the account.
                    MerchantInfo info = DataHolder.getInstance().getmCurrentMerchantInfo();
                    setEditTxtData(mApartmentName, account.getMerchant_name());
                    setEditTxtData(mContactus,info.getMerchant_contact_us());
                    setEditTxtData(mPhone1,info.getMerchant_phone1());
                    setEditTxtData(mPhone2,info.getMerchant_phone2());


                }
                else if(mUserType == Constants.USERTYPE_SERVICE){
                    setEditTxtData(mApartmentName, account.getMerchant_name());

                }
                else {
                    setEditTxtData(mApartmentName,account.getApartment_name());
                    setEditTxtData(mApartmentNumber,account.getFlat_number());
                    setEditTxtData(mTowername,account.getTower_block_number());
                }
                setEditTxtData(mMobile,account.getMobile_no());
                setEditTxtData(mEmail,account.getEmail());
            // A bitmap kept in DataHolder from an earlier capture or download avoids any network
            // call.
            if(DataHolder.getInstance().getmCurrentUserProfileImage() != null) {

                    mProfileImage.setImageBitmap(DataHolder.getInstance().getmCurrentUserProfileImage());
            }
            else {
                final String name = Utils.getKey(account.getEmail());
                // Built the same way as the path in uploadProfileImage, "users/" + key + ".png",
                // so a picture uploaded for this email is the one fetched here.
                final String path = "users/" + name + ".png";

                ImageDownloadHelper.getInstance().getImageURL(path, new ResponseListener() {

                    @Override
                    public void onSuccess(int resultcode, Object response) {

                        Log.d(TAG, "response received");
                        final Uri uri = (Uri)response;
                        if (uri != null) {
                            // Picasso shows the user drawable while loading and if loading fails.
                            // A null Uri leaves the view unchanged.
                            Picasso.with(getActivity()).load(uri).error(R.drawable.user).placeholder(R.drawable.user).into(mProfileImage, new Callback(){
                                @Override
                                public void onSuccess() {
                                    // The downloaded bitmap is read back from the ImageView, which
                                    // relies on its drawable being a BitmapDrawable, and is kept
                                    // in DataHolder for the next time.
                                    Bitmap image = ((BitmapDrawable) mProfileImage.getDrawable()).getBitmap();
                                    DataHolder.getInstance().setmCurrentUserProfileImage(image);

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }

                    // On a failed URL lookup the image view keeps whatever the layout gave it.
                    @Override
                    public void onFailure(String msg) {
                    }
                });


            }
        }

    }

    /**
     * Writes only values that DataValidator accepts. Null or invalid values leave the field's
     * current text and hint alone.
     */
    private void setEditTxtData(EditText view,String val){
        if(DataValidator.isValid(val)){
            view.setText(val);
        }
    }

    /**
     * Sends a new MerchantInfo built from the fields and keyed by the same user id as the profile.
     * The contact text is always set, while each phone is set only when valid. The success alert
     * appears only when no picture upload is still running. A failure always dismisses the dialog
     * and shows the server's message.
     */
    private void updateMerchantDetails(){
        MerchantInfo info = new MerchantInfo();
        info.setMerchant_contact_us(mContactus.getText().toString());
        if(DataValidator.isValid(mPhone1.getText().toString())) {
            info.setMerchant_phone1(mPhone1.getText().toString());
        }
        if(DataValidator.isValid(mPhone2.getText().toString())) {
            info.setMerchant_phone2(mPhone2.getText().toString());
        }

        // Marks the update with the device time in milliseconds since the epoch.
        info.setUpdated_at(System.currentTimeMillis());

        info.setMerchant_name(mApartmentName.getText().toString());
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            BackendServer.getInstance().updateMerchantInfo(userid,info, new ResponseListener() {
                    @Override
                    public void onSuccess(int resultcode, Object response) {
                        if(!mUploadInProgress) {
                            if (mProgressDialog != null) {
                                mProgressDialog.cancelProgressDialog();
                            }
                            AlertDialogHelper.showSimpleAlertDialog(getActivity(),"Profile updated successfully");
                        }
                    }

                @Override
                public void onFailure(String msg) {
                    Log.e(TAG,"Error while updating merchant profile");
                    if (mProgressDialog != null) {
                        mProgressDialog.cancelProgressDialog();
                    }
                    AlertDialogHelper.showSimpleAlertDialog(getActivity(), msg);
                }
            });

    }

    private void updateServiceProviderImagePath(final String userid, String imgpathval){
        BackendServer.getInstance().updateServiceProviderImagePath(userid,imgpathval);
    }
    /**
     * Uploads the Uri that mImageHelper recorded to "users/<userid>.png". Both outcomes dismiss
     * the dialog, show an alert and clear mUploadInProgress. The flag is only cleared after the
     * alert, so a profile callback that arrives in between still leaves the alert to the upload.
     */
    private void uploadProfileImage(final String userid) {

        final String imagePath = "users/" + userid + ".png";
                    Log.d(TAG,"Upload image "+imagePath);
                    ImageUploadHelper.getInstance().uploadImage(getActivity(), mImageHelper.getmSelectedImageUri(),
                            null, imagePath, new ImageUploadListener() {
                                @Override
                                public void onImageUploaded(Object response) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.cancelProgressDialog();
                                        }

                                        AlertDialogHelper.showSimpleAlertDialog(getActivity(),"Update profile successfull");
                                    mUploadInProgress = false;
                                }

                                @Override
                                public void onImageUploadFailed(String error) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.cancelProgressDialog();
                                    }
                                    AlertDialogHelper.showSimpleAlertDialog(getActivity(),"Unable to upload image. Try again");
                                    mUploadInProgress = false;
                                }
                            });

    }

    /**
     * Checks name, email, mobile and the apartment or merchant name. Any failure returns silently,
     * except a password mismatch, which marks the repeat field. Then it starts, with one progress
     * dialog, an optional password change, an optional picture upload and the profile update, all
     * at the same time.
     */
    private void updateProfile() {
        Log.d(TAG, "Updating profile");
        if(DataValidator.isDataValid(mName) && DataValidator.isDataValid(mEmail) && DataValidator.isMobileNumValid(mMobile)) {
                if (DataValidator.isDataValid(mApartmentName)) {

                    String confpwd = mConfirmPwd.getText().toString();

                    // This is the shared DataHolder account, so the new name and mobile are in
                    // memory before the server confirms them, and stay there even when the method
                    // returns early below.
                    UserAccount account = DataHolder.getInstance().getmAccountDetails();
                    account.setFull_name(mName.getText().toString());
                    account.setMobile_no(mMobile.getText().toString());

                    if (mUserType == Constants.USERTYPE_OWNER || mUserType == Constants.USERTYPE_TENANT) {
                        // Owners and tenants also need a flat number and a tower. Without them the
                        // method returns before any dialog or server call.
                        if (DataValidator.isDataValid(mApartmentNumber) && DataValidator.isDataValid(mTowername)) {
                            account.setFlat_number(mApartmentNumber.getText().toString());
                            account.setTower_block_number(mTowername.getText().toString());
                            account.setApartment_name(mApartmentName.getText().toString());
                            if (mApartmentKey != null) {
                                account.setApartment_key(mApartmentKey);
                            }
                        }
                        else {
                            return;
                        }
                    }
                    else if(mUserType == Constants.USERTYPE_MERCHANT && DataValidator.isDataValid(mContactus)){
                        account.setMerchant_name(mApartmentName.getText().toString());
                    }
                    else if(mUserType == Constants.USERTYPE_SERVICE){
                        account.setMerchant_name(mApartmentName.getText().toString());
                    }

                    mProgressDialog = new ProgressDialogHelper(getActivity());
                    mProgressDialog.showProgressDialog(getResources().getString(R.string.update_profile));
                    // Cleared on each save so that a flag left over from an earlier upload cannot
                    // hold back this save's alert.
                    mUploadInProgress = false;
                    // The same key names the profile record, the merchant record and the picture
                    // path.
                    final String userid = Utils.getKey(account.getEmail());
                    // A new password is changed when it was typed twice alike.
                    String newpwd = mPassword.getText().toString();
                    if (DataValidator.isValid(newpwd)) {
                        // A mismatch dismisses the dialog and returns before any server call, for
                        // example "abc1" against "abc2". An empty new password skips the change
                        // completely.
                        if (!newpwd.equals(confpwd)) {
                            mProgressDialog.cancelProgressDialog();
                            mConfirmPwd.setError("Password and Repeat password are different");
                            return;
                        }
                        // The password change runs in parallel with the profile update, and only
                        // its failure is reported, in a separate alert.
                        BackendServer.getInstance().changePassword(newpwd, new ResponseListener() {
                            @Override
                            public void onSuccess(int resultcode, Object response) {
                                // The profile's own success message covers it.
                            }

                            @Override
                            public void onFailure(String msg) {
                                AlertDialogHelper.showSimpleAlertDialog(getActivity(), msg);
                            }
                        });
                    }
                    // The flag is set before the upload starts so that a profile success arriving
                    // during the upload leaves the dialog and the alert alone.
                    if (mSelectedBitmap != null) {
                        mUploadInProgress = true;
                        uploadProfileImage(userid);

                    }
                    // On success the fields are locked again and the label goes back to "Edit",
                    // which is the text the Edit handler compares against "Save".
                    BackendServer.getInstance().updateProfile(userid, account, new ResponseListener() {
                        @Override
                        public void onSuccess(int resultcode, Object response) {
                            mName.setEnabled(false);
                            mApartmentName.setEnabled(false);
                            mApartmentNumber.setEnabled(false);
                            mMobile.setEnabled(false);
                            mPassword.setEnabled(false);
                            mConfirmPwd.setEnabled(false);
                            mTowername.setEnabled(false);
                            mContactus.setEnabled(false);
                            mPhone1.setEnabled(false);
                            mPhone2.setEnabled(false);
                            mProfileImage.setClickable(false);
                            mProfileImage.setEnabled(false);
                            mTvEdit.setText("Edit");
                                // For merchants the second request, updateMerchantDetails, closes
                                // the dialog and shows the alert. That is also why the restart
                                // below leaves merchants out.
                                if(mUserType == Constants.USERTYPE_MERCHANT){
                                    updateMerchantDetails();
                                }else if(mUserType == Constants.USERTYPE_SERVICE){
                                    if(!mUploadInProgress) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.cancelProgressDialog();
                                        }
                                        AlertDialogHelper.showSimpleAlertDialog(getActivity(), "Profile updated successfully");
                                    }

                                }
                                else {
                                    if(!mUploadInProgress) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.cancelProgressDialog();
                                        }
                                        AlertDialogHelper.showSimpleAlertDialog(getActivity(),"Profile updated successfully");
                                    }
                                }

                            if(getActivity() instanceof MainActivity && mUserType != Constants.USERTYPE_MERCHANT && !mUploadInProgress){
                                Intent intent = new Intent(getActivity(), MainActivity.class).putExtra("type", "profile");
                                // NEW_TASK with CLEAR_TASK finishes every activity in the task and
                                // starts a fresh MainActivity, so this fragment's host goes away
                                // right after the alert is shown. While a merchant's details or a
                                // picture are still being saved, this screen stays instead.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }

                        // On failure the fields stay enabled and the label stays "Save", so the
                        // user can correct the input and save again.
                        @Override
                        public void onFailure(String msg) {
                            if (mProgressDialog != null) {
                                mProgressDialog.cancelProgressDialog();
                            }

                            AlertDialogHelper.showSimpleAlertDialog(getActivity(), msg);
                        }
                    });
                }
        }
    }
}
