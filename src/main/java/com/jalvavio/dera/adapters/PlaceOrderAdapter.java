/*
 * Lists a shop's products for ordering, each row with a quantity counter, a full-image tap and a
 * share button. Quantities live in a JSON list of ProductInfo stored under the shop_order
 * preference, which holds entries for several shops, each marked with its merchant id. getView
 * shows the saved quantity for each row. Plus and minus rewrite the stored list through saveOrder
 * and then ask PlaceOrderActivity to recount. Cake rows (menu type 1) open CakeDetailsActivity
 * instead. Item images load through Glide from Firebase Storage at
 * shops/merchantId/items/item_key.png, and share sends the shown bitmap through a FileProvider.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavio.dera.R;
import com.jalvavio.dera.activity.CakeDetailsActivity;
import com.jalvavio.dera.activity.FullImageActivity;
import com.jalvavio.dera.activity.PlaceOrderActivity;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.DataValidator;
import com.jalvavio.dera.utils.FirebaseImageLoader;
import com.jalvavio.dera.utils.PreferenceStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlaceOrderAdapter extends BaseAdapter {
    private static final String TAG = PlaceOrderAdapter.class.getName();
    private List<ProductInfo> mList;
    private Context mContext;
    Gson gson;
    StorageReference storageReference;
    private List<Integer> mQuantity = new ArrayList<>();
    private String merchnatName;
    private String merchantId;
    /**
     * A value of 1 shows the plus and minus buttons on non-cake rows; any other value hides them.
     */
    int shopOpenStatus;

    /**
     * The context must be an Activity, for inflating rows, and a PlaceOrderActivity, for
     * saveOrder's recount call.
     */
    public PlaceOrderAdapter(Context context, List<ProductInfo> list, String merchnatName, String merchantId, int shopOpenStatus) {
        mContext = context;
        this.mList = list;
        gson = new Gson();
        for (int i = 0; i < list.size(); i++) {
            mQuantity.add(0);
        }
        this.merchnatName = merchnatName;
        this.shopOpenStatus = shopOpenStatus;
        this.merchantId = merchantId;
        storageReference = FirebaseStorage.getInstance().getReference();
    }

    public void addItem(ProductInfo info) {
        mList.add(info);
    }

    public void setItemList(List<ProductInfo> list) {
        this.mList = list;
        mQuantity.clear();
        if (list != null) {
            for (int i = 0; i < mList.size(); i++) {
                mQuantity.add(0);
            }
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.shop_item_row, parent, false);
        }
        TextView itemname = (TextView) convertView.findViewById(R.id.dish_item);
        TextView itemdetail = (TextView) convertView.findViewById(R.id.dish_subitem);
        TextView cost = (TextView) convertView.findViewById(R.id.item_cost);
        ImageView share = (ImageView) convertView.findViewById(R.id.iv_share);
        final TextView quantityView = (TextView) convertView.findViewById(R.id.number_val);
        final ImageView itemimage = (ImageView) convertView.findViewById(R.id.dish_img);
        TextView rs = (TextView) convertView.findViewById(R.id.tv_rs);

        String photourl = mList.get(position).getImage_path();
        RelativeLayout container = (RelativeLayout) convertView.findViewById(R.id.container);
        ImageView plus = (ImageView) convertView.findViewById(R.id.plus_btn);
        plus.setTag(position);
        ImageView minus = (ImageView) convertView.findViewById(R.id.minus_btn);
        minus.setTag(position);
        // menu type 1 is a cake item: opens its details instead of using quantity controls
        if (mList.get(position).getMenu_type() == 1) {
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
            quantityView.setVisibility(View.GONE);
            rs.setVisibility(View.GONE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product goes to the details screen as a Gson JSON copy, along with the
                    // merchant id and open status.
                    String productInfo = gson.toJson(mList.get(position), ProductInfo.class).toString();
                    Intent intent = new Intent(mContext, CakeDetailsActivity.class);
                    intent.putExtra("cake", productInfo);
                    intent.putExtra("merchantId", merchantId);
                    intent.putExtra("shopOpenStatus", shopOpenStatus);
                    mContext.startActivity(intent);
                }
            });

        } else {
            // A row recycled from a cake row gets its quantity, price label and plain tap back.
            quantityView.setVisibility(View.VISIBLE);
            rs.setVisibility(View.VISIBLE);
            container.setOnClickListener(null);
        }
        if (photourl != null) {
            Log.d("imagepath", photourl);
        }
        // The image path is built from the merchant id and item key; getImage_path above is only
        // logged. The same path is rebuilt for the full-image tap and for sharing.
        StorageReference riversRef = storageReference.child("shops/" + merchantId + "/items/" + mList.get(position).getItem_key() + ".png");
        // FirebaseImageLoader lets Glide load straight from the StorageReference. dish_samp shows
        // while loading and when the file is missing.
        Glide.with(mContext)
                .using(new FirebaseImageLoader())
                .load(riversRef)
                .placeholder(R.drawable.dish_samp)
                .error(R.drawable.dish_samp)
                .into(itemimage);
        itemimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FullImageActivity.class);
                // FullImageActivity receives the storage path, not a download URL.
                intent.putExtra("image_path", "shops/" + merchantId + "/items/" + mList.get(position).getItem_key() + ".png");
                mContext.startActivity(intent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StorageReference riversRef =
                            storageReference.child("shops/" + merchantId + "/items/" + mList.get(position).getItem_key() + ".png");
                    // The download URL itself is not used. Fetching it only decides between
                    // sharing the bitmap on screen (success) and the bundled dish_samp drawable
                    // (failure).
                    riversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            Drawable dr = itemimage.getDrawable();
                            // After Glide's crossfade its bitmap is the last layer. While loading
                            // or after a failed load there is none, and dish_samp is shared.
                            if (dr instanceof TransitionDrawable) {
                                dr = ((TransitionDrawable) dr).getDrawable(((TransitionDrawable) dr).getNumberOfLayers() - 1);
                            }
                            // getCurrent resolves a wrapping drawable to the one it shows.
                            // Anything other than a Glide bitmap, such as the placeholder, falls
                            // back to dish_samp decoded from resources.
                            Bitmap bmp = dr != null && dr.getCurrent() instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) dr.getCurrent()).getBitmap()
                                    : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dish_samp);

                            shareBitmap(bmp, mList.get(position).getItem_name());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Resources res = mContext.getResources();
                            Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.dish_samp);
                            shareBitmap(bmp, mList.get(position).getItem_name());
                        }
                    });

                } catch (Exception e) {
                    // Only catches errors thrown while starting the lookup; a failed lookup goes
                    // to the failure listener instead.
                    e.printStackTrace();
                    Toast.makeText(mContext, "Image is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The counter shows the quantity saved for this group name, item name and merchant, so it
        // survives rebinding and reopening the screen. It shows 0 when no entry matches.
        quantityView.setText(String.valueOf(getSavedQuantity(mList.get(position).getGroup_name(), mList.get(position).getItem_name())));

        Log.d("ShopOpenStatus", String.valueOf(shopOpenStatus));
        // The plus and minus buttons are visible only when shopOpenStatus is 1, and never on cake
        // rows.
        if (shopOpenStatus == 1 && mList.get(position).getMenu_type() != 1) {
            plus.setVisibility(View.VISIBLE);
            minus.setVisibility(View.VISIBLE);
        } else {
            plus.setVisibility(View.GONE);
            minus.setVisibility(View.GONE);
        }
        // Cake rows get no quantity listeners; their buttons were hidden above.
        if (mList.get(position).getMenu_type() != 1) {

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new quantity is read back from the counter's text, so the counter must
                    // hold a plain integer. For example, 2 becomes 3, which is written to the
                    // product and then saved.
                    int quantity = Integer.parseInt(quantityView.getText().toString().trim()) + 1;
                    quantityView.setText(String.valueOf(quantity));
                    mList.get(position).setQuantity(quantity);
                    saveOrder(quantity, position);
                    // The redraw rereads every counter from shop_order, so saveOrder has to run
                    // first or the old value would come back.
                    notifyDataSetChanged();
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(quantityView.getText().toString().trim());
                    // Minus stops at zero. Going from 1 to 0 makes saveOrder drop the item from
                    // the stored order.
                    if (quantity > 0) {
                        quantity--;
                        quantityView.setText(String.valueOf(quantity));
                        mList.get(position).setQuantity(quantity);
                        saveOrder(quantity, position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        if (DataValidator.isValid(mList.get(position).getItem_name())) {
            itemname.setText(mList.get(position).getItem_name());
        }
        if (DataValidator.isValid(mList.get(position).getItem_detail())) {
            itemdetail.setText(mList.get(position).getItem_detail());
        }
        if (DataValidator.isValid(mList.get(position).getItem_cost())) {
            cost.setText(mList.get(position).getItem_cost());

        }

        return convertView;
    }

    /**
     * Loads the stored order and walks entries that share this row's group name, item name and
     * merchant id. A match is removed when the quantity is 0, or otherwise gets the new quantity
     * and the merchant fields. If nothing matched and the quantity is above zero, this row's
     * product is appended, stamped with merchant id and name. With no stored order, only a nonzero
     * quantity starts a new one-item list. The result is always written back, and then the
     * activity recounts.
     */
    private void saveOrder(int quantity, int pos) {
        boolean isItemAlreadyExistInOrderList = false;
        ArrayList<ProductInfo> orderList = new ArrayList<>();
        String savedOrder = PreferenceStorage.getStringPref(mContext, "shop_order");
        if (savedOrder != "") {
            orderList = gson.fromJson(savedOrder, new TypeToken<List<ProductInfo>>() {
            }.getType());
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).getGroup_name().equals(mList.get(pos).getGroup_name()) &&
                        orderList.get(i).getItem_name().equals(mList.get(pos).getItem_name())
                        && orderList.get(i).getMerchantId().equals(merchantId)) {
                    if (quantity == 0) {
                        isItemAlreadyExistInOrderList = true;
                        orderList.remove(i);
                    } else {
                        isItemAlreadyExistInOrderList = true;
                        orderList.get(i).setQuantity(quantity);
                        orderList.get(i).setMerchantId(merchantId);
                        orderList.get(i).setMerchantName(merchnatName);
                    }
                }
            }
            if (quantity != 0 && !isItemAlreadyExistInOrderList) {
                // The row's own product object is stored, so it carries the quantity the click
                // handler set just before.
                ProductInfo productInfo = mList.get(pos);
                productInfo.setMerchantId(merchantId);
                productInfo.setMerchantName(merchnatName);
                orderList.add(productInfo);
            }
        } else {
            if (quantity != 0) {
                orderList = new ArrayList<>();
                ProductInfo productInfo = mList.get(pos);
                productInfo.setMerchantId(merchantId);
                productInfo.setMerchantName(merchnatName);
                productInfo.setQuantity(quantity);
                orderList.add(productInfo);
            }
        }
        // The list is saved even when nothing changed, for example as an empty JSON array when
        // there was no order and the quantity was 0.
        String modifiedOrderList = gson.toJson(orderList);
        PreferenceStorage.saveStringPref(mContext, "shop_order", modifiedOrderList);
        ((PlaceOrderActivity) mContext).orderItemCount();
    }

    /**
     * Returns the quantity of the first stored entry that matches the group, item and this
     * merchant, or 0 when none does.
     */
    private int getSavedQuantity(String groupName, String itemName) {
        ArrayList<ProductInfo> orderList = new ArrayList<>();
        String savedOrder = PreferenceStorage.getStringPref(mContext, "shop_order");
        orderList = gson.fromJson(savedOrder, new TypeToken<List<ProductInfo>>() {
        }.getType());
        if (savedOrder != "") {
            for (int i = 0; i < orderList.size(); i++) {
                if (orderList.get(i).getGroup_name().equals(groupName) &&
                        orderList.get(i).getItem_name().equals(itemName) && orderList.get(i).getMerchantId().equals(merchantId)) {
                    return orderList.get(i).getQuantity();
                }
            }
            return 0;
        } else return 0;

    }

    /**
     * Writes the bitmap as a PNG named after the item into the cache's images folder and makes it
     * world-readable. It is then shared through the app's FileProvider with the item name as
     * text. PNG is lossless, so the quality value 100 has no effect.
     */
    private void shareBitmap(Bitmap bitmap, String fileName) {

        try {
            File dir = new File(mContext.getCacheDir(), "images");
            dir.mkdirs();
            // The item name becomes the file name, so sharing the same item again overwrites the
            // earlier file.
            File file = new File(dir, fileName + ".png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // NEW_TASK lets the share chooser start from any context, not only an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, fileName);
            // The authority must match a FileProvider declared as the package name plus
            // .fileprovider, with paths covering cache/images. Otherwise getUriForFile throws and
            // the toast below is shown.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/png");
            mContext.startActivity(intent);


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Unable to share the image", Toast.LENGTH_SHORT).show();
        }
    }
}
