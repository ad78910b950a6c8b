/*
 * Shows a list of CakeQuantity entries, one cake_quantity_row per entry, each with a quantity text
 * and a price prefixed by the rs string resource.
 */
package com.jalvavio.dera.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.model.CakeQuantity;

import java.util.ArrayList;

public class RecyclerAdapterOfCakeQuantity extends RecyclerView.Adapter<RecyclerAdapterOfCakeQuantity.ItemViewHolder> {
    /**
     * Rows are read from this caller-supplied list by position, and getItemCount returns its size.
     */
    ArrayList<CakeQuantity> cakeQuantityArrayList;
    Context context;


    public RecyclerAdapterOfCakeQuantity(ArrayList<CakeQuantity> quantityArrayList, Context context) {
        cakeQuantityArrayList= quantityArrayList;
        this.context = context;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cake_quantity_row, parent, false);
        ItemViewHolder vh = new ItemViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // The quantity value from the model is passed straight to setText.
        holder.tvQuantity.setText(cakeQuantityArrayList.get(position).getQuantity());
        // The rs string is joined to the price with no space in between, unlike the order history
        // rows, which insert one.
        holder.tvPrice.setText(context.getResources().getString(R.string.rs)+cakeQuantityArrayList.get(position).getPrice());

    }

    @Override
    public int getItemCount() {
        return cakeQuantityArrayList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvQuantity;
        protected TextView tvPrice;


        /**
         * Finds the quantity and price views once per holder, so binding only sets their text.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            tvQuantity=(TextView)itemView.findViewById(R.id.quantity);
            tvPrice=(TextView)itemView.findViewById(R.id.price);
        }
    }
}
