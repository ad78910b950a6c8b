/*
 * Displays a list of group names, binding each string to the text view of one group_row row.
 */
package com.jalvavio.dera.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavio.dera.R;

import java.util.ArrayList;

public class RecyclerAdapterForFoodGroup extends RecyclerView.Adapter<RecyclerAdapterForFoodGroup.ItemViewHolder> {
    Context context;
    /**
     * Row count and row text both come from this caller-supplied list, so its size determines how
     * many rows appear.
     */
    ArrayList<String> groupNameList;


    public RecyclerAdapterForFoodGroup(Context context, ArrayList<String> grouplist) {
        this.context = context;
        groupNameList=grouplist;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_row, parent, false);
          ItemViewHolder vh = new ItemViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Row n shows the nth string from the list exactly as given.
        holder.mTvGroupName.setText(groupNameList.get(position));

    }

    @Override
    public int getItemCount() {
        return groupNameList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The single text view of group_row, found once when the holder is created.
         */
        protected TextView mTvGroupName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvGroupName=(TextView)itemView.findViewById(R.id.group_name);
        }
    }
}
