/*
 * Form for adding or editing a merchant product, or, in shopper mode, for viewing it read-only.
 * The intent extras choose the mode: "product_detail" switches to edit mode and pre-fills the
 * fields, "shopper" disables every input, and "food_group" is passed on to the group picker.
 * Tapping the image checks storage permission and then opens ImageCaptureHelper's image intent.
 * Its result comes back in onActivityResult under request 0, and a group picked in
 * SelectGroupActivity comes back under request 1. Submit validates the fields and calls
 * BackendServer.addItem or updateItem with this activity as the ResponseListener. On success the
 * task is cleared and HomeActivity is opened; on failure an alert is shown.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantProductInfo;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.ImageCaptureHelper;
import com.jalvavio.dera.utils.PermissionRequest;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

public class AddShopItemActivity extends AppCompatActivity implements ResponseListener {

    private static final String TAG = AddShopItemActivity.class.getName();
    /**
     * Product passed in for editing; null means the screen is in add mode.
     */
    private ProductInfo mSelectedProduct;
    private ImageView mItemImage;
    private EditText mGroupNameedt, mItemNameedt, mItemDetailEdt, mItemCOstedt;
    private Switch mItemAvailable;
    /**
     * Bitmap from the latest image result; only when it is non-null does submit send the helper's
     * image Uri.
     */
    private Bitmap mSelectedBitmap;
    private ImageCaptureHelper mImageHelper;
    private ProgressDialogHelper mProgressDialog;
    /**
     * Group names forwarded unchanged to SelectGroupActivity; null if the caller sent no
     * "food_group" extra.
     */
    ArrayList<String> mFoodGroupNameList;
    private boolean mIsShopper;

    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.shop_item_detail);
        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSelectedProduct = (ProductInfo) getIntent().getSerializableExtra("product_detail");
        // Defaults to true, so the form is read-only unless the caller explicitly passes "shopper"
        // as false.
        mIsShopper = getIntent().getBooleanExtra("shopper", true);
        mFoodGroupNameList = getIntent().getStringArrayListExtra("food_group");
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        if(mSelectedProduct != null){
            title.setText("Update Item Detail");
        }else{
            title.setText("Add Item Detail");
        }
        // updateUI fills the views, so it must run after initializeViews has looked them up.
        initializeViews();
        if(mSelectedProduct != null){
            updateUI();
        }

    }

    private void initializeViews(){
        mItemImage = (ImageView)findViewById(R.id.item_image);
        mImageHelper = new ImageCaptureHelper(this,this);
        mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // When permission is not yet granted nothing opens here; the same
                        // file-name-and-open steps are repeated in onRequestPermissionsResult once
                        // the read-storage request is granted.
                        if (PermissionRequest.verifyStoragePermission(AddShopItemActivity.this)) {
                            Date date = new Date();
                                 String filename = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail()+"_"+date.getHours()+"_"+date.getMinutes()+"_"+date.getSeconds());
                                mImageHelper.openImageIntent(filename,null);
                            }
            }
        });
        mGroupNameedt = (EditText)findViewById(R.id.group_name);
        mItemNameedt = (EditText)findViewById(R.id.item_name);
        mItemDetailEdt = (EditText)findViewById(R.id.item_detail);
        mItemCOstedt = (EditText)findViewById(R.id.item_cost);
        mItemAvailable = (Switch)findViewById(R.id.item_available);
        // Gives focus to the image first, because the group field opens the picker whenever it
        // gains focus and would otherwise launch it as soon as the screen loads.
        mItemImage.requestFocus();
        // The click and focus listeners together cover both taps: the first tap on the unfocused
        // field only gives it focus and fires the focus listener, while later taps on the
        // already-focused field fire the click.
        mGroupNameedt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForFoodGroup();
            }
        });
        mGroupNameedt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    goForFoodGroup();
                }

            }
        });
        Button submit = (Button)findViewById(R.id.btnsubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order and only the first empty one gets an error
                // and focus. Cost is only checked for emptiness and is stored as text, not parsed
                // as a number.
                if(TextUtils.isEmpty(mGroupNameedt.getText().toString())){
                    mGroupNameedt.setError("Please enter group name");
                    mGroupNameedt.requestFocus();
                }else if(TextUtils.isEmpty(mItemNameedt.getText().toString())){
                    mItemNameedt.setError("Please enter item name");
                    mItemNameedt.requestFocus();
                }else if(TextUtils.isEmpty(mItemDetailEdt.getText().toString())){
                    mItemDetailEdt.setError("Please enter item detail");
                    mItemDetailEdt.requestFocus();
                }else if(TextUtils.isEmpty(mItemCOstedt.getText().toString())){
                    mItemCOstedt.setError("Please enter item cost");
                    mItemCOstedt.requestFocus();
                }else{
                    MerchantProductInfo product = new MerchantProductInfo();
                    product.setGroup_name(mGroupNameedt.getText().toString());
                    product.setItem_cost(mItemCOstedt.getText().toString());
                    product.setItem_name(mItemNameedt.getText().toString());
                    product.setItem_detail(mItemDetailEdt.getText().toString());
                    product.setItem_available(mItemAvailable.isChecked());
                    // The backend user id is derived from the account email through Utils.getKey,
                    // the same helper used for image file names.
                    String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
                    Uri imagepath = null;
                    // The image Uri is sent only if a bitmap was produced during this session;
                    // otherwise null goes to the backend.
                    if(mSelectedBitmap != null){
                        imagepath = mImageHelper.getmSelectedImageUri();
                    }

                    mProgressDialog = new ProgressDialogHelper(AddShopItemActivity.this);
                    if(mSelectedProduct != null){
                        mProgressDialog.showProgressDialog("Updating item");
                        // In edit mode the existing image path is copied onto the new product, so
                        // an update without a new image keeps the stored picture.
                        if(mSelectedProduct.getImage_path() != null){
                            product.setImage_path(mSelectedProduct.getImage_path());
                        }

                        Log.d("ProductId","ProductId=" + mSelectedProduct.getItem_key());
                        // This activity is passed both as the context and as the response
                        // listener, so the result arrives in onSuccess or onFailure below.
                        BackendServer.getInstance().updateItem(AddShopItemActivity.this,userid, mSelectedProduct.getItem_key(),product,imagepath,AddShopItemActivity.this);
                    }else {

                        mProgressDialog.showProgressDialog("Adding item");
                        BackendServer.getInstance().addItem(AddShopItemActivity.this, userid, product, imagepath, AddShopItemActivity.this);
                    }

                }
            }
        });
        // Shopper mode disables every input and hides submit, so the screen can only display the
        // product.
        if(mIsShopper){
            mGroupNameedt.setEnabled(false);
            mItemNameedt.setEnabled(false);
            mItemDetailEdt.setEnabled(false);
            mItemCOstedt.setEnabled(false);
            mItemImage.setEnabled(false);
            mItemAvailable.setEnabled(false);
            submit.setVisibility(View.GONE);
        }

    }

    private void updateUI(){
        String photourl = mSelectedProduct.getImage_path();
        // The stored path is first resolved to a download Uri asynchronously. Picasso then loads
        // it at 250x250, only ever shrinking it, and shows dish_samp while loading or on error.
        if(DataValidator.isValid(photourl)) {
          ImageDownloadHelper.getInstance().getImageURL(photourl, new ResponseListener() {
              @Override
              public void onSuccess(int resultcode, Object response) {
                  Uri uri = (Uri)response;
                  if(uri != null){
                      Picasso.with(AddShopItemActivity.this)
                              .load(uri)
                              .resize(250, 250)
                              .onlyScaleDown()
                              .error(R.drawable.dish_samp)
                              .placeholder(R.drawable.dish_samp).into(mItemImage);
                  }

              }

              // A failed lookup leaves the image view as set by the layout.
              @Override
              public void onFailure(String msg) {

              }
          });
        }
        // Each text field is filled only when its value passes DataValidator.isValid; otherwise it
        // keeps the layout's default.
        if(DataValidator.isValid(mSelectedProduct.getGroup_name())){
            mGroupNameedt.setText(mSelectedProduct.getGroup_name());
        }
        if(DataValidator.isValid(mSelectedProduct.getItem_name())){
            mItemNameedt.setText(mSelectedProduct.getItem_name());
        }
        if(DataValidator.isValid(mSelectedProduct.getItem_detail())){
            mItemDetailEdt.setText(mSelectedProduct.getItem_detail());
        }
        if(DataValidator.isValid(mSelectedProduct.getItem_cost())){
            mItemCOstedt.setText(mSelectedProduct.getItem_cost());
        }
        // The availability switch is always set, since the boolean has no empty case.
        mItemAvailable.setChecked(mSelectedProduct.isItem_available());
    }

    @Override
    public void onSuccess(int resultcode, Object response) {
        if(mProgressDialog != null) {
            mProgressDialog.cancelProgressDialog();
        }
        // NEW_TASK together with CLEAR_TASK removes every existing activity, this form included,
        // so HomeActivity becomes the task's root and Back cannot return to the form.
        Intent intent = new Intent(this,HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onFailure(String msg) {
        if(mProgressDialog != null) {
            mProgressDialog.cancelProgressDialog();
        }
        // The same message is shown whether an add or an update failed.
        AlertDialogHelper.showSimpleAlertDialog(this,"Unable to add item");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG,"Received permission request");
        switch (requestCode) {
            // Reached after verifyStoragePermission asked for read access; a grant repeats the
            // file-naming and opening steps from the image click handler.
            case Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG,"Permission granted");
                    Date date = new Date();
                    String filename = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail() + "_" + date.getHours() + "_" + date.getMinutes() + "_" + date.getSeconds());
                    mImageHelper.openImageIntent(filename, null);

                } else {
                    Log.e(TAG,"Permission denied");
                }
                // Any other request code falls through the switch and is ignored.
                return;
            }
    }

    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent data) {
        Log.d(TAG, "Fragment onActivity result");
        super.onActivityResult(reqcode, resultcode, data);
        // Request 0 is treated as the image result; the helper turns the returned data into a
        // bitmap, and a null result leaves the preview untouched.
        if (reqcode == 0) {
            mSelectedBitmap = mImageHelper.doImageCapture(data);
            if(mSelectedBitmap != null){
                mItemImage.setImageBitmap(mSelectedBitmap);
            }
        }
        // Request 1 comes from goForFoodGroup; only a RESULT_OK result replaces the group field
        // with the returned "group_name".
        if(reqcode == 1 && resultcode == RESULT_OK){
            mGroupNameedt.setText(data.getStringExtra("group_name"));
        }
    }

    /**
     * Opens the group picker with request code 1, which onActivityResult uses to tell its result
     * apart from the image result.
     */
    private void goForFoodGroup(){
        Intent intent = new Intent(this,SelectGroupActivity.class);
        intent.putStringArrayListExtra("food_group",mFoodGroupNameList);
        startActivityForResult(intent,1);
    }
}
