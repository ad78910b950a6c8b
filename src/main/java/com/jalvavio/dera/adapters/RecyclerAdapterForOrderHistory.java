/*
 * Lists past orders, taking each row's id text from orderKey and its cost, date and status from
 * the OrderHistoryModel at the same position. Tapping a row serialises that model to JSON with
 * Gson and starts PlaceOrderFromHistory. The intent carries the order JSON, the merchant name, the
 * adapter's merchant key and a "migratedFrom" marker.
 */
package com.jalvavio.dera.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.PlaceOrderFromHistory;
import com.jalvavio.dera.model.OrderHistoryModel;
import com.jalvavio.dera.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecyclerAdapterForOrderHistory extends RecyclerView.Adapter<RecyclerAdapterForOrderHistory.ItemViewHolder> {
    Context context;
    String merchantKey;
    /**
     * Parallel to orderHistoryModelArrayList by position. Row count comes from the model list, so
     * this list needs at least as many entries, or get throws IndexOutOfBoundsException.
     */
    ArrayList<String> orderKey;
    ArrayList<OrderHistoryModel> orderHistoryModelArrayList;
    SimpleDateFormat simpleDateFormat;


    public RecyclerAdapterForOrderHistory(Context context, ArrayList<String> orderkey,ArrayList<OrderHistoryModel> orderHistoryModels,String merchantkey) {
        this.context = context;
        orderKey=orderkey;
        orderHistoryModelArrayList=orderHistoryModels;
        merchantKey=merchantkey;
        // Formats dates as the day plus the short month name in the default locale, for example
        // "05 Mar".
        simpleDateFormat=new SimpleDateFormat("dd MMM");

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_row, parent, false);
        ItemViewHolder vh = new ItemViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        holder.orderId.setText(orderKey.get(position));
        // The rs string resource and the total are joined with a single space between them.
        holder.orderCost.setText(context.getResources().getString(R.string.rs) + " " + orderHistoryModelArrayList.get(position).getOrder_total_cost());
        // getCreated_at is passed to the Date constructor, so it is read as milliseconds since the
        // epoch.
        holder.orderDate.setText(simpleDateFormat.format(new Date(orderHistoryModelArrayList.get(position).getCreated_at())).toString());

        // Only the three status constants set text here. Any other value leaves the status view's
        // text unchanged by this bind.
        int orderStatus = orderHistoryModelArrayList.get(position).getOrder_status();
        if (orderStatus == Constants.ORDER_NEW) {
            holder.orderStatus.setText("Order Placed");
        } else if (orderStatus == Constants.ORDER_ACCEPETD) {
            holder.orderStatus.setText("Order Accepted");
        } else if (orderStatus == Constants.ORDER_REJECTED) {
            holder.orderStatus.setText("Order Decline");
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound to pick the model that gets
                // serialised.
                OrderHistoryModel orderHistoryModel = orderHistoryModelArrayList.get(position);
                Gson gson = new Gson();
                String orderModel = gson.toJson(orderHistoryModel, OrderHistoryModel.class);
                Intent intent = new Intent(context, PlaceOrderFromHistory.class);
                intent.putExtra("Order",orderModel);
                intent.putExtra("merchant_name",orderHistoryModel.getMerchant_name());
                intent.putExtra("merchant_id", merchantKey);
                // The receiving activity reads these four extras by these exact keys, "Order",
                // "merchant_name", "merchant_id" and "migratedFrom", so renaming any of them
                // changes what it receives.
                intent.putExtra("migratedFrom","histoty");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderHistoryModelArrayList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView orderCost;
        protected TextView orderId;
        protected TextView orderDate;
        protected TextView orderStatus;
        ImageView more;
        LinearLayout container;

        /**
         * Finds the row's views once when the holder is created. The more icon is looked up here
         * as well, but binding never touches it.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            orderId = (TextView) itemView.findViewById(R.id.tv_order_id);
            orderCost = (TextView) itemView.findViewById(R.id.order_cost);
            orderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
            more = (ImageView) itemView.findViewById(R.id.more);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            orderDate = (TextView) itemView.findViewById(R.id.order_date);

        }
    }

}
