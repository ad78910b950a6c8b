/*
 * Shows the cart's items in a RecyclerView and lets each row's plus and minus buttons change that
 * item's quantity. A click reads the quantity from the row's text, writes the new value to the
 * text and to the row's ProductInfo, then calls saveOrder. saveOrder rewrites the JSON order list
 * kept in the "shop_order" preference, matching stored entries by group name, item name and
 * merchant id. When the adapter's context is a CartActivity, that activity then recomputes its
 * total from the saved list. Each row's image path is first resolved to a Uri by
 * ImageDownloadHelper and then loaded with Picasso.
 */
package com.jalvavio.dera.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.CartActivity;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapterForCartPage extends RecyclerView.Adapter<RecyclerAdapterForCartPage.ItemViewHolder> {
    /**
     * Holds the caller's list by reference. Rows are read from it at bind time, and saveOrder
     * indexes it by adapter position, so it must stay in step with the rows the RecyclerView
     * shows.
     */
    ArrayList<ProductInfo> productInfoArrayList;
    Context context;
    /**
     * A single Gson instance that saveOrder uses both to read and to write the stored order list.
     */
    Gson gson;
    String merchantKey;

    public RecyclerAdapterForCartPage(ArrayList<ProductInfo> productInfoArrayList, Context context, String merchantKey) {
        this.productInfoArrayList = productInfoArrayList;
        this.context = context;
        gson = new Gson();
        this.merchantKey = merchantKey;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shop_item_row, parent, false);

        ItemViewHolder vh = new ItemViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The detail line is hidden on every cart row.
        holder.itemdetail.setVisibility(View.GONE);
        final ProductInfo productInfo = productInfoArrayList.get(position);
        holder.itemname.setText(productInfo.getItem_name());

        // The click handlers parse this text back with Integer.parseInt, so it must remain a plain
        // integer string.
        holder.quantityView.setText(String.valueOf(productInfo.getQuantity()));
        Log.d("quantity", String.valueOf(productInfo.getQuantity()));

        String photourl = productInfo.getImage_path();

        final String item_cost=productInfo.getItem_cost();

        // Float.parseFloat throws NumberFormatException on a non-numeric cost, so a malformed item
        // cost fails the bind. A valid "12" is shown as "12.0".
        holder.cost.setText(String.valueOf(Float.parseFloat(productInfo.getItem_cost())));

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"clicked",Toast.LENGTH_SHORT).show();
                // The quantity is read from the row's text rather than from productInfo. For
                // example, a text of "2" becomes 3, and 3 is then written to the view, to the
                // model and to the stored order.
                int currentQuantity = Integer.parseInt(holder.quantityView.getText().toString());
                Log.d("quantity", String.valueOf(currentQuantity));
                currentQuantity +=1;
                holder.quantityView.setText(String.valueOf(currentQuantity));
                productInfo.setQuantity(currentQuantity);
                saveOrder(currentQuantity,position);
                // Rebinds every row, so each row's quantity text is read again from its
                // ProductInfo.
                notifyDataSetChanged();
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"clicked",Toast.LENGTH_SHORT).show();
                int currentQuantity = Integer.parseInt(holder.quantityView.getText().toString());
                Log.d("quantity", String.valueOf(currentQuantity));
                // The quantity only decreases while it is above zero. Going from 1 to 0 makes
                // saveOrder remove the matching stored entry.
                if(currentQuantity > 0) {
                    currentQuantity -= 1;
                    holder.quantityView.setText(String.valueOf(currentQuantity));
                    productInfo.setQuantity(currentQuantity);
                    saveOrder(currentQuantity,position);
                }
                else if(currentQuantity == 0){
                    holder.quantityView.setText(item_cost);
                    holder.cost.setText(item_cost);
                }

                notifyDataSetChanged();
            }
        });

        // Failures from the lookup are ignored. On success the image is scaled down to at most
        // 250×250, and dish_samp is used both as the placeholder and as the error image.
        if (DataValidator.isValid(photourl)) {
            ImageDownloadHelper.getInstance().getImageURL(photourl, new ResponseListener() {
                @Override
                public void onSuccess(int resultcode, Object result) {
                    Uri imguri = (Uri) result;
                    if (imguri != null) {

                        Picasso.with(context).load(imguri)
                                .resize(250, 250)
                                .onlyScaleDown()
                                .error(R.drawable.dish_samp)
                                .placeholder(R.drawable.dish_samp)
                                .into(holder.itemimage);
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return productInfoArrayList.size();
    }

    /**
     * Caches the views of one shop_item_row, so binding does not repeat the findViewById lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView itemname;
        TextView itemdetail;
        TextView quantityView;
        TextView cost;
        ImageView itemimage;
        ImageView plus,minus;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemname=(TextView)itemView.findViewById(R.id.dish_item);
            itemdetail=(TextView)itemView.findViewById(R.id.dish_subitem);
            cost=(TextView)itemView.findViewById(R.id.item_cost);
            quantityView=(TextView)itemView.findViewById(R.id.number_val);

            itemimage=(ImageView)itemView.findViewById(R.id.dish_img);
            plus=(ImageView)itemView.findViewById(R.id.plus_btn);
            minus=(ImageView)itemView.findViewById(R.id.minus_btn);
        }
    }

    /**
     * Loads the stored order list and updates or removes each entry matching this row. It appends
     * the row's ProductInfo when the quantity is nonzero and no entry was updated, then saves the
     * list. For example, with stored [A×2], setting A to 3 changes that entry, setting A to 0
     * removes it, and setting B to 1 appends B.
     */
    private void saveOrder(int quantity,int position) {
        ArrayList<ProductInfo> orderList = new ArrayList<>();
        boolean isItemAlreadyExistInOrderList = false;
        String savedOrder = PreferenceStorage.getStringPref(context, "shop_order");
        if (savedOrder != "") {
            // The TypeToken keeps the List<ProductInfo> element type, so Gson builds ProductInfo
            // objects rather than generic maps.
            orderList = gson.fromJson(savedOrder, new TypeToken<List<ProductInfo>>() {
            }.getType());
            for (int i = 0; i < orderList.size(); i++) {
                // Each of the three fields is compared by calling equals on the stored entry's
                // value, so a stored entry whose group name, item name or merchant id is null
                // throws a NullPointerException here.
                if (orderList.get(i).getGroup_name()
                        .equals(productInfoArrayList.get(position).getGroup_name()) &&
                        orderList.get(i).getItem_name()
                                .equals(productInfoArrayList.get(position).getItem_name()) &&
                        orderList.get(i).getMerchantId()
                                .equals(productInfoArrayList.get(position).getMerchantId())) {
                    if (quantity==0){
                        orderList.remove(i);
                    }else {
                        orderList.get(i).setQuantity(quantity);
                        isItemAlreadyExistInOrderList = true;
                    }
                }
            }
            if (quantity!=0) {
                if (!isItemAlreadyExistInOrderList) {
                    ProductInfo productInfo = productInfoArrayList.get(position);
                    // Appends the adapter's own ProductInfo object, whose quantity the click
                    // handler has already set before calling this method.
                    orderList.add(productInfo);
                }
            }
        } else {
            // When nothing has been stored yet, a zero quantity leaves the list empty, and an
            // empty JSON array is saved.
            if (quantity!=0){
                orderList = new ArrayList<>();
                ProductInfo productInfo = productInfoArrayList.get(position);
                orderList.add(productInfo);
            }
        }
        String modifiedOrderList = gson.toJson(orderList);
        PreferenceStorage.saveStringPref(context, "shop_order", modifiedOrderList);
        // Only a CartActivity host recalculates its total. Under any other context the preference
        // is still written.
        if (context instanceof CartActivity){
            ((CartActivity)context).calculateTotalCost();
        }

    }

}
