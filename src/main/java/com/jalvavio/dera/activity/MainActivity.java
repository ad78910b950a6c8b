/*
 * Hosts one full-screen fragment chosen by the type extra of the launching intent: service shows
 * MyServiceFragment and profile shows ProfileFragment, each replacing android.R.id.content.
 */
package com.jalvavio.dera.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.jalvavio.dera.R;
import com.jalvavio.dera.fragment.ProfileFragment;
import com.jalvavio.dera.fragment.service.MyServiceFragment;

/**
 * Activity used for partial update with fragments
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

    }

    private void initView() {
        // The type extra must be present, since a missing one gives null and equals then throws;
        // any other value commits nothing and leaves the activity_main layout.
        String type = getIntent().getStringExtra("type");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Show the fragment matching the requested type in the content view
        if (type.equals("service")) {
            fragmentTransaction.replace(android.R.id.content, new MyServiceFragment());
            fragmentTransaction.commit();

        }
        if (type.equals("profile")) {
            fragmentTransaction.replace(android.R.id.content, new ProfileFragment());
            fragmentTransaction.commit();
        }
    }
}
