/*
 * Shows a form that creates or edits the signed-in user's service profile: group, name,
 * description, two mobile numbers, a logo and a grid of photos. onCreateView reads the provider
 * held in DataHolder once, and that decides the mode: with a provider, the form is filled from it
 * and submit calls updateProvider; without one, submit calls createServiceProvider. Image picks
 * start in captureimage and come back in onActivityResult under request code 0, where
 * isProfileImage sends the picture either to the logo or to mPhotos. Photos removed in the grid
 * reach mDeleteList through onImageDeleted, and deletePhotos removes them from storage after a
 * successful update.
 */
package com.jalvavio.dera.fragment.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.AddGroupActivity;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.MainActivity;
import com.jalvavio.dera.adapters.PhotosAddAdapter;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ImageDeleteListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.PhotoCaptured;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.server.image.ImageUploadHelper;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.FirebaseImageLoader;
import com.jalvavio.dera.utils.ImageCaptureHelper;
import com.jalvavio.dera.utils.PermissionRequest;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the photo adapter's ImageDeleteListener, so removals made in the grid are reported
 * back to this fragment.
 */
public class MyServiceFragment extends Fragment implements DialogClickListener,ImageDeleteListener{

    private static final String TAG = MyServiceFragment.class.getName();
    private EditText mName;
    private EditText mAbout;
    private EditText mMobile1;
    private EditText mMobile2;
    private EditText mGroupname;
    private GridView mGrid;
    private PhotosAddAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is enough to show a photo. Stored photos carry only an output file
     * path, while new picks carry a bitmap and an input URI; the whole list goes to the backend on
     * submit.
     */
    private List<PhotoCaptured> mPhotos = new ArrayList<>();
    /**
     * Request code for AddGroupActivity; onActivityResult accepts it only together with RESULT_OK.
     */
    public static final int REQUEST_GROUP = 4;
    /**
     * Stays null until a group is picked; updateProvider then falls back to the stored group key.
     */
    private ServiceType mSelectedServiceType;
    /**
     * Decides where the next picked image goes: true for the logo, false for the photo grid.
     */
    boolean isProfileImage = false;
    /**
     * URI of a newly picked logo, or null when none was picked; passed as is to the backend on
     * create and update.
     */
    Uri mServiceProviderLoogo = null;
    private ProgressDialogHelper mProgressDialog;
    private ImageView mServiceProviderImage;
    private ImageView mServiceProviderImage1;
    int usertype;
    /**
     * Photos the user removed from the grid, kept until deletePhotos runs after a successful
     * update.
     */
    private List<PhotoCaptured> mDeleteList = new ArrayList<>();
    private List<PhotoCaptured> mAddedList = new ArrayList<>();
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_service_layout, container, false);
        TextView title = (TextView)view.findViewById(R.id.actionbar_title);
        // Read before initializeViews runs, because initializeViews uses it to set the button text
        // and to prefill the form.
        mCurrentProvider = DataHolder.getInstance().getmCurrentSelectedProvider();
        String titleTxt = "Create Service";
        if(mCurrentProvider != null){
            titleTxt = "My Service";
        }
        title.setText(titleTxt);
        ImageView menuImage = (ImageView)view.findViewById(R.id.home_btn);
        menuImage.setVisibility(View.VISIBLE);
        menuImage.setImageDrawable(getResources().getDrawable(R.drawable.left_arrow));
        mServiceProviderImage = (ImageView)view.findViewById(R.id.service_provider_image);
        mServiceProviderImage1 = (ImageView)view.findViewById(R.id.service_provider_image_1);
        // The back arrow is shown only when the host is MainActivity, which overrides the VISIBLE
        // set just above.
        Activity activity = getActivity();
        if(activity instanceof MainActivity){
            menuImage.setVisibility(View.VISIBLE);
        }else{
            menuImage.setVisibility(View.INVISIBLE);
        }
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        initializeViews(view);
        usertype = DataHolder.getInstance().getmAccountDetails().getUser_type();
        return view;
    }

    private void initializeViews(View view) {
        mGrid = (GridView)view.findViewById(R.id.service_photos);
        mAdapter = new PhotosAddAdapter(getActivity());
        // Sharing mPhotos with the adapter is what lets onActivityResult and updateUI add items
        // without going through the adapter.
        mAdapter.setItemList(mPhotos);
        mGrid.setAdapter(mAdapter);
        mAdapter.setmListener(this);
        mGroupname = (EditText)view.findViewById(R.id.edtGroupname);
        // TYPE_NULL keeps the keyboard away, so the group can only be set by the picker. When
        // updateUI disables this field, the click listener can't fire, mSelectedServiceType stays
        // null, and updateProvider keeps the stored group key.
        mGroupname.setInputType(InputType.TYPE_NULL);
        mGroupname.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                startActivityForResult(intent, REQUEST_GROUP);
            }
        });
        mName = (EditText)view.findViewById(R.id.edtfullname);
        mAbout = (EditText)view.findViewById(R.id.edtabtService);
        mMobile1 = (EditText)view.findViewById(R.id.edtMobile1);
        mMobile2 = (EditText)view.findViewById(R.id.edtMobile2);
        ImageView add = (ImageView)view.findViewById(R.id.add_img);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the permission check, so a capture started from
                // onRequestPermissionsResult uses it too.
                isProfileImage = false;
                if(PermissionRequest.verifyStoragePermission(getActivity())){
                    captureimage();
                }
            }
        });
        mServiceProviderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isProfileImage = true;
                if(PermissionRequest.verifyStoragePermission(getActivity())){
                    captureimage();
                }
            }
        });
        // The picked image replaces mServiceProviderImage on screen and picks again the same way.
        mServiceProviderImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mServiceProviderImage.performClick();
            }
        });
        // One button serves both modes; the choice is made at click time from mCurrentProvider.
        Button submit = (Button)view.findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentProvider != null) {
                    updateProvider();
                } else {
                    createServiceProvider();
                }
            }
        });
        // Edit mode: the label changes and the form is filled from the stored record.
        if(mCurrentProvider != null) {
            submit.setText("Update");
            updateUI();
        }
    }

