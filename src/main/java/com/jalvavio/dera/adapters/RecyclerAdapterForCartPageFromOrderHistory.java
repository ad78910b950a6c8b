/*
 * Shows the items of a past order using the same row layout as the cart page, but read-only. Each
 * row gets a name, a quantity and a cost taken from its ProductInfo, plus an image resolved by
 * ImageDownloadHelper and loaded with Picasso. This adapter attaches no click handlers and writes
 * no preferences.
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

import com.google.gson.Gson;
import com.jalvavio.dera.R;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.image.ImageDownloadHelper;
import com.jalvavio.dera.utils.DataValidator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerAdapterForCartPageFromOrderHistory extends RecyclerView.Adapter<RecyclerAdapterForCartPageFromOrderHistory.ItemViewHolder> {
    /**
     * Rows are read from this caller-supplied list by position, and getItemCount returns its size.
     */
    ArrayList<ProductInfo> productInfoArrayList;
    Context context;
    Gson gson;
    String merchantKey;

    public RecyclerAdapterForCartPageFromOrderHistory(ArrayList<ProductInfo> productInfoArrayList, Context context, String merchantKey) {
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
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The detail line is hidden on every row.
        holder.itemdetail.setVisibility(View.GONE);
        final ProductInfo productInfo = productInfoArrayList.get(position);
        holder.itemname.setText(productInfo.getItem_name());

        // Shows the quantity stored in the order. Nothing in this adapter changes it.
        holder.quantityView.setText(String.valueOf(productInfo.getQuantity()));
        Log.d("quantity", String.valueOf(productInfo.getQuantity()));

        String photourl = productInfo.getImage_path();

        final String item_cost=productInfo.getItem_cost();

        // Parsed as a float like the cart page, so "12" shows as "12.0" and a cake's "450.0" reads
        // too.
        holder.cost.setText(String.valueOf(Float.parseFloat(productInfo.getItem_cost())));

        // The image is only requested when DataValidator accepts the path. Lookup failures are
        // ignored. On success the image is scaled down to at most 250×250, and dish_samp serves as
        // both the placeholder and the error image.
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
     * Looks up the same shop_item_row ids as the cart page adapter, including plus and minus, but
     * this adapter sets no listeners on those two buttons.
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



}
