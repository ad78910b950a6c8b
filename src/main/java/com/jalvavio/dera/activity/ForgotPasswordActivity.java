/*
 * Sends a password reset request for the typed email through BackendServer and shows the outcome
 * in an alert. The submit handler validates first and then shows a progress dialog. Both callbacks
 * cancel that dialog before showing their message, so it never outlives the request.
 */
package com.jalvavio.dera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.ProgressDialogHelper;

/**
 * Usage: send a password reset mail to the given email
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = ForgotPasswordActivity.class.getName();
    private ProgressDialogHelper mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_forgot_password);
        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.actionbar_title)).setText("Forgot Password");
        // Created before the click handler so the request callbacks can cancel the same instance.
        mProgressDialog = new ProgressDialogHelper(this);
        final EditText email = (EditText) findViewById(R.id.et_email);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid address stops here with an error on the field and no request sent.
                if (!DataValidator.isValidEmail(email.getText().toString())) {
                    email.setError("Invalid email");
                    return;
                }
                mProgressDialog.showProgressDialog("Sending reset mail");
                // The address is trimmed for the request; the check above sees the text as typed.
                BackendServer.getInstance().forgotPassword(email.getText().toString().trim(), new ResponseListener() {
                    @Override
                    public void onSuccess(int resultcode, Object response) {
                        mProgressDialog.cancelProgressDialog();
                        // The success response is cast to String and shown as is; the screen stays
                        // open afterwards.
                        AlertDialogHelper.showSimpleAlertDialog(ForgotPasswordActivity.this, (String) response);
                    }

                    @Override
                    public void onFailure(String msg) {
                        mProgressDialog.cancelProgressDialog();
                        // Failure shows the server's message; the user can edit the field and
                        // submit again.
                        AlertDialogHelper.showSimpleAlertDialog(ForgotPasswordActivity.this, msg);
                    }
                });
            }
        });
    }
}
