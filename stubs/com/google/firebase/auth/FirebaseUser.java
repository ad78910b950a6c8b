/*
 * Stand-in for Firebase Authentication: an account of the in-memory sign-in service.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    private final String mEmail;
    String mPassword;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        mAuth = auth;
        mUid = uid;
        mEmail = email;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Deleting always succeeds in this stub, while Firebase can fail it with
     * FirebaseAuthRecentLoginRequiredException when the last sign-in is not recent.
     */
    public Task<Void> delete() {
        mAuth.mUsers.remove(mEmail.toLowerCase(Locale.US));
        if (mAuth.mCurrentUser == this) {
            mAuth.mCurrentUser = null;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        Log.i("FirebaseUser", "Verification mail for " + mEmail + " (the stand-in sends no mail)");
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        mPassword = password;
        return Tasks.forResult(null);
    }
}
