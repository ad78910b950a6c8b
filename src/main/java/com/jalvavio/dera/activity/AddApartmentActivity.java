/*
 * Collects a place's name, address, city, state, zip and coordinates. Depending on the "usertype"
 * extra, it either returns a filled model to the caller or saves an apartment through
 * BackendServer. onCreate reads that extra once into mUserType and uses it to set the title, the
 * name hint and, for shops only, the extra contact fields; submit branches on the same value. Shop
 * and service results come back with RESULT_OK and the model attached. The apartment path finishes
 * with RESULT_OK and no data, and only after the server reports success.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.ApartmentInfo;
import com.jalvavio.dera.model.MerchantDetails;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;

/**
 * Address form. With "usertype" 2 it returns a shop's MerchantDetails under "merchant_address",
 * with 3 a provider's RegisteredServices under "service_address"; otherwise it adds an apartment.
 */
public class AddApartmentActivity extends AppCompatActivity {

    private static final String TAG = AddApartmentActivity.class.getName();
    private EditText mName, mAddress, mCity, mState, mZip, mLatitude, mLongitude, mContact, mPhone1, mPhone2;
    /**
     * Set once in onCreate; a missing extra gives -1, which falls to the apartment branch in both
     * onCreate and submit.
     */
    private int mUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_add_apartment);
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUserType = getIntent().getIntExtra("usertype", -1);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        mName = (EditText) findViewById(R.id.et_name);
        mAddress = (EditText) findViewById(R.id.et_address);
        mCity = (EditText) findViewById(R.id.et_city);
        mState = (EditText) findViewById(R.id.et_state);
        mZip = (EditText) findViewById(R.id.et_zip);
        mLatitude = (EditText) findViewById(R.id.et_latitude);
        mLongitude = (EditText) findViewById(R.id.et_longitude);
        mContact = (EditText) findViewById(R.id.contactus_edt);
        mPhone1 = (EditText) findViewById(R.id.phonenumb1_edt);
        mPhone2 = (EditText) findViewById(R.id.phonenumb2_edt);
        // The contact and phone fields live in merchant_sublayout, which is made visible only
        // here, and submit reads them only in the merchant branch.
        if (mUserType == Constants.USERTYPE_MERCHANT) {
            title.setText("Shop Address");
            mName.setHint(R.string.merchant_name);
            findViewById(R.id.merchant_sublayout).setVisibility(View.VISIBLE);
        } else if (mUserType == Constants.USERTYPE_SERVICE) {
            title.setText("Service Address");
            mName.setHint(R.string.service_name_hint);
        } else {
            title.setText("Add Apartment");
        }
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Parses a trimmed coordinate field: " 12.5 " gives 12.5, while an empty or non-numeric field
     * gets an error mark and yields null instead of throwing.
     */
    private Double coordinate(EditText field) {
        try {
            return Double.valueOf(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            field.setError("Enter a number");
            return null;
        }
    }

    private String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void submit() {
        // Non-short-circuit & makes all three checks run even after one fails; state, zip and the
        // phone fields are not checked here.
        if (!(DataValidator.isDataValid(mName) & DataValidator.isDataValid(mAddress) & DataValidator.isDataValid(mCity))) {
            return;
        }
        // Both fields are parsed before the null test, so each bad one gets its own error mark.
        Double latitude = coordinate(mLatitude);
        Double longitude = coordinate(mLongitude);
        if (latitude == null || longitude == null) {
            return;
        }
        Intent result = new Intent();
        if (mUserType == Constants.USERTYPE_MERCHANT) {
            MerchantDetails details = new MerchantDetails();
            details.setMerchant_name(text(mName));
            details.setMerchant_full_address(text(mAddress));
            details.setMerchant_city(text(mCity));
            details.setMerchant_state(text(mState));
            details.setMerchant_zip(text(mZip));
            details.setMerchant_latitude(latitude);
            details.setMerchant_longitude(longitude);
            details.setMerchant_contact_us(text(mContact));
            details.setMerchant_phone1(text(mPhone1));
            details.setMerchant_phone2(text(mPhone2));
            // The caller reads the shop back from this extra; nothing is sent to the server on
            // this path.
            result.putExtra(Constants.MERCHANT_ADDRESS_DETAIL, details);
        } else if (mUserType == Constants.USERTYPE_SERVICE) {
            RegisteredServices service = new RegisteredServices();
            service.setMerchant_name(text(mName));
            service.setMerchant_full_address(text(mAddress));
            service.setMerchant_city(text(mCity));
            service.setMerchant_state(text(mState));
            service.setMerchant_zip(text(mZip));
            service.setMerchant_latitude(latitude);
            service.setMerchant_longitude(longitude);
            result.putExtra(Constants.SERVICE_PROVIDER_ADDRESS_DETAIL, service);
        } else {
            // Apartments are saved here rather than returned, so this branch ends with its own
            // return.
            ApartmentInfo info = new ApartmentInfo();
            info.setApartment_name(text(mName));
            info.setApartment_address(text(mAddress));
            info.setApartment_city(text(mCity));
            info.setApartment_state(text(mState));
            info.setApartment_zip(text(mZip));
            info.setApartment_latitude(latitude);
            info.setApartment_longitude(longitude);
            info.setCreated_at(System.currentTimeMillis());
            info.setUpdated_at(System.currentTimeMillis());
            // The callback decides when the activity closes: success finishes with RESULT_OK and
            // no data, while failure shows the message and leaves the form open for another try.
            BackendServer.getInstance().addApartment(this, info, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    AlertDialogHelper.showSimpleAlertDialog(AddApartmentActivity.this, msg);
                }
            });
            // Without this return, the code below would finish the activity before the server
            // answers.
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
