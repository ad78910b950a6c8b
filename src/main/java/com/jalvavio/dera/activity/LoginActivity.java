/*
 * Signs a user in by email and password, then loads the profile and the details for that user's
 * type before opening the home screen. A saved login flag skips the form and goes straight to the
 * profile load. fetchprofile registers the device for push messages, fetches the account, keeps it
 * in DataHolder and the user type in preferences, then starts one or three follow-up fetches
 * chosen by that type. Each follow-up that finishes counts mPendingFetches down, and only the call
 * that takes it below zero opens HomeActivity and finishes this screen.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.ProgressDialogHelper;
import com.jalvavio.dera.utils.Utils;

import java.util.HashMap;

/**
 * Usage: Login with email and password
 */
public class LoginActivity extends AppCompatActivity implements DialogClickListener {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * One progress dialog is shared by the login and every fetch, and each callback cancels it, so
     * with several fetches it can close before the last one finishes.
     */
    private ProgressDialogHelper progressdialog;
    // Fetches still to finish before home opens; an owner with a shop (type 4) runs three.
    private int mPendingFetches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_login);
        progressdialog = new ProgressDialogHelper(this);
        // A saved login skips the form, and the profile load runs at once with the email kept at
        // the last successful login.
        if (PreferenceStorage.getBooleanPref(this, "isLoggedIn")) {
            fetchprofile();
        }
        BackendServer.getInstance().initialize(getApplicationContext());
        final EditText email = (EditText) findViewById(R.id.et_email);
        final EditText pwd = (EditText) findViewById(R.id.etpassword);

        // Prefills the form from values saved in preferences, each only when its validator accepts
        // it.
        String emailtxt = PreferenceStorage.getStringPref(this, "email");
        String pwdtxt = PreferenceStorage.getStringPref(this, "password");
        Log.d("Email", emailtxt);
        if (DataValidator.isValidEmail(emailtxt)) {
            email.setText(emailtxt);
        }
        if (DataValidator.isValid(pwdtxt)) {
            pwd.setText(pwdtxt);
        }
        // When launched with a migratedFrom extra, both fields start empty, overriding the prefill
        // above.
        if (getIntent().hasExtra("migratedFrom")) {
            email.setText("");
            pwd.setText("");
        }

        //Login button
        Button login = (Button) findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked first; with a bad email the password is not checked and only
                // the email field shows an error.
                if (DataValidator.isValidEmail(email.getText().toString())) {
                    if (DataValidator.isDataValid(pwd)) {
                        // Show progress bar
                        progressdialog.showProgressDialog(getResources().getString(R.string.login_msg));
                        // The success callback saves the trimmed email before calling
                        // fetchprofile, because fetchprofile and its helpers read that saved email
                        // back to build the user key.
                        BackendServer.getInstance().signin(LoginActivity.this, email.getText().toString(),
                                pwd.getText().toString(), new ResponseListener() {
                                    @Override
                                    public void onSuccess(int resultcode, Object response) {
                                        Log.d(TAG, "Login success");
                                        progressdialog.cancelProgressDialog();
                                        //save it in shared pref
                                        PreferenceStorage.saveStringPref(LoginActivity.this, "email", email.getText().toString().trim());
                                        // The password is not kept on the device; this clears one kept before.
                                        PreferenceStorage.saveStringPref(LoginActivity.this, "password", "");
                                        PreferenceStorage.saveBooleanPref(LoginActivity.this, "isLoggedIn", true);
                                        fetchprofile();
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        Log.e(TAG, "login failed " + msg);
                                        progressdialog.cancelProgressDialog();
                                        // Every sign-in failure shows the same not-found message;
                                        // msg goes only to the log.
                                        AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "User not found. Please sign up.");
                                    }
                                });
                    } else {
                        pwd.setError("Invalid password");
                        pwd.requestFocus();
                    }
                } else {
                    email.setError("Invalid email");
                    email.requestFocus();
                }
            }
        });
        //Register Button
        Button signup = (Button) findViewById(R.id.btn_signup);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up and forgot-password open on top of this screen, which stays in the back
                // stack.
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(intent);
            }
        });
        //Forgot password
        TextView forgotpwd = (TextView) findViewById(R.id.tv_forgotpass);
        forgotpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both dialog callbacks are empty, so no alert button changes this screen's state.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {
    }

    @Override
    public void onAlertNegativeClicked(int tag) {
    }

    //fetch all merchants info
    private void fetchMerchantInfo() {
        // Reads the account that fetchprofile stored in DataHolder, so this runs only after a
        // profile load succeeds, and the key comes from that account's email, not from
        // preferences.
        UserAccount account = DataHolder.getInstance().getmAccountDetails();
        String userid = Utils.getKey(account.getEmail());
        // A null key shows an alert and leaves mPendingFetches unchanged, so home does not open
        // from this path.
        if (userid != null) {
            BackendServer.getInstance().fetchMerchantProfile(this, userid, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    Log.d(TAG, "fetching merchant details success");
                    progressdialog.cancelProgressDialog();
                    // Pre-decrement: with the counter at 0 for a single-type user it reaches -1
                    // and home opens; for an owner-merchant it opens only on the third completion,
                    // 2 to 1 to 0 to -1.
                    if (--mPendingFetches < 0) {
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A failure cancels the dialog but does not count down, so home does not open
                    // and the user stays here.
                    progressdialog.cancelProgressDialog();
                    AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "Unable to fetch Merchant details");
                }
            });
        } else {
            progressdialog.cancelProgressDialog();
            AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "No valid key found");
        }
    }

    //fetch Service Provider information
    private void fetchServiceProvider() {
        UserAccount account = DataHolder.getInstance().getmAccountDetails();
        String userid = Utils.getKey(account.getEmail());
        if (userid != null) {
            // Unlike the merchant fetch, this call takes no context.
            BackendServer.getInstance().fetchServiceProviderProfile(userid, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object response) {
                    Log.d(TAG, "fetching provider details success");
                    progressdialog.cancelProgressDialog();
                    if (--mPendingFetches < 0) {
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    progressdialog.cancelProgressDialog();
                    AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "Unable to fetch Merchant details");
                }
            });
        } else {
            // A null key here counts as a finished fetch and shows no alert, so the user can still
            // reach home.
            progressdialog.cancelProgressDialog();
            if (--mPendingFetches < 0) {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    //fetch Apartment information
    private void fetchApartmentInfo(String apartmentid) {
        // The key comes from the saved email rather than from DataHolder, and is passed on without
        // a null check.
        String userid = Utils.getKey(PreferenceStorage.getStringPref(this, "email"));
        BackendServer.getInstance().fetchApartmentForUser(userid, apartmentid, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                progressdialog.cancelProgressDialog();
                if (--mPendingFetches < 0) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failure counts down exactly like a success, so an apartment that cannot be
                // loaded still lets home open.
                progressdialog.cancelProgressDialog();
                if (--mPendingFetches < 0) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    //fetch Profile
    private void fetchprofile() {
        // Device registration is written first and does not wait for the profile result.
        sendRegistrationToServer();
        progressdialog.showProgressDialog(getResources().getString(R.string.fetch_profile_data));
        String userid = Utils.getKey(PreferenceStorage.getStringPref(this, "email"));
        BackendServer.getInstance().fetchProfile(this, userid, new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                Log.d(TAG, "Received profile account");
                // A response that is not a UserAccount, null included, is handled as a failure.
                if (response instanceof UserAccount) {
                    UserAccount account = (UserAccount) response;
                    DataHolder.getInstance().setmAccountDetails(account);
                    // Save the user type and load the details that belong to it
                    PreferenceStorage.saveIntPref(LoginActivity.this, "usertype", account.getUser_type());
                    // Merchant and service users each run one fetch with the counter at its
                    // starting 0; owner-merchant sets it to 2 before its three fetches; every
                    // other type loads only its apartment.
                    if (account.getUser_type() == Constants.USERTYPE_MERCHANT) {
                        fetchMerchantInfo();
                    } else if (account.getUser_type() == Constants.USERTYPE_SERVICE) {
                        fetchServiceProvider();
                    } else if (account.getUser_type() == Constants.USERTYPE_OWNER_MERCHANT) {
                        // Set before any fetch starts, so that a callback arriving early still
                        // sees the full count.
                        mPendingFetches = 2;
                        fetchApartmentInfo(account.getApartment_key());
                        fetchMerchantInfo();
                        fetchServiceProvider();
                    } else {
                        fetchApartmentInfo(account.getApartment_key());
                    }
                } else {
                    progressdialog.cancelProgressDialog();
                    AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "Unable to fetch user details");
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "Unable to fetch profile");
                progressdialog.cancelProgressDialog();
                AlertDialogHelper.showSimpleAlertDialog(LoginActivity.this, "Unable to fetch profile for this account");
            }
        });
    }

    /**
     * Stores this device's FCM InstanceID token in the Firebase database under the user's key.
     */
    private void sendRegistrationToServer() {
        String userId = PreferenceStorage.getStringPref(this, "email").replaceAll("\\.", "").replaceAll("@", "");
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Maps this device's ID to the user key, overwriting any user stored for the device
        // before.
        mDatabase.child("push_track_device_customer").child(new Utils().getDeviceUniqueID(getApplicationContext()))
                .setValue(userId);

        HashMap<String, Object> updatedChildren = new HashMap<>();
        // updateChildren merges only this device's token under push_track and the user key, so
        // tokens kept for the user's other devices stay.
        updatedChildren.put(new Utils().getDeviceUniqueID(getApplicationContext()), FirebaseInstanceId.getInstance().getToken());
        mDatabase.child("push_track").child(userId).updateChildren(updatedChildren);

    }
}
