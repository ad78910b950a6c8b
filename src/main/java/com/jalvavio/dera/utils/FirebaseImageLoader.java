/*
 * Glide loader for StorageReference models. loadData blocks until the reference's download URL is
 * known, then opens an HTTP stream to it. cleanup closes that stream, and getId keys Glide's cache
 * by the storage path.
 */
package com.jalvavio.dera.utils;

import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Glide model loader for a storage reference: reads the bytes from its download URL.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            // Holds the open stream so cleanup can close it after Glide has read it.
            private InputStream mStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Tasks.await blocks the calling thread and throws when called on the main thread.
                // This works because Glide runs loadData on a background thread. A failed URL
                // lookup or a failed open reaches Glide as an exception.
                Uri uri = Tasks.await(reference.getDownloadUrl());
                mStream = new URL(uri.toString()).openStream();
                return mStream;
            }

            @Override
            public void cleanup() {
                try {
                    if (mStream != null) {
                        mStream.close();
                    }
                } catch (IOException e) {
                    // Nothing left to release.
                }
            }

            @Override
            public String getId() {
                // The key is the storage path alone, so an image later uploaded to the same path
                // can still be served from Glide's cache.
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
