/*
 * Singleton that writes an image to a storage path and removes stored images. Both methods first
 * drop the path from ImageDownloadHelper's cache so that a later lookup does not return the Uri of
 * the old file. The upload reports to an optional listener.
 */
package com.jalvavio.dera.server.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.File;

/**
 * Stores picked images at storage paths and deletes them again.
 */
public class ImageUploadHelper {

    private static final String TAG = ImageUploadHelper.class.getName();
    private static final ImageUploadHelper ourInstance = new ImageUploadHelper();

    public static ImageUploadHelper getInstance() {
        return ourInstance;
    }

    private ImageUploadHelper() {
    }

    /**
     * Uploads the image at uri (or, without one, the local file filePath) to outputpath; the
     * listener gets the output path or the error.
     */
    public void uploadImage(Context context, Uri uri, String filePath, final String outputpath, final ImageUploadListener listener) {
        // An explicit uri wins when both it and filePath are given. filePath is turned into a file
        // Uri only when no uri came in.
        if (uri == null && filePath != null) {
            uri = Uri.fromFile(new File(filePath));
        }
        Log.d(TAG, "Upload " + uri + " to " + outputpath);
        // The cached download Uri is dropped before the upload starts, so a later lookup asks
        // storage for the new file's Uri.
        ImageDownloadHelper.getInstance().invalidatePath(outputpath);
        FirebaseStorage.getInstance().getReference().child(outputpath).putFile(uri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        // The listener may be null, which turns the upload into fire-and-forget.
                        // The success callback hands back the output path, not a download Uri.
                        if (listener != null) {
                            listener.onImageUploaded(outputpath);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (listener != null) {
                            listener.onImageUploadFailed(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The delete is not awaited, and its outcome is never observed. The cache entry is removed
     * first, whether or not the delete succeeds.
     */
    public void deleteImage(String path) {
        ImageDownloadHelper.getInstance().invalidatePath(path);
        FirebaseStorage.getInstance().getReference().child(path).delete();
    }
}
