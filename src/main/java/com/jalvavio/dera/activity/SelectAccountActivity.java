/*
 * Shows AccountTypeAdapter's rows in a list and, on a tap, returns the row's text and its index to
 * the calling activity with RESULT_OK, then finishes.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.AccountTypeAdapter;
import com.jalvavio.dera.utils.Constants;

/**
 * Lists the account types; the picked one goes back as its text and its user type number.
 */
public class SelectAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.activity_select_account);
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.actionbar_title)).setText("Account Type");
        // Final so the click listener can read the tapped row's label from it.
        final AccountTypeAdapter adapter = new AccountTypeAdapter(this);
        ListView list = (ListView) findViewById(R.id.account_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are in user type order: 0 owner, 1 tenant.
                Intent result = new Intent();
                // getItem is cast to String, so each row item must be its display text.
                result.putExtra(Constants.ACCOUNT_TYPE_KEY, (String) adapter.getItem(position));
                // The position itself is the returned user type, so reordering the adapter's rows
                // changes what callers receive: the first row returns 0, the second 1.
                result.putExtra(Constants.ACCOUNT_USER_ID, position);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
