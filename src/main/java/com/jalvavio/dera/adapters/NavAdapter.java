/*
 * Builds the navigation drawer menu from the stored user type and draws each row with a label
 * colour and an icon that depend on whether the row is selected. The constructor fills the item
 * list and two label-to-icon maps. getView looks up the row's label in the selected or unselected
 * map, depending on mSelectedIndex. setmSelectedIndex does not notify, so callers must make the
 * list redraw after changing it.
 */
package com.jalvavio.dera.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavio.dera.R;
import com.jalvavio.dera.utils.Constants;
import com.jalvavio.dera.utils.PreferenceStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavAdapter extends BaseAdapter {
    private static final String TAG = NavAdapter.class.getName();
    private Context mContext;
    private List<String> mItemList = new ArrayList<>();
    /**
     * Defaults to zero, so the first row is highlighted until setmSelectedIndex is called.
     */
    private int mSelectedIndex;
    private HashMap<String,Integer> mUnselectedItemImage = new HashMap<>();
    private HashMap<String,Integer> mSelectedItemImage = new HashMap<>();
    public NavAdapter(Context context)
    {
        mContext = context;
        // The "usertype" preference must be saved before the drawer is built.
        int usertype = PreferenceStorage.getIntPref(mContext, "usertype");
        Log.d(TAG,"usertype is "+usertype);
        // Example: a merchant gets MyShop and Orders plus the five shared entries, seven rows in
        // all. A service account gets six rows, and any other type gets eight.
        if(usertype ==Constants.USERTYPE_MERCHANT)
        {
            mItemList.add("MyShop");
            mItemList.add("Orders");
        } else if(usertype ==Constants.USERTYPE_SERVICE){
            mItemList.add("MyService");
        }else {
            mItemList.add("Shops");
            mItemList.add("Service");
            mItemList.add("Orders");
        }
        // The shared entries come after the type-specific ones, so their positions shift with the
        // user type.
        mItemList.add("Profile");
        mItemList.add("Contact Us");
        mItemList.add("Share");
        mItemList.add("Rate Us");
        mItemList.add("Signout");

        // Labels missing from both maps, such as "Contact Us", "Share" and "Rate Us", get no icon.
        mUnselectedItemImage.put("Shops",R.drawable.shop_unsel);
        mUnselectedItemImage.put("MyShop",R.drawable.shop_unsel);
        mUnselectedItemImage.put("Service",R.drawable.service_unsel);
        mUnselectedItemImage.put("MyService",R.drawable.service_unsel);
        mUnselectedItemImage.put("Profile",R.drawable.user_black);
        mUnselectedItemImage.put("Signout",R.drawable.user_black);
        mUnselectedItemImage.put("Orders",R.drawable.order_unsel);

        mSelectedItemImage.put("Shops",R.drawable.shop_sel);
        mSelectedItemImage.put("MyShop",R.drawable.shop_sel);
        mSelectedItemImage.put("Service",R.drawable.service_sel);
        mSelectedItemImage.put("MyService",R.drawable.service_sel);
        mSelectedItemImage.put("Profile",R.drawable.user_sel);
        mSelectedItemImage.put("Signout",R.drawable.user_sel);
        mSelectedItemImage.put("Orders",R.drawable.order_sel);

    }
    public void setmSelectedIndex(int index)
    {
        mSelectedIndex = index;
    }
    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.nav_row, parent, false);
        }
        String  menuText =mItemList.get(position) ;
        if(menuText != null)
        {
            TextView text = (TextView)convertView.findViewById(R.id.nav_item);
            text.setText(menuText);
            ImageView image = (ImageView) convertView.findViewById(R.id.nav_icon);
            // Clears the icon first, so a recycled row does not keep the previous item's image
            // when the new label has none.
            image.setImageDrawable(null);
            // Compared against the raw position, so the value passed to setmSelectedIndex must be
            // a row position in this list.
            if(mSelectedIndex== position)
            {
                // The selected row uses nav_sel_color and its icon from the selected map. All
                // other rows use nav_unsel_color and the unselected map.
                text.setTextColor(mContext.getResources().getColor(R.color.nav_sel_color));
                if(mSelectedItemImage.get(menuText) != null)
                {
                    Drawable imageval = mContext.getResources().getDrawable(mSelectedItemImage.get(menuText));
                    if(imageval != null)
                    {
                        image.setImageDrawable(imageval);
                    }
                }
            }else{
                text.setTextColor(mContext.getResources().getColor(R.color.nav_unsel_color));
                if(mUnselectedItemImage.get(menuText) != null)
                {
                    Drawable imageval = mContext.getResources().getDrawable(mUnselectedItemImage.get(menuText));
                    if(imageval != null)
                    {
                        image.setImageDrawable(imageval);
                    }
                }
            }
        }
        return convertView;
    }
}
