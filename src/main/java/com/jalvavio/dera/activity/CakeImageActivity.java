/*
 * Displays the activity_cake_image layout and nothing else; it reads no extras and has no
 * behaviour of its own.
 */
package com.jalvavio.dera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvavio.dera.R;

public class CakeImageActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cake_image);


    }
}
