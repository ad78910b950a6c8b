package com.jalvavio.dera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a picture or pick one from the gallery (request code 0) and reads back the
 * picked image.
 */
public class ImageCaptureHelper {

    private static final String TAG = ImageCaptureHelper.class.getName();
    private final Context mContext;
    private final Activity mActivity;
    private Uri mOutputFileUri;
    private Uri mSelectedImageUri;

    public ImageCaptureHelper(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Opens a chooser of the gallery and the camera; the camera writes to images/<filename>.png in
     * the cache folder, whose Uri is returned.
     */
    public Uri openImageIntent(String filename, Fragment fragment) {
        File dir = new File(mContext.getCacheDir(), "images");
        dir.mkdirs();
        mOutputFileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(dir, filename + ".png"));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, "Select picture");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
        if (fragment != null) {
            fragment.startActivityForResult(chooser, 0);
        } else {
            mActivity.startActivityForResult(chooser, 0);
        }
        return mOutputFileUri;
    }

    /**
     * The picked picture: the gallery's Uri when the result has one, else the camera's file; null
     * when nothing can be read.
     */
    public Bitmap doImageCapture(Intent data) {
        Uri uri = (data != null && data.getData() != null) ? data.getData() : mOutputFileUri;
        if (uri == null) {
            return null;
        }
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                mSelectedImageUri = uri;
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to read the picture " + uri, e);
            return null;
        }
    }

    public Uri getmSelectedImageUri() {
        return mSelectedImageUri;
    }
}
