/*
 * Lists the group names passed in the intent and returns either a tapped one or a newly typed one
 * to the caller. Both the row tap and the submit button end in returnGroup, which sets RESULT_OK
 * with the name and finishes.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.RecyclerAdapterForFoodGroup;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * Picks the group of a shop item from the shop's groups, or a new group typed in; it goes back
 * under "group_name".
 */
public class SelectGroupActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the tap handler, so row positions index straight into it.
     */
    private ArrayList<String> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);
        findViewById(R.id.home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.actionbar_title)).setText("Select Group");
        mGroups = getIntent().getStringArrayListExtra(Constants.MERCHANT_FOOD_GROUP);
        // A missing extra becomes an empty list, so the adapter and get() never see null.
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_group);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerAdapterForFoodGroup(this, mGroups));
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position is skipped instead of reaching get(), which would throw for
                // it.
                if (position >= 0) {
                    returnGroup(mGroups.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        final EditText newGroup = (EditText) findViewById(R.id.edtgroup_name);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed name is returned trimmed once the validator accepts it; it is not
                // compared with the listed groups, so an existing name comes back unchanged.
                if (DataValidator.isDataValid(newGroup)) {
                    returnGroup(newGroup.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Uses the literal key "group_name", which the caller must read back with the same string.
     */
    private void returnGroup(String group) {
        Intent result = new Intent();
        result.putExtra("group_name", group);
        setResult(RESULT_OK, result);
        finish();
    }
}
