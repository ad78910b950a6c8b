/*
 * Merchant settings screen for a shop's two daily opening periods, its open and home-delivery
 * switches, and its logo image. initView fills the form from saved preferences and loads the
 * current logo from Firebase Storage. performAction wires the clicks: time fields open a picker,
 * and either logo view opens a camera or gallery choice. Submit runs updateDetails, which writes
 * the form to the MERCHANTS node in Firebase Realtime Database, saves the same values to
 * preferences on success, and then either calls uploadFile, when a new image is in filePath, or
 * returns to HomeActivity.
 */
package com.jalvavio.dera.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jalvavio.dera.R;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.FirebaseImageLoader;
import com.jalvavio.dera.utils.PermissionUtility;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MerchantSettingsActivity extends AppCompatActivity {
    ImageView mIvBack, mIvShopLogo, mTvChooseShopImage;
    TextView mTvShopOpenTime, mTvShopCloseTime, mTvSecondHalfShopOpenTime, mTvSecondHalfShopCloseTimme;
    Button mBtnSubmit;
    /**
     * Holds the last item picked in the photo dialog, so onRequestPermissionsResult can start that
     * action once permission is granted; it stays "" until a choice is made.
     */
    String mUerChoosenTask = "";
    /**
     * Stays null until the gallery or camera returns an image; updateDetails uses non-null as the
     * signal to call uploadFile after the database write.
     */
    Uri filePath;
    // Where the camera writes the photo it takes.
    Uri mCameraUri;
    Switch mSwtShopOpen, mSwtHomeDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initView must run first, because performAction attaches listeners to the views it looks
        // up.
        initView();
        performAction();
    }

    private void initView() {
        TextView mTxtTitle = (TextView) findViewById(R.id.title);
        mTxtTitle.setText("Setting");
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvShopLogo = (ImageView) findViewById(R.id.shop_logo);
        mTvChooseShopImage = (ImageView) findViewById(R.id.tv_select_logo);
        mSwtShopOpen = (Switch) findViewById(R.id.swt_open);
        mSwtHomeDelivery = (Switch) findViewById(R.id.home_delivery);
        mTvShopOpenTime = (TextView) findViewById(R.id.first_half_shop_open_time);
        mTvShopCloseTime = (TextView) findViewById(R.id.first_half_close_time);
        mTvSecondHalfShopOpenTime = (TextView) findViewById(R.id.second_half_shop_open_time);
        mTvSecondHalfShopCloseTimme = (TextView) findViewById(R.id.second_half_close_time);
        mBtnSubmit = (Button) findViewById(R.id.btnsubmit);
        // Each stored time replaces the layout's default text only when it is present and
        // non-empty. The keys must match the ones updateDetails writes, or saved values never come
        // back.
        if (PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_open_time") != null && !PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_open_time").equals("")){
            mTvShopOpenTime.setText(PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_open_time"));
        }
        if (PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_close_time") != null && !PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_close_time").equals("")){
            mTvShopCloseTime.setText(PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_close_time"));
        }
        if (PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_open_time") != null && !PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_open_time").equals("")){
            mTvSecondHalfShopOpenTime.setText(PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_open_time"));
        }
        if (PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_close_time") != null && !PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_close_time").equals("")){
            mTvSecondHalfShopCloseTimme.setText(PreferenceStorage.getStringPref(MerchantSettingsActivity.this, "shop_second_half_close_time"));
        }
        // The switches store 1 for on; any other stored value leaves the switch off.
        if (PreferenceStorage.getIntPref(MerchantSettingsActivity.this, "shop_status") == 1){
            mSwtShopOpen.setChecked(true);
        } else {
            mSwtShopOpen.setChecked(false);
        }
        if (PreferenceStorage.getIntPref(MerchantSettingsActivity.this, "merchant_shop_home_delivaryAvalible") == 1){
            mSwtHomeDelivery.setChecked(true);
        } else {
            mSwtHomeDelivery.setChecked(false);
        }
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        StorageReference riversRef = storageReference.child("shops/"+userid.replaceAll("\\.", "").replaceAll("@", "")+"/"+
                userid.replaceAll("\\.", "").replaceAll("@", "")+ ".png");
        // Glide reads the StorageReference through FirebaseImageLoader; if no logo exists yet or
        // the load fails, app_logo is shown instead.
        Glide.with(this)
                .using(new FirebaseImageLoader())
                .load(riversRef)
                .error(R.drawable.app_logo)
                .into(mIvShopLogo);
    }

    private void performAction() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed below, so the arrow also restarts
                // HomeActivity rather than just closing this screen.
                onBackPressed();
            }
        });
        mTvShopOpenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(mTvShopOpenTime);
            }
        });

        mTvShopCloseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(mTvShopCloseTime);
            }
        });


        mTvSecondHalfShopOpenTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(mTvSecondHalfShopOpenTime);
            }
        });
        mTvSecondHalfShopCloseTimme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(mTvSecondHalfShopCloseTimme);
            }
        });
        // Both the selected-image preview and the original logo open the same chooser.
        // onActivityResult hides the logo view, so after a pick only the preview stays clickable.
        mTvChooseShopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOption();
            }
        });
        mIvShopLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOption();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first-half times are required. Each check compares against the literal
                // placeholder "hh:mm am", so it relies on the layout's unset text being exactly
                // that string; the second-half times may be sent unchanged.
                if (mTvShopOpenTime.getText().toString().trim().equals("hh:mm am")){
                    Toast.makeText(MerchantSettingsActivity.this, "Please select shop open time", Toast.LENGTH_SHORT).show();
                } else if (mTvShopCloseTime.getText().toString().trim().equals("hh:mm am")){
                    Toast.makeText(MerchantSettingsActivity.this, "Please select shop close time", Toast.LENGTH_SHORT).show();
                } else {
                    updateDetails();
                }
            }
        });
    }

    private void showImageOption() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        // The labels double as the keys compared in the click handler and in
        // onRequestPermissionsResult, so renaming an item means changing those comparisons too.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Permission is checked on every item, Cancel included. If it is not granted, the
                // choice is recorded in mUerChoosenTask and started once permission is granted.
                boolean result= PermissionUtility.checkPermission(MerchantSettingsActivity.this);

                if (items[item].equals("Take Photo")) {
                    mUerChoosenTask ="Take Photo";
                    if(result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    mUerChoosenTask ="Choose from Library";
                    if(result)
                        galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent()
    {
        // ACTION_GET_CONTENT with an image MIME type returns a content URI in the result's data,
        // which onActivityResult stores in filePath.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick among every app that can serve images; SELECT_FILE routes
        // the result back to onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), Constants.SELECT_FILE);
    }

    private void cameraIntent() {

        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes into an "images" folder under the app cache. mkdirs returns false when
        // the folder already exists, and that result is ignored, which is harmless.
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws. Every capture reuses the name shop_logo.png, so a new photo overwrites the
        // previous one.
        mCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(dir, "shop_logo.png"));
        // With EXTRA_OUTPUT set, the camera writes the full image to this URI instead of returning
        // a thumbnail, which is why the camera branch of onActivityResult reads mCameraUri rather
        // than the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // Grants the camera app write access to the FileProvider URI; without it the capture
        // cannot be saved there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, Constants.REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes must match the ones used in galleryIntent and cameraIntent. A gallery
        // result without a data URI is ignored, and filePath keeps its previous value; the camera
        // writes to mCameraUri.
        if (requestCode == Constants.SELECT_FILE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            filePath = data.getData();
            // The chosen image is shown only as a preview here; nothing is uploaded until Submit
            // succeeds.
            mTvChooseShopImage.setImageURI(filePath);
            mTvChooseShopImage.setVisibility(View.VISIBLE);
            mIvShopLogo.setVisibility(View.GONE);
            } else if(requestCode==Constants.REQUEST_CAMERA && resultCode == RESULT_OK){
                // A cancelled capture returns a result other than RESULT_OK and leaves filePath
                // unchanged.
                filePath = mCameraUri;
                mTvChooseShopImage.setImageURI(filePath);
                mTvChooseShopImage.setVisibility(View.VISIBLE);
                mIvShopLogo.setVisibility(View.GONE);
            }
        }


    private void showTimePickerDialog(final TextView textView) {
        // The picker opens at the current wall-clock time, not at the time already shown in the
        // field.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                //format the time
                final String time = selectedHour + ":" + selectedMinute;
                // The picker gives raw numbers, so for example 14 and 5 become "14:5"; the lenient
                // parse with "HH:mm" still reads this as 14:05.
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                //date object with no date
                Date date = null;
                try {
                    date = fmt.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reformats to 12-hour time with an AM/PM marker, so 14:05 is shown as "02:05 PM"
                // in an English locale. This text is what updateDetails later sends and saves.
                SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm aa");
                String formattedTime =fmtOut.format(date);
                textView.setText(formattedTime);
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    private void updateDetails() {
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot leave or resubmit while the write is pending; only
        // the completion listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final int merchantShopStatus;
        // The switches are stored as integers, 1 for on and 0 for off, in both the database and
        // preferences.
        if (mSwtShopOpen.isChecked()){
            merchantShopStatus = 1;
        } else {
            merchantShopStatus = 0;
        }
        final int merchantHomeDeliveryStatus;
        if (mSwtHomeDelivery.isChecked()){
            merchantHomeDeliveryStatus = 1;
        } else {
            merchantHomeDeliveryStatus = 0;
        }
        // updateChildren merges only these keys into the merchant node, so other fields stored
        // there are kept.
        HashMap<String, Object> updatedChildren = new HashMap<>();
        updatedChildren.put("merchant_shop_firsthalf_opentime", mTvShopOpenTime.getText().toString().trim());
        updatedChildren.put("merchant_shop_firsthalf_closetime", mTvShopCloseTime.getText().toString().trim());
        updatedChildren.put("merchant_shop_secondhalf_opentime", mTvSecondHalfShopOpenTime.getText().toString().trim());
        updatedChildren.put("merchant_shop_secondhalf_closetime", mTvSecondHalfShopCloseTimme.getText().toString().trim());
        updatedChildren.put("merchant_shop_status", merchantShopStatus);
        updatedChildren.put("merchant_shop_home_delivaryAvalible", merchantHomeDeliveryStatus);
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time when it applies the write.
        updatedChildren.put("updated_at", ServerValue.TIMESTAMP);

        DatabaseReference mDatabase=FirebaseDatabase.getInstance().getReference();
        final String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
        mDatabase.child("MERCHANTS").child(userid.replaceAll("\\.", "").replaceAll("@", ""))
                .updateChildren(updatedChildren).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                progressDialog.dismiss();
                if (!task.isSuccessful()) {
                    Toast.makeText(MerchantSettingsActivity.this, "Unable to update details", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preferences are updated only after a successful write, so a failed save leaves
                // the cached values as they were and the next visit shows the last values stored.
                PreferenceStorage.saveStringPref(MerchantSettingsActivity.this, "shop_open_time", mTvShopOpenTime.getText().toString().trim());
                PreferenceStorage.saveStringPref(MerchantSettingsActivity.this, "shop_close_time", mTvShopCloseTime.getText().toString().trim());
                PreferenceStorage.saveStringPref(MerchantSettingsActivity.this, "shop_second_half_open_time", mTvSecondHalfShopOpenTime.getText().toString().trim());
                PreferenceStorage.saveStringPref(MerchantSettingsActivity.this, "shop_second_half_close_time", mTvSecondHalfShopCloseTimme.getText().toString().trim());
                PreferenceStorage.saveIntPref(MerchantSettingsActivity.this, "shop_status", merchantShopStatus);
                PreferenceStorage.saveIntPref(MerchantSettingsActivity.this, "merchant_shop_home_delivaryAvalible", merchantHomeDeliveryStatus);
                // When an image was picked, the success toast and navigation are left to
                // uploadFile's success listener; otherwise they happen here at once.
                if (filePath != null) {
                    if (!filePath.equals("")){uploadFile();}
                } else {
                    Toast.makeText(MerchantSettingsActivity.this, "Details updated successfully", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        });
    }

    @SuppressWarnings("VisibleForTests")
    private void uploadFile() {
        //if there is a file to upload
        if (filePath != null && !filePath.equals("")) {
            //displaying a progress dialog while upload is going on
            final ProgressDialog progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            String userid = Utils.getKey(DataHolder.getInstance().getmAccountDetails().getEmail());
            // Uses the same stripped key as the name in initView, so each upload replaces the
            // shop's single logo file instead of adding another.
            String imageName = userid.replaceAll("\\.", "").replaceAll("@", "")+".png";
            StorageReference storageReference = FirebaseStorage.getInstance().getReference();
            // Both the folder and file name come from the key, giving "/shops/abccom/abccom.png"
            // for the example key.
            StorageReference riversRef = storageReference.child("/shops/" + userid.replaceAll("\\.", "")
                    .replaceAll("@", "") + "/" + imageName);

            // The toast and navigation happen only in the success listener; a failed upload closes
            // the dialog and says so.
            riversRef.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // This second dialog is separate from the one in updateDetails, which
                            // is already dismissed by the time the upload starts.
                            progressDialog.dismiss();
                            Toast.makeText(MerchantSettingsActivity.this, "Details updated successfully", Toast.LENGTH_SHORT).show();
                            onBackPressed();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // The database fields have already been saved at this point, so a
                            // failed upload leaves the new times and switches in place with the
                            // old logo, and the screen stays open for another try.
                            progressDialog.dismiss();
                            Toast.makeText(MerchantSettingsActivity.this, "Unable to upload the logo", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on this request code and only when the first result is a grant; a denial does
        // nothing, and mUerChoosenTask keeps the pending choice.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the user pressed Cancel before any other choice, mUerChoosenTask is still "" and
            // neither branch runs.
            if (mUerChoosenTask.equals("Take Photo")) {
                cameraIntent();
            } else if (mUerChoosenTask.equals("Choose from Library")) {
                galleryIntent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent(MerchantSettingsActivity.this,HomeActivity.class);
        // NEW_TASK with CLEAR_TASK clears the whole task before HomeActivity starts, so this
        // screen is removed without a call to finish.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells HomeActivity it was opened from this screen; both the back arrow and the post-save
        // paths reach here.
        i.putExtra("migratedFrom","settings");
        startActivity(i);
    }
}
