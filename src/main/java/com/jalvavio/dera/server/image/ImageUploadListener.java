/*
 * Callback interface that reports an image upload's result, either the uploaded object or an error
 * message.
 */
package com.jalvavio.dera.server.image;

public interface ImageUploadListener {
	void onImageUploaded(Object image);
	void onImageUploadFailed(String errorMessage);
}
