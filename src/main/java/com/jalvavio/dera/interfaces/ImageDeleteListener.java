/*
 * Callback that hands the implementer the PhotoCaptured item that was deleted.
 */
package com.jalvavio.dera.interfaces;

import com.jalvavio.dera.model.PhotoCaptured;

public interface ImageDeleteListener {

    void onImageDeleted(PhotoCaptured item);
}
