/*
 * Stand-in for Firebase Storage: files are kept in the app's files folder, under
 * firebase-storage/<path>.
 */
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    final Context mContext;
    final File mRoot;

    private FirebaseStorage(Context context) {
        mContext = context;
        mRoot = new File(context.getFilesDir(), "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        try {
            // Firebase finds the application by itself; so does the stand-in.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new FirebaseStorage(app);
        } catch (Exception e) {
            throw new IllegalStateException("No application to keep the files in", e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