/**
 * Only photos with an output path, meaning ones loaded from the stored record, can match. New
 * picks have just an input URI and are skipped. Each removed photo is compared case-insensitively
 * with the stored paths, and the stored spelling is deleted at the first match. For example, a
 * removed "a.png" against stored ["A.png", "b.png"] deletes "A.png" once.
 */
private void deletePhotos(){
    Log.d(TAG, "delete photos");
    for(PhotoCaptured photo:mDeleteList){
        String outputpath = photo.getOutputfile();
        Log.d(TAG, "Output file is " + outputpath);
       if(outputpath != null){
           for(String path:mCurrentProvider.getPhotos()){
               if(path.equalsIgnoreCase(outputpath)){
                   ImageUploadHelper.getInstance().deleteImage(path);
                   break;
               }
           }
       }
    }
}
    /**
     * Each field is set only when DataValidator.isValid accepts the stored value, so empty values
     * leave the layout's defaults in place. A stored group name also locks the group field.
     */
    private void updateUI(){
        if(mCurrentProvider != null){
            if(DataValidator.isValid(mCurrentProvider.getGroup_name())){
                mGroupname.setText(mCurrentProvider.getGroup_name());
                mGroupname.setEnabled(false);
            }
            if(DataValidator.isValid(mCurrentProvider.getDescription())){
                mAbout.setText(mCurrentProvider.getDescription());
            }
            if(DataValidator.isValid(mCurrentProvider.getFull_name())){
                mName.setText(mCurrentProvider.getFull_name());
            }
            if(DataValidator.isValid(mCurrentProvider.getMobile_no())){
                mMobile1.setText(mCurrentProvider.getMobile_no());
            }
            if(DataValidator.isValid(mCurrentProvider.getMobile_no_1())){
                mMobile2.setText(mCurrentProvider.getMobile_no_1());
            }
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            // The account's email key is used twice in the path below, the same layout the
            // uploader is handed.
            String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            try{
                // The logo path has the form service/<group_key>/<userid>/<userid>.png. Glide
                // loads it through FirebaseImageLoader and shows app_logo if the load fails.
                String imagepath = "service/" + mCurrentProvider.getGroup_key() + "/" + userid + "/" + userid + ".png";
                StorageReference riversRef = storageReference.child(imagepath);
                Glide.with(getActivity()).using(new FirebaseImageLoader()).load(riversRef).error(R.drawable.app_logo).into(mServiceProviderImage);
                // Stored photos are added once: a view made again keeps the photos already in
                // mPhotos or removed into mDeleteList.
                if(mCurrentProvider.getPhotos() != null && mCurrentProvider.getPhotos().size() > 0 && mPhotos.isEmpty() && mDeleteList.isEmpty()){
                    for(String photopath:mCurrentProvider.getPhotos()){
                        PhotoCaptured photos = new PhotoCaptured();
                        photos.setOutputfile(photopath);
                        mPhotos.add(photos);
                    }

                    mAdapter.notifyDataSetChanged();

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds the whole record from the form. Location fields and the creator are copied
     * unchanged from mCurrentProvider, so the update does not drop them.
     */
    private void updateProvider(){
        // Unlike createServiceProvider, the first mobile number here is checked with
        // isMobileNumValid. If any check fails, nothing is sent.
        if (DataValidator.isDataValid(mGroupname) && DataValidator.isDataValid(mName)
                && DataValidator.isDataValid(mAbout) && DataValidator.isMobileNumValid(mMobile1)) {
            RegisteredServices provider = new RegisteredServices();
            provider.setGroup_name(mGroupname.getText().toString());
            provider.setFull_name(mName.getText().toString());
            // The merchant name is the full name with surrounding whitespace trimmed, while
            // full_name keeps the text exactly as typed.
            provider.setMerchant_name(mName.getText().toString().trim());
            provider.setMerchant_state(mCurrentProvider.getMerchant_state());
            provider.setMerchant_city(mCurrentProvider.getMerchant_city());
            provider.setMerchant_full_address(mCurrentProvider.getMerchant_full_address());
            provider.setMerchant_longitude(mCurrentProvider.getMerchant_longitude());
            provider.setMerchant_latitude(mCurrentProvider.getMerchant_latitude());
            provider.setCreated_by(mCurrentProvider.getCreated_by());
            provider.setCreated_at(mCurrentProvider.getCreated_at());
            provider.setDescription(mAbout.getText().toString());
            provider.setMobile_no(mMobile1.getText().toString());
            // The second number is set only when valid; otherwise the new record leaves it unset.
            if(DataValidator.isValid(mMobile2.getText().toString())){
                provider.setMobile_no_1(mMobile2.getText().toString());
            }
            if(mSelectedServiceType == null){
                provider.setGroup_key(mCurrentProvider.getGroup_key());
            }else {
                provider.setGroup_key(mSelectedServiceType.getGroup_key());
            }
            provider.setDescription(mAbout.getText().toString());

            // The stored photo path list is carried over as is, and the current grid contents
            // travel separately as mPhotos.
            if(mCurrentProvider.getPhotos() != null && mCurrentProvider.getPhotos().size() > 0){
                provider.setPhotos(mCurrentProvider.getPhotos());
            }
            provider.setUpdated_at(System.currentTimeMillis());
            // The update is addressed by the account's service key path plus the email-derived
            // user id.
            String path = DataHolder.getInstance().getmAccountDetails().getService_key_path();
            String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            mProgressDialog = new ProgressDialogHelper(getActivity());
            mProgressDialog.showProgressDialog("Updating service profile");
            // Unlike the create dialog, this one can be cancelled by the user.
            mProgressDialog.setCancellable(true);
            BackendServer.getInstance().updateProvider(getActivity(),path, userid, provider, mPhotos,mServiceProviderLoogo,new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    // Removed photos are deleted from storage only once the record no longer
                    // lists them.
                    deletePhotos();
                    if(mProgressDialog != null){
                        mProgressDialog.cancelProgressDialog();
                    }
                    // The toast is skipped when the fragment has already been detached from its
                    // activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Updated profile succesfully", Toast.LENGTH_SHORT).show();
                    }

                    // The profile is fetched again under the email-derived key, with no listener
                    // for the result.
                    String path = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
                    BackendServer.getInstance().fetchServiceProviderProfile(path, null);
                    // Only when hosted by MainActivity does success lead to HomeActivity; the
                    // clear flags leave HomeActivity as the only activity in the task.
                    if(getActivity() instanceof  MainActivity){
                        Intent intent = new Intent(MyServiceFragment.this.getActivity(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyServiceFragment.this.startActivity(intent);
                    }

                }

                @Override
                public void onFailure(String msg) {
                    if(mProgressDialog != null){
                        mProgressDialog.cancelProgressDialog();
                    }
                    // The server's message is shown as is in a simple alert, and the form keeps
                    // its input for another try.
                    AlertDialogHelper.showSimpleAlertDialog(MyServiceFragment.this.getActivity(), msg);
                }
            });

        }
    }

    private void createServiceProvider(){
        if (DataValidator.isDataValid(mGroupname) && DataValidator.isDataValid(mName)
                && DataValidator.isDataValid(mAbout) && DataValidator.isDataValid(mMobile1)) {
            RegisteredServices provider = new RegisteredServices();
            // created_at and updated_at each read the clock separately, so they can differ by a
            // few milliseconds.
            provider.setCreated_at(System.currentTimeMillis());
            provider.setGroup_name(mGroupname.getText().toString());
            provider.setFull_name(mName.getText().toString());
            // created_by holds the raw email, which ServiceProviderDetailFragment later turns into
            // a storage key.
            provider.setCreated_by(DataHolder.getInstance().getmAccountDetails().getEmail());
            provider.setGroup_key(mSelectedServiceType.getGroup_key());
            provider.setDescription(mAbout.getText().toString());
            provider.setMobile_no(mMobile1.getText().toString());
            if(DataValidator.isValid(mMobile2.getText().toString())){
                provider.setMobile_no_1(mMobile2.getText().toString());
            }
            provider.setUpdated_at(System.currentTimeMillis());
            // The new record is keyed by the email-derived user id, and the photos and logo URI
            // are handed to the backend along with it.
            String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            mProgressDialog = new ProgressDialogHelper(getActivity());
            mProgressDialog.showProgressDialog("Creating profile");
            BackendServer.getInstance().createServiceProvider(getActivity(), userid, provider, mPhotos, mServiceProviderLoogo, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    if(mProgressDialog != null){
                        mProgressDialog.cancelProgressDialog();
                    }
                    Toast.makeText(getActivity(), "Created profile succesfully", Toast.LENGTH_SHORT).show();
                    // The profile is fetched again only when the account already has a service key
                    // path.
                    String path = DataHolder.getInstance().getmAccountDetails().getService_key_path();
                    if(path != null){
                        BackendServer.getInstance().fetchServiceProviderProfile(path, null);
                    }
                    if(getActivity() instanceof  MainActivity){
                        Intent intent = new Intent(MyServiceFragment.this.getActivity(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyServiceFragment.this.startActivity(intent);
                    }

                }

                @Override
                public void onFailure(String msg) {
                    if(mProgressDialog != null){
                        mProgressDialog.cancelProgressDialog();
                    }
                    AlertDialogHelper.showSimpleAlertDialog(MyServiceFragment.this.getActivity(), msg);
                }
            });
        }
    }

    /**
     * Replaced on every captureimage call; onActivityResult reads the bitmap and URI from the
     * latest instance.
     */
    private ImageCaptureHelper mImageHelper;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG,"Received permission request");
        // Only the storage request code is handled, and results for any other code are ignored.
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty result array counts as a denial, which is only logged, and no picker
                // opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                captureimage();
                } else {
                     Log.e(TAG,"Permission denied");
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent data){
        Log.d(TAG,"Fragment onActivity result");
        // Request code 0 is read as an image pick. If doImageCapture returns null, nothing
        // changes.
        if (reqcode == 0) {
           Bitmap image = mImageHelper.doImageCapture(data);
            if(image != null){
                if(isProfileImage) {
                    // The picked logo is shown in the second image view, which replaces the first
                    // on screen, and its URI is kept for submit.
                    mServiceProviderImage1.setImageBitmap(image);
                    mServiceProviderImage.setVisibility(View.GONE);
                    mServiceProviderImage1.setVisibility(View.VISIBLE);
                    mServiceProviderLoogo = mImageHelper.getmSelectedImageUri();
                }else{
                    // A new grid photo gets a bitmap and an input URI but no output file, so
                    // deletePhotos never matches it.
                    PhotoCaptured photo = new PhotoCaptured();
                    photo.setImage(image);
                    photo.setInputfilePath(mImageHelper.getmSelectedImageUri());
                    mPhotos.add(photo);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else if(reqcode == MyServiceFragment.REQUEST_GROUP && resultcode == Activity.RESULT_OK){
            // The chosen ServiceType arrives as a Serializable extra under "service_key", and its
            // name fills the group field.
            if(data != null){
                mSelectedServiceType = (ServiceType) data.getSerializableExtra("service_key");
                if(mSelectedServiceType != null){
                    mGroupname.setText(mSelectedServiceType.getGroup_name());
                }
            }
        }
    }

    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }

    private void captureimage(){
        // The file name is derived from the account email, so every pick is requested under the
        // same name.
        String filename = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        mImageHelper = null;
        mImageHelper = new ImageCaptureHelper(getActivity(), getActivity());
        // This fragment is passed along with the file name, and the pick is expected back in
        // onActivityResult.
        mImageHelper.openImageIntent(filename, this);
    }

    @Override
    public void onImageDeleted(PhotoCaptured photo) {
        // The photo is only recorded here; storage deletion waits until deletePhotos runs after a
        // successful update.
        mDeleteList.add(photo);
    }
    /**
     * Non-null means edit mode. It is set from DataHolder in onCreateView.
     */
    private RegisteredServices mCurrentProvider;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait");
    }

    private void getMyServiceDetails(){
        progressDialog.show();
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        Query getProfiledetails = FirebaseDatabase.getInstance().getReference().child(
                "SERVICE_DATA_LIST").child(userid);
        getProfiledetails.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    mCurrentProvider = dataSnapshot.getValue(RegisteredServices.class);
                    if(mCurrentProvider != null){
                        updateUI();
                    }
                    progressDialog.hide();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.hide();
            }
        });
    }


    }
