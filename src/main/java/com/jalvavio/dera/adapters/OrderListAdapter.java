/*
 * Shows orders as rows with id, buyer name, cost, apartment and status. The flag string given at
 * construction picks one of two arrangements of these fields across the row's views. addItem and
 * setItemList do not notify, so the owner calls notifyDataSetChanged after changing the data.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.DataValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private static final String TAG = OrderListAdapter.class.getName();
    private Context mContext;
    private List<OrderDetails> mList = new ArrayList<>();
    /**
     * Compared with equals on every bind, so a null flag makes getView throw.
     */
    String flag;

    public void addItem(OrderDetails info)
    {
        mList.add(info);
    }

    public void setItemList(List<OrderDetails> list)
    {
        mList = list;
    }

    /**
     * The context must be an Activity, because getView casts it to inflate rows.
     */
    public OrderListAdapter(Context context, String flag)
    {
        mContext = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder.getInstance().getmAccountDetails().getUser_type();
        if(convertView == null)
        {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.order_list_row, parent, false);
        }
        TextView orderid = (TextView) convertView.findViewById(R.id.order_id);
        TextView ordercost = (TextView) convertView.findViewById(R.id.order_cost);
        TextView status = (TextView) convertView.findViewById(R.id.order_status);
        TextView apartmentname = (TextView) convertView.findViewById(R.id.apartment_name);
        TextView buyerName = (TextView)convertView.findViewById(R.id.buyer_name);


        // Reads the order through getItem and casts it back to OrderDetails.
        OrderDetails details = (OrderDetails) getItem(position);
        // Flag "1" shows cost and status; otherwise the row shows date, cost and status in a different layout
        if(flag.equals("1")) {
            // Rows whose order_from fails validation are not filled in, so a recycled view keeps
            // the previous order's text.
            if (DataValidator.isValid(details.getOrder_from())) {
                orderid.setText(details.getOrder_from());
                // The order_from text set above is replaced by the order id when an apartment name
                // is present.
                if (details.getApartment_name() != null) {

                    // Debug log of the creation date in day and short-month form.
                    Log.d("Date", getDate(details.getCreated_at()));

                    orderid.setText(details.getId());
                    apartmentname.setText(details.getApartment_name());
                    buyerName.setText(details.getFull_name());
                    // Example: the rs string resource, a space, then the total cost, such as "<rs>
                    // 250".
                    ordercost.setText(mContext.getResources().getString(R.string.rs) + " " + details.getOrder_total_cost());

                    // A status that matches none of the four constants leaves the status view
                    // unchanged.
                    if (details.getOrder_status() == Constants.ORDER_NEW)
                        status.setText("New Order");
                    else if(details.getOrder_status() ==Constants.ORDER_ACCEPETD)
                        status.setText("Accepted");
                    else if(details.getOrder_status() ==Constants.ORDER_REJECTED)
                        status.setText("Rejected");
                    else if(details.getOrder_status() ==Constants.ORDER_DELIVERED)
                        status.setText("Delivered");

                }


            }
        }else {
            if (DataValidator.isValid(details.getOrder_from())) {
                orderid.setText(details.getOrder_from());
                if (details.getApartment_name() != null) {

                    orderid.setText(details.getId());
                    buyerName.setText(details.getFull_name());
                    // In this arrangement the cost view holds the date, such as "05 Mar", the
                    // status view holds the amount, and the apartment view holds the status word.
                    ordercost.setText(getDate(details.getCreated_at()));
                    // Sets explicit colours: black for the date and green for the status word.
                    ordercost.setTextColor(Color.parseColor("#000000"));
                    apartmentname.setTextColor(Color.parseColor("#4CAF50"));
                    status.setText(mContext.getResources().getString(R.string.rs) + " " + details.getOrder_total_cost());

                    // A status outside the four constants leaves the apartment view's text
                    // unchanged.
                    if (details.getOrder_status() == Constants.ORDER_NEW)
                        apartmentname.setText("New Order");
                    else if(details.getOrder_status() ==Constants.ORDER_ACCEPETD)
                        apartmentname.setText("Accepted");
                    else if(details.getOrder_status() ==Constants.ORDER_REJECTED)
                        apartmentname.setText("Rejected");
                    else if(details.getOrder_status() ==Constants.ORDER_DELIVERED)
                        apartmentname.setText("Delivered");
                }

            }
        }
        return convertView;
    }
    /**
     * Formats a millisecond timestamp with the pattern "dd MMM" in the default locale and time
     * zone, building a new formatter on each call. For example, 0 gives "01 Jan" in an English
     * locale at UTC.
     */
    private String getDate(long timeStamp){

        SimpleDateFormat sfd = new SimpleDateFormat("dd MMM");
        return sfd.format(new Date(timeStamp));
    }
}
