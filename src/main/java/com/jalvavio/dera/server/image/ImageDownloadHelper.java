/*
 * Process-wide singleton that turns storage paths into download Uris. A path already in the map is
 * answered at once. Otherwise storage is asked, and only a successful answer is stored before the
 * listener hears it, so a failed lookup is retried on the next call. ImageUploadHelper drops a
 * path from the map before uploading to it or deleting it, so later lookups fetch afresh.
 */
package com.jalvavio.dera.server.image;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.utils.Constants;

import java.util.HashMap;

/**
 * Resolves storage paths to download Uris, remembering each answer until the path is
 * invalidated.
 */
public class ImageDownloadHelper {

    /**
     * Storage folder of the service group icons, one <group key>.png each.
     */
    public static final String SERVICE_ICON = "service_icons";
    private static final ImageDownloadHelper ourInstance = new ImageDownloadHelper();
    /**
     * Unbounded cache keyed by storage path. Entries leave it only through invalidatePath.
     */
    private final HashMap<String, Uri> mUrls = new HashMap<>();

    public static ImageDownloadHelper getInstance() {
        return ourInstance;
    }

    private ImageDownloadHelper() {
    }

    public void getImageURL(final String path, final ResponseListener listener) {
        // A hit calls the listener before getImageURL returns, while a miss calls it later from
        // the storage task. Callers must cope with both timings.
        Uri known = mUrls.get(path);
        if (known != null) {
            listener.onSuccess(Constants.RESULT_SUCCESS, known);
            return;
        }
        FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Two calls for the same uncached path made before the first answer
                        // arrives both go to storage. The later answer overwrites the earlier one.
                        mUrls.put(path, uri);
                        listener.onSuccess(Constants.RESULT_SUCCESS, uri);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onFailure(e.getMessage());
                    }
                });
    }

    /**
     * Removing a path that was never cached does nothing.
     */
    public void invalidatePath(String path) {
        mUrls.remove(path);
    }
}
