/*
 * Robolectric tests for the shopper side: nearby shops, menus, the cart, cakes, orders and order
 * history. `shop` writes a merchant to MERCHANTS and its items to PRODUCT_LIST, and `item` builds
 * the items. `cart` reads back the "shop_order" preference, which holds the cart as a JSON array
 * of ProductInfo. `placeOrder` seeds that preference with two items and places the order from
 * CartActivity. The tests then check screen contents, started intents and the records stored under
 * MERCHANT_ORDERS_LIST, USER_ORDERS_HISTORY, MERCHANTS and USERS.
 */
package com.jalvavio.dera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.jalvavio.dera.activity.CakeDetailsActivity;
import com.jalvavio.dera.activity.CakeQuantityActivity;
import com.jalvavio.dera.activity.CartActivity;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.OrderHistoryActivity;
import com.jalvavio.dera.activity.PlaceOrderActivity;
import com.jalvavio.dera.activity.PlaceOrderFromHistory;
import com.jalvavio.dera.fragment.PlaceOrderPageFragment;
import com.jalvavio.dera.fragment.UserOrderHistoryFragment;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.utils.PreferenceStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopperJobsTest extends AppTestBase {

    /** A shop at the given place and hours, with the given items, as a merchant leaves it. */
    private String shop(String name, double lat, int status, String open, String close, ProductInfo... items) {
        // The merchant key comes from an email built from the lowercased name with spaces removed,
        // so "Near Shop" gives "nearshop". Longitude is always 77.5950, and status 1 means open
        // while 0 means shut.
        String key = key(newEmail(name.toLowerCase(Locale.US).replace(" ", "")));
        MerchantInfo info = new MerchantInfo();
        info.setMerchant_name(name);
        info.setMerchant_full_address("1 Bazaar Street");
        info.setMerchant_latitude(lat);
        info.setMerchant_longitude(77.5950);
        info.setMerchant_shop_status(status);
        info.setMerchant_shop_home_delivaryAvalible(1);
        info.setMerchant_shop_firsthalf_opentime(open);
        info.setMerchant_shop_firsthalf_closetime(close);
        FirebaseDatabase.getInstance().getReference("MERCHANTS").child(key).setValue(info);
        for (ProductInfo item : items) {
            // Each item gets a pushed key before it is written. Because the caller's ProductInfo
            // object is changed, `snack.getItem_key()` can build the image path later.
            String itemKey = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(key).push().getKey();
            item.setItem_key(itemKey);
            FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(key).child(itemKey).setValue(item);
        }
        // One idle after all merchant and item writes.
        idle();
        return key;
    }

    private String openShop(String name, ProductInfo... items) {
        // Opening hours from 12:00 AM to 11:59 PM cover almost the whole day.
        return shop(name, 12.9725, 1, "12:00 AM", "11:59 PM", items);
    }

    private static ProductInfo item(String group, String name, String cost, boolean available) {
        ProductInfo item = new ProductInfo();
        item.setGroup_name(group);
        item.setItem_name(name);
        item.setItem_detail(name + " fresh");
        item.setItem_cost(cost);
        item.setItem_available(available);
        return item;
    }

    private PlaceOrderActivity menu(String shopKey, int open) {
        // The menu's open state is passed as the "shop_open" extra, and home delivery is always 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
                .putExtra("merchant_key", shopKey).putExtra("merchant_name", "Test Shop")
                .putExtra("shop_open", open).putExtra("merchant_shop_home_delivaryAvalible", 1);
        return launch(PlaceOrderActivity.class, intent);
    }

    private View row(PlaceOrderActivity menu, int page, int position) {
        List<Fragment> pages = menu.getSupportFragmentManager().getFragments();
        // Each menu page is a PlaceOrderPageFragment, picked by its index in the fragment
        // manager's list.
        ListView list = (ListView) ((PlaceOrderPageFragment) pages.get(page)).getView().findViewById(R.id.itemlistView);
        // Builds the row with a null convertView, so every call gives a new view drawn from the
        // adapter's current state. That is why tests fetch the row again after each tap.
        return list.getAdapter().getView(position, null, list);
    }

    private List<ProductInfo> cart() {
        // Needs the preference to hold a JSON array. The copy into an ArrayList gives callers a
        // list they can change.
        return new ArrayList<>(java.util.Arrays.asList(new Gson().fromJson(
                PreferenceStorage.getStringPref(RuntimeEnvironment.getApplication(), "shop_order"), ProductInfo[].class)));
    }

    private View signedInOwner() {
        String email = newEmail("owner");
        account(email, 0, "-apartment-green-park");
        return root(signIn(email));
    }

    @Test
    public void shopsNearMeListsOpenShopsWithinFiveKilometres() {
        for (int i = 0; i < 21; i++) {
            // Far shops sit at latitude 13.4, which is about 0.43 degrees or roughly 47 km north
            // of 12.9725 at the same longitude, well beyond five kilometres.
            shop("A Far Shop", 13.4, 1, "12:00 AM", "11:59 PM");
        }
        String near = openShop("Near Shop");
        shop("Far Shop", 13.4, 1, "12:00 AM", "11:59 PM");
        // Same spot as the near shop but status 0, so only its shut state keeps it off the list.
        shop("Shut Shop", 12.9725, 0, "12:00 AM", "11:59 PM");
        HomeActivity home = (HomeActivity) signIn(newEmailWithAccount());
        ListView shops = (ListView) page(home, 0).findViewById(R.id.itemlistView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            names.add(((MerchantInfo) shops.getAdapter().getItem(i)).getMerchant_name());
        }
        assertTrue(names.contains("Near Shop"));
        assertFalse(names.contains("Far Shop"));
        assertFalse(names.contains("Shut Shop"));
        tapRow(page(home, 0), R.id.itemlistView, names.indexOf("Near Shop"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(near, opened.getStringExtra("merchant_key"));
        // Tapping the near shop must pass its key, the open flag 1 and the delivery flag 1 to the
        // next screen.
        assertEquals(1, opened.getIntExtra("shop_open", 0));
        assertEquals(1, opened.getIntExtra("merchant_shop_home_delivaryAvalible", 0));
    }

    private String newEmailWithAccount() {
        // Same account setup as signedInOwner, but without signing in.
        String email = newEmail("owner");
        account(email, 0, "-apartment-green-park");
        return email;
    }

    @Test
    public void aShopOutsideItsHoursOpensClosed() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // Opening is two hours from now and closing thirty minutes later, in "hh:mm aa" US format.
        // For example, at 10:15 AM the hours are 12:15 PM to 12:45 PM, so the current time falls
        // before opening.
        String open = new SimpleDateFormat("hh:mm aa", Locale.US).format(later.getTime());
        later.add(Calendar.MINUTE, 30);
        String shut = new SimpleDateFormat("hh:mm aa", Locale.US).format(later.getTime());
        shop("Later Shop", 12.9725, 1, open, shut, item("Snacks", "Samosa", "20", true));
        HomeActivity home = (HomeActivity) signIn(newEmailWithAccount());
        ListView shops = (ListView) page(home, 0).findViewById(R.id.itemlistView);
        int position = 0;
        // Walks the adapter until it reaches the row named "Later Shop".
        while (!"Later Shop".equals(((MerchantInfo) shops.getAdapter().getItem(position)).getMerchant_name())) {
            position++;
        }
        tapRow(page(home, 0), R.id.itemlistView, position);
        PlaceOrderActivity menu = follow(home, PlaceOrderActivity.class);
        assertTrue(text(root(menu), R.id.delivery_info).contains("Currently shop is closed"));
        // A closed shop's rows hide the plus button.
        assertEquals(View.GONE, row(menu, 0, 0).findViewById(R.id.plus_btn).getVisibility());
    }

    @Test
    public void aShopsMenuKeepsQuantitiesInTheCart() throws Exception {
        signedInOwner();
        ProductInfo snack = item("Snacks", "Samosa", "20", true);
        String shop = openShop("Menu Shop", snack, item("Drinks", "Tea", "10", true),
                item("Sweets", "Ladoo", "15", false));
        // The item image is stored at shops/<shop>/items/<itemKey>.png, using the key that `shop`
        // assigned.
        FirebaseStorage.getInstance().getReference().child("shops/" + shop + "/items/" + snack.getItem_key() + ".png").putFile(picture("samosa"));
        PlaceOrderActivity menu = menu(shop, 1);
        Toolbar toolbar = (Toolbar) root(menu).findViewById(R.id.toolbar);
        // Three groups are seeded but two tabs are expected. Ladoo, the only Sweets item, is
        // unavailable.
        assertEquals(2, ((android.support.design.widget.TabLayout) root(menu).findViewById(R.id.tabs)).getTabCount());
        View samosa = row(menu, 0, 0);
        assertEquals("Samosa", text(samosa, R.id.dish_item));
        // Plus twice and minus once leave Samosa at 1, and Tea's plus adds a second cart entry,
        // giving two entries.
        tap(samosa, R.id.plus_btn);
        tap(row(menu, 0, 0), R.id.plus_btn);
        tap(row(menu, 0, 0), R.id.minus_btn);
        tap(row(menu, 1, 0), R.id.plus_btn);
        assertEquals(2, cart().size());
        // A second menu built from the same intent and recreated must still show Tea and read
        // Samosa's quantity of 1 from the saved cart.
        PlaceOrderActivity again = org.robolectric.Robolectric.buildActivity(PlaceOrderActivity.class, menu.getIntent()).setup().recreate().get();
        idle();
        assertEquals("Tea", text(row(again, 1, 0), R.id.dish_item));
        assertEquals(1, cart().get(0).getQuantity());
        // The badge on the first menu's cart icon shows the two cart entries.
        assertEquals("2", text(toolbar.getMenu().findItem(R.id.cart).getActionView(), R.id.view_alert_count_textview));
        shadowOf(menu).clickMenuItem(R.id.cart);
        assertEquals(shop, shadowOf(menu).getNextStartedActivity().getStringExtra("merchant_id"));
        shadowOf(menu).clickMenuItem(R.id.order_history);
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Sharing a row sends the item name as text and a content URI as the stream.
        tap(row(menu, 0, 0), R.id.iv_share);
        Intent shared = shadowOf(menu).getNextStartedActivity();
        assertEquals("Samosa", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aCakeIsAddedToTheCartInTheChosenSize() {
        signedInOwner();
        ProductInfo cake = item("Cakes", "Black Forest", "0", true);
        // Menu type 1 with a size-to-cost map marks a cake. Its own item cost is "0".
        cake.setMenu_type(1);
        HashMap<String, Object> sizes = new HashMap<>();
        sizes.put("half", size("500 g", "250"));
        sizes.put("kilo", size("1 kg", "450"));
        cake.setCake_size_costs(sizes);
        String shop = openShop("Cake Shop", cake, item("Cakes", "Cup Cake", "40", true));
        PlaceOrderActivity menu = menu(shop, 1);
        assertEquals(View.GONE, row(menu, 0, 0).findViewById(R.id.plus_btn).getVisibility());
        ListView rows = (ListView) ((PlaceOrderPageFragment) menu.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.itemlistView);
        // The Cup Cake row is built by recycling the cake's row. Its quantity field must become
        // visible again, and tapping it must start no screen.
        View reused = rows.getAdapter().getView(1, row(menu, 0, 0), rows);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.number_val).getVisibility());
        tap(reused, R.id.container);
        assertNull(shadowOf(menu).getNextStartedActivity());
        tap(row(menu, 0, 0), R.id.container);
        CakeDetailsActivity details = follow(menu, CakeDetailsActivity.class);
        String first = text(root(details), R.id.cake_size);
        // The sizes sit in a HashMap, so the first size shown is not fixed. The test picks
        // whichever size is not shown first.
        String other = first.equals("1 kg") ? "500 g" : "1 kg";
        // One tap on add takes the quantity to 2, which the price and the cart entry reflect.
        tap(root(details), R.id.add);
        tap(root(details), R.id.cake_size_container);
        CakeQuantityActivity sizesScreen = launch(CakeQuantityActivity.class, shadowOf(details).peekNextStartedActivityForResult().intent);
        RecyclerView list = (RecyclerView) root(sizesScreen).findViewById(R.id.rv_cake_qualtity);
        int position = text(list.getChildAt(0), R.id.quantity).equals(other) ? 0 : 1;
        View pick = list.getChildAt(position);
        // A touch down and up, 5 px inside the chosen child, selects that size row in the
        // RecyclerView.
        float x = pick.getLeft() + 5, y = pick.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        returnResult(details, sizesScreen);
        assertEquals(other, text(root(details), R.id.cake_size));
        // Price is the size cost times the quantity of 2: 450 × 2 = 900 for 1 kg, and 250 × 2 =
        // 500 for 500 g.
        assertEquals(other.equals("1 kg") ? "Rs900.0" : "Rs500.0", text(root(details), R.id.price));
        tap(root(details), R.id.btn_add_to_cart);
        ProductInfo inCart = cart().get(0);
        assertEquals(2, inCart.getQuantity());
        // The cart keeps the unit cost of the chosen size, not the total.
        assertEquals(other.equals("1 kg") ? "450.0" : "250.0", inCart.getItem_cost());
        assertEquals("Cakes", inCart.getGroup_name());
        menu(shop, 1);
    }

    private static Map<String, Object> size(String label, String cost) {
        // The keys "cake_size" and "cake_cost" form the per-size record stored inside
        // cake_size_costs.
        Map<String, Object> size = new HashMap<>();
        size.put("cake_size", label);
        size.put("cake_cost", cost);
        return size;
    }

    /** Puts two items of the shop in the cart and places the order from the cart screen. */
    private CartActivity placeOrder(String shop) {
        // The cart total is 3 × 20 + 2 × 10.5 = 60 + 21 = 81.0, which is checked before the order
        // is placed.
        ProductInfo samosa = item("Snacks", "Samosa", "20", true);
        samosa.setQuantity(3);
        samosa.setMerchantId(shop);
        ProductInfo tea = item("Drinks", "Tea", "10.5", true);
        tea.setQuantity(2);
        tea.setMerchantId(shop);
        // The cart is written straight to the "shop_order" preference as a JSON array, replacing
        // any earlier cart.
        PreferenceStorage.saveStringPref(RuntimeEnvironment.getApplication(), "shop_order", new Gson().toJson(new ProductInfo[]{samosa, tea}));
        CartActivity cart = launch(CartActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartActivity.class)
                .putExtra("merchant_id", shop).putExtra("merchant_name", "Order Shop"));
        assertEquals("81.0", text(root(cart), R.id.tv_total_cost));
        type(root(cart), R.id.et_special_instruction, "Less spicy");
        tap(root(cart), R.id.btn_placeorder);
        return cart;
    }

    @Test
    public void placingAnOrderStoresItForTheShopAndTheShopper() {
        String email = newEmailWithAccount();
        signIn(email);
        String shop = openShop("Order Shop");
        CartActivity cart = placeOrder(shop);
        follow(cart, HomeActivity.class);
        Map<String, Object> orders = (Map<String, Object>) stored("MERCHANT_ORDERS_LIST/" + shop);
        // Only one order exists for this shop, so the first key under it is that order's pushed
        // key.
        String orderKey = orders.keySet().iterator().next();
        Map<String, Object> order = (Map<String, Object>) orders.get(orderKey);
        assertEquals(81.0, ((Number) order.get("order_total_cost")).doubleValue(), 1e-6);
        assertEquals(0L, order.get("order_status"));
        assertEquals(key(email), order.get("user_key"));
        // The apartment name is the one tied to the account's apartment key.
        assertEquals("Green Park Residency", order.get("apartment_name"));
        assertEquals("Less spicy", order.get("special_instructions"));
        assertEquals(2, ((List<?>) order.get("items")).size());
        // The shopper's history maps each order key to the shop key.
        assertEquals(shop, stored("USER_ORDERS_HISTORY/" + key(email) + "/" + orderKey));
        assertTrue(cart().isEmpty());
    }

    @Test
    public void aPastOrderIsShownAndPlacedAgain() {
        signIn(newEmailWithAccount());
        // An order at another shop shows that this shop's history lists only its own order.
        placeOrder(openShop("Other Shop"));
        String shop = openShop("Again Shop");
        placeOrder(shop);
        String orderKey = ((Map<String, Object>) stored("MERCHANT_ORDERS_LIST/" + shop)).keySet().iterator().next();
        ProductInfo inCart = item("Snacks", "Samosa", "20", true);
        inCart.setMerchantId(shop);
        inCart.setQuantity(1);
        PreferenceStorage.saveStringPref(RuntimeEnvironment.getApplication(), "shop_order", new Gson().toJson(new ProductInfo[]{inCart}));
        // The cart is opened in history mode with the stored order as JSON. Placing from here must
        // leave this shop with one order.
        CartActivity past = launch(CartActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartActivity.class)
                .putExtra("merchant_id", shop).putExtra("merchant_name", "Again Shop").putExtra("migratedFrom", "histoty")
                .putExtra("Order", new Gson().toJson(stored("MERCHANT_ORDERS_LIST/" + shop + "/" + orderKey))));
        tap(root(past), R.id.btn_placeorder);
        assertEquals(1, ((Map<?, ?>) stored("MERCHANT_ORDERS_LIST/" + shop)).size());
        OrderHistoryActivity history = launch(OrderHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity.class)
                .putExtra("merchant_id", shop).putExtra("merchant_name", "Again Shop"));
        RecyclerView list = (RecyclerView) root(history).findViewById(R.id.rv_order_history);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(orderKey, text(list.getChildAt(0), R.id.tv_order_id));
        tap(list.getChildAt(0), R.id.container);
        PlaceOrderFromHistory again = follow(history, PlaceOrderFromHistory.class);
        // The reorder screen shows the total as "81", without a decimal part.
        assertEquals("81", text(root(again), R.id.tv_total_cost));
        assertEquals(2, ((RecyclerView) root(again).findViewById(R.id.rv_cart)).getAdapter().getItemCount());
        tap(root(again), R.id.btn_placeorder);
        follow(again, HomeActivity.class);
        // Placing from the history screen adds a second order for the shop.
        assertEquals(2, ((Map<?, ?>) stored("MERCHANT_ORDERS_LIST/" + shop)).size());
    }

    @Test
    public void myOrdersListsThePlacedOrders() {
        String email = newEmailWithAccount();
        signIn(email);
        String shop = openShop("Mine Shop");
        for (int i = 0; i < 11; i++) {
            placeOrder(shop);
        }
        // Firebase push keys sort by creation time, so the largest key is the last of the eleven
        // orders.
        String newest = java.util.Collections.max(((Map<String, Object>) stored("MERCHANT_ORDERS_LIST/" + shop)).keySet());
        HomeActivity home = (HomeActivity) signIn(email);
        tap(root(home), R.id.llNavMore);
        // Row 2 on the "more" page opens the shopper's order list in fragment_container, with the
        // newest order last.
        tapRow(page(home, 3), R.id.itemlistView, 2);
        UserOrderHistoryFragment orders = (UserOrderHistoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) orders.getView().findViewById(R.id.itemlistView);
        assertEquals(newest, ((OrderDetails) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getId());
        assertEquals("Test 0", text(list.getAdapter().getView(0, null, list), R.id.buyer_name));
    }


    @Test
    public void anOwnerCreatesTheirShop() {
        String email = newEmailWithAccount();
        HomeActivity home = (HomeActivity) signIn(email);
        tap(page(home, 0), R.id.action);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Home Kitchen");
        // Confirming the dialog with a name creates the merchant record for the signed-in user's
        // key.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Map<String, Object> shop = (Map<String, Object>) stored("MERCHANTS/" + key(email));
        assertEquals("Home Kitchen", shop.get("merchant_name"));
        assertEquals(12.9716, (Double) shop.get("merchant_latitude"), 1e-9);
        // Creating a shop sets the user's stored type to 4, and the reopened home screen then
        // reads "My Shop".
        assertEquals(4L, stored("USERS/" + key(email) + "/user_type"));
        home = follow(home, HomeActivity.class);
        assertEquals("My Shop", text(root(home), R.id.tv_service));
    }
}
