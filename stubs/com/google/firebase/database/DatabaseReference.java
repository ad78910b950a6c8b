/*
 * Stand-in for Firebase Realtime Database: a location in the in-memory tree of FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        String child = Mapper.normalize(path);
        return new DatabaseReference(mDb, mPath.isEmpty() ? child : mPath + "/" + child);
    }

    public DatabaseReference push() {
        return child(mDb.pushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        try {
            mDb.write(mPath, Mapper.toTree(value));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        mDb.notifyChanged(mPath);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        try {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                mDb.write(mPath + "/" + Mapper.normalize(entry.getKey()), Mapper.toTree(entry.getValue()));
            }
        } catch (RuntimeException e) {
            // An entry that fails leaves the entries already written in place and notifies no
            // listener, whereas Firebase applies an update as one atomic write.
            return Tasks.forException(e);
        }
        mDb.notifyChanged(mPath);
        return Tasks.forResult(null);
    }
}
