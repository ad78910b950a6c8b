/*
 * Lets the user pick an apartment from the APARTMENT_LIST node in Firebase and returns the choice
 * to the caller. fetchApartmentList attaches a child listener that appends each apartment to the
 * list behind the adapter. It also makes a single value read on the same node, which closes the
 * progress dialog even when there are no children. A tap on a row that has a name finishes with
 * RESULT_OK, carrying the apartment name and key. onDestroy detaches the child listener.
 */
package com.jalvavio.dera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalvavio.dera.R;
import com.jalvavio.dera.adapters.ApartmentAdapter;
import com.jalvavio.dera.model.ApartmentInfo;
import com.jalvavio.dera.utils.AlertDialogHelper;
import com.jalvavio.dera.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectApartment extends AppCompatActivity {

    private static final String TAG = SelectApartment.class.getName();

    private List<ApartmentInfo> mApartmentList = new ArrayList<>();
    private ListView mApartmentListView;
    private DatabaseReference mDbRef;
    /**
     * A live listener in which only additions reach mApartmentList. Changed, removed and moved
     * children leave the list as it is.
     */
    private ChildEventListener mDbListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "Child added");
            // The dialog closes on the first child. If the node has no children, this never runs
            // and the value listener in fetchApartmentList closes it.
            if (mProgressDialog != null) {
                mProgressDialog.cancelProgressDialog();
            }

            // Children that do not map to ApartmentInfo are skipped, so the list can be shorter
            // than the node.
            ApartmentInfo apartmentInfo = dataSnapshot.getValue(ApartmentInfo.class);
            if (apartmentInfo != null) {
                mApartmentList.add(apartmentInfo);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Log.d(TAG, "Child chaned");
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d(TAG, "CHild removed");

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // mProgressDialog is set in onCreate before fetchApartmentList attaches this listener.
            mProgressDialog.cancelProgressDialog();
            AlertDialogHelper.showSimpleAlertDialog(SelectApartment.this, "Unable to fetch the apartment list");
        }
    };
    private ProgressDialogHelper mProgressDialog;
    private ApartmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_still_anim);
        setContentView(R.layout.select_apartment);
        ImageView img = (ImageView) findViewById(R.id.home_btn);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves without setting a result, so the caller receives RESULT_CANCELED.
                finish();

            }
        });
        TextView textTitle = (TextView) findViewById(R.id.actionbar_title);
        textTitle.setText("Select Apartment");

        ImageView imageAction = (ImageView) findViewById(R.id.action);
        imageAction.setVisibility(View.VISIBLE);
        imageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SelectApartment.this, AddApartmentActivity.class);
                startActivity(intent);

            }
        });
        // The last visibility call wins, so the add button is wired but ends up hidden.
        imageAction.setVisibility(View.GONE);

        mApartmentListView = (ListView) findViewById(R.id.apartment_list);
        // The dialog and the adapter must exist before fetchApartmentList runs, because the
        // listener uses both.
        mProgressDialog = new ProgressDialogHelper(this);
        mAdapter = new ApartmentAdapter(this, mApartmentList);
        mApartmentListView.setAdapter(mAdapter);
        mApartmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mApartmentList directly, because the adapter is built over
                // that same list. A row without a name ignores the tap.
                String apartment_name = mApartmentList.get(i).getApartment_name();
                if (apartment_name != null){
                    Intent intent = new Intent();
                    intent.putExtra("apartmentname", apartment_name);
                    intent.putExtra("apartment_key", mApartmentList.get(i).getApartment_key());
                    // -1 is Activity.RESULT_OK, and the caller reads the extras apartmentname and
                    // apartment_key.
                    setResult(-1, intent);
                    finish();
                }

            }
        });

        fetchApartmentList();
    }

    private void fetchApartmentList() {
        Log.d(TAG, "Fetching the apratment list");
        mProgressDialog.showProgressDialog("Fetching Apartment List");
        // Starts from an empty list, which the child listener then fills with one entry per
        // mappable child.
        mApartmentList.clear();
        mDbRef = FirebaseDatabase.getInstance().getReference("APARTMENT_LIST");
        mDbRef.addChildEventListener(mDbListener);
        // The initial child events arrive before this value event. The dialog therefore closes
        // after the list is filled, or right away for an empty node.
        mDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mProgressDialog.cancelProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // mDbListener reports the error.
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so no further additions reach the adapter of this destroyed
        // activity.
        mDbRef.removeEventListener(mDbListener);
    }
}
