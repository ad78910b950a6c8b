/*
 * Stand-in for Firebase Authentication, a sign-in service: accounts are kept in memory for the
 * process and no mail is sent.
 */
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Every duplicate-email, weak-password, unknown-user and wrong-password failure here is a plain
 * Exception; Firebase uses FirebaseAuthUserCollisionException, FirebaseAuthWeakPasswordException,
 * FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException, so a caller that
 * tests the exception type finds no match in this stub.
 */
public class FirebaseAuth {

    private static final String TAG = FirebaseAuth.class.getName();
    private static FirebaseAuth sInstance;

    final Map<String, FirebaseUser> mUsers = new HashMap<>();
    FirebaseUser mCurrentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.US);
        if (mUsers.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email.trim(), password);
        mUsers.put(key, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = mUsers.get(email.trim().toLowerCase(Locale.US));
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!user.mPassword.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!mUsers.containsKey(email.trim().toLowerCase(Locale.US))) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        Log.i(TAG, "Password reset mail for " + email + " (the stand-in sends no mail)");
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        mCurrentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
