/*
 * Resolves a stored image path to a download Uri through ImageDownloadHelper and loads it with
 * Picasso into a full-screen ImageView, falling back to the dish_samp drawable.
 */
package com.jalvavio.dera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.squareup.picasso.Picasso;

/**
 * Shows the stored image at the "image_path" storage path full size.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        final ImageView image = (ImageView) findViewById(R.id.full_image);
        // The lookup is asynchronous, so the view stays empty until one of the callbacks runs.
        ImageDownloadHelper.getInstance().getImageURL(getIntent().getStringExtra("image_path"), new ResponseListener() {
            @Override
            public void onSuccess(int resultcode, Object response) {
                // The response is cast to Uri; the same placeholder covers a failed load here as
                // well as a failed lookup below.
                Picasso.with(FullImageActivity.this).load((Uri) response).error(R.drawable.dish_samp).into(image);
            }

            @Override
            public void onFailure(String msg) {
                image.setImageResource(R.drawable.dish_samp);
            }
        });
    }
}
