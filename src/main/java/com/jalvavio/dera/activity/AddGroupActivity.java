/*
 * Shows a list of service groups and lets the user either pick one or create a new one. The
 * adapter starts from the list cached in DataHolder, and a backend fetch then refreshes it.
 * Tapping a row ends the screen with RESULT_OK and returns the chosen ServiceType under
 * "service_key". The add button validates the name, builds a ServiceType and sends it to
 * BackendServer. Both the fetch and the add share the single progress-dialog field, and their
 * callbacks dismiss it and redraw the list.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.GroupAdapter;
import com.jalvavio.dera.interfaces.DialogClickListener;
import com.jalvavio.dera.interfaces.ResponseItemListener;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.ProgressDialogHelper;

public class AddGroupActivity extends AppCompatActivity implements DialogClickListener {

    private static final String TAG = AddGroupActivity.class.getName();
    /**
     * Progress dialog for whichever request started most recently. The fetch and the add each
     * replace it, so a callback cancels the current dialog rather than necessarily the one its own
     * request opened.
     */
    private ProgressDialogHelper mHelper;
    private ListView mList;
    private EditText mGroupName;
    private GroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides this screen in while the previous one stays still; the animation pair must be set
        // before the layout appears to take effect.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_still_anim);
        setContentView(R.layout.add_group_layout);
        ImageView back = (ImageView) findViewById(R.id.home_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText("Group Name");
        // Views must be set up before the fetch starts, because the fetch callbacks call
        // mAdapter.notifyDataSetChanged and would fail on a null adapter.
        initializeviews();
        fetchServiceTypes();
    }

    private void initializeviews() {
        mList = (ListView) findViewById(R.id.itemlistView);
        mAdapter = new GroupAdapter(this);
        mList.setAdapter(mAdapter);
        // Seeds the adapter with the cached list so rows appear at once, before the network fetch
        // returns.
        mAdapter.setItemList(DataHolder.getInstance().getServiceTypeLis());
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The cast picks the putExtra overload for the model type; the calling screen
                // reads the result back under "service_key".
                result.putExtra("service_key", (ServiceType) mAdapter.getItem(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        mGroupName = (EditText)findViewById(R.id.edtgroup_name);
        Button addBtn = (Button) findViewById(R.id.btn_submit);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An empty name never reaches the backend; it only triggers the alert in the else
               // branch.
               if(DataValidator.isDataValid(mGroupName)){
                   String name = mGroupName.getText().toString();
                   ServiceType servicetype = new ServiceType();
                   // The key is the lower-cased name and the display name keeps the user's casing,
                   // so typing "Soups" gives key "soups" and name "Soups".
                   servicetype.setGroup_key(name.toLowerCase());
                   servicetype.setGroup_name(name);
                   mHelper = new ProgressDialogHelper(AddGroupActivity.this);
                   mHelper.showProgressDialog("Adding Group");
                   // On success the response object is ignored; the callback only dismisses the
                   // dialog and redraws the adapter from whatever list it already holds.
                   BackendServer.getInstance().addServiceGroup(servicetype, new ResponseListener() {
                       @Override
                       public void onSuccess(int resultcode, Object response) {
                           if (mHelper != null) {
                               mHelper.cancelProgressDialog();
                           }
                           mAdapter.notifyDataSetChanged();
                       }

                       @Override
                       public void onFailure(String msg) {
                           if (mHelper != null) {
                               mHelper.cancelProgressDialog();
                           }
                       }
                   });
               }else{
                   AlertDialogHelper.showSimpleAlertDialog(AddGroupActivity.this,"Group Name is empty");
               }
            }
        });
    }

    private void fetchServiceTypes() {
        mHelper = new ProgressDialogHelper(this);
        mHelper.showProgressDialog("Fetching list");
        BackendServer.getInstance().fetchServiceTypeList(new ResponseItemListener() {
            @Override
            public void onItemAdded(Object response) {
                if (mHelper != null) {
                    mHelper.cancelProgressDialog();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                if (mHelper != null) {
                    mHelper.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * Both dialog callbacks are empty, so alert buttons shown on this screen trigger no further
     * action.
     */
    @Override
    public void onAlertPositiveClicked(int tag) {

    }

    @Override
    public void onAlertNegativeClicked(int tag) {

    }
}
