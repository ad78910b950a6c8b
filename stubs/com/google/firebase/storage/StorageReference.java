/*
 * Stand-in for Firebase Storage: the address of one stored file.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(mPath);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                joined.append('/').append(part);
            }
        }
        return new StorageReference(mStorage, joined.toString());
    }

    public String getPath() {
        return mPath.isEmpty() ? "/" : mPath;
    }

    File file() {
        return new File(mStorage.mRoot, mPath);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(mStorage.mContext, uri, file());
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        // This gives a local file: Uri for the stored copy, where Firebase gives an https download
        // URL.
        return Tasks.forResult(Uri.fromFile(file));
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "gs://stand-in" + getPath();
    }
}
