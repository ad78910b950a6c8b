/*
 * Works the merchant side end to end on Robolectric: each test seeds a merchant account, shop and
 * optional products in the database, signs in through the login screen, then drives the home
 * screen's pages. It covers the grouped item list and its reload, adding and editing items with
 * pictures, saving shop hours, switches and logo, and the incoming order list with accepting and
 * completing orders. Data goes in through direct database writes or BackendServer calls, the
 * screens react after idle(), and results are read back with stored() and storedFile(). mEmail
 * carries the current merchant's address from helper to test body.
 */
package com.jalvavio.dera;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.jalvavio.dera.activity.AddShopItemActivity;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.activity.MerchantSettingsActivity;
import com.jalvavio.dera.activity.OrderDetailActivity;
import com.jalvavio.dera.activity.SelectGroupActivity;
import com.jalvavio.dera.fragment.MerchantFoodGroupFragment;
import com.jalvavio.dera.interfaces.ResponseListener;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.OrderDetails;
import com.jalvavio.dera.model.OrderItemDetails;
import com.jalvavio.dera.model.ProductInfo;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantJobsTest extends AppTestBase {

    /**
     * Set by merchant() or by the test itself before key(mEmail) is used; each test makes a fresh
     * address, so its shop, products and orders sit under their own key.
     */
    private String mEmail;

    /** Signs in as a new merchant whose shop holds the given items. */
    private HomeActivity merchant(ProductInfo... items) {
        // Every merchant here is account type 2 with no apartment key; shop and products are
        // written before signIn() so they are already stored when the home screen first reads
        // them.
        mEmail = newEmail("merchant");
        account(mEmail, 2, null);
        MerchantInfo shop = new MerchantInfo();
        shop.setMerchant_name("Spice Corner");
        shop.setMerchant_latitude(19.0760);
        shop.setMerchant_longitude(72.8777);
        FirebaseDatabase.getInstance().getReference("MERCHANTS").child(key(mEmail)).setValue(shop);
        for (ProductInfo item : items) {
            // push() makes a fresh child key locally; it is put into the item first so the saved
            // record carries its own key as item_key.
            String itemKey = FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(key(mEmail)).push().getKey();
            item.setItem_key(itemKey);
            FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(key(mEmail)).child(itemKey).setValue(item);
        }
        return (HomeActivity) signIn(mEmail);
    }

    /**
     * Each item is marked available and given the detail "Fresh " plus its name, for example
     * "Fresh Samosa".
     */
    private static ProductInfo item(String group, String name, String cost) {
        ProductInfo item = new ProductInfo();
        item.setGroup_name(group);
        item.setItem_name(name);
        item.setItem_detail("Fresh " + name);
        item.setItem_cost(cost);
        item.setItem_available(true);
        return item;
    }

    /**
     * Keeps only group pages that already have a view, in the fragment manager's order, so pages
     * the manager holds but has not built are skipped.
     */
    private List<MerchantFoodGroupFragment> groupPages(HomeActivity home) {
        List<MerchantFoodGroupFragment> pages = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MerchantFoodGroupFragment && fragment.getView() != null) {
                pages.add((MerchantFoodGroupFragment) fragment);
            }
        }
        return pages;
    }



    @Test
    public void myShopShowsTheItemsByGroupAndReloadsOnReturn() {
        // Snacks is seeded first, and the asserts expect its page first and one tab per distinct
        // group, two here.
        HomeActivity home = merchant(item("Snacks", "Samosa", "20"), item("Drinks", "Tea", "10"));
        TabLayout tabs = (TabLayout) page(home, 0).findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        ListView snacks = (ListView) groupPages(home).get(0).getView().findViewById(R.id.itemlistView);
        assertEquals("Samosa", ((ProductInfo) snacks.getAdapter().getItem(0)).getItem_name());
        // Written straight to the database with a pushed key and no item_key; calling onResume()
        // by hand on the first fragment must make it reload, giving three tabs.
        FirebaseDatabase.getInstance().getReference("PRODUCT_LIST").child(key(mEmail)).push().setValue(item("Sweets", "Ladoo", "15"));
        home.getSupportFragmentManager().getFragments().get(0).onResume();
        idle();
        assertEquals(3, tabs.getTabCount());

        // The system makes the pages again, e.g. after a rotation.
        home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        idle();
        assertEquals("Samosa", ((ProductInfo) ((ListView) groupPages(home).get(0).getView().findViewById(R.id.itemlistView)).getAdapter().getItem(0)).getItem_name());
    }

    @Test
    public void anItemIsAddedWithItsPictureAndEmptyFieldsAreRefused() throws Exception {
        // No items seeded, so after the save the shop page shows exactly one tab.
        HomeActivity home = merchant();
        tap(page(home, 0), R.id.action);
        AddShopItemActivity form = follow(home, AddShopItemActivity.class);
        View fields = root(form);
        // With every field empty, the error must land on the group name field.
        tap(fields, R.id.btnsubmit);
        assertEquals("Please enter group name", ((EditText) fields.findViewById(R.id.group_name)).getError().toString());
        tap(fields, R.id.group_name);
        // peek leaves the request queued so that returnResult() below can pop it and check it
        // targeted SelectGroupActivity.
        SelectGroupActivity groups = launch(SelectGroupActivity.class, shadowOf(form).peekNextStartedActivityForResult().intent);
        type(root(groups), R.id.edtgroup_name, "Snacks");
        tap(root(groups), R.id.btn_submit);
        returnResult(form, groups);
        assertEquals("Snacks", text(fields, R.id.group_name));
        type(fields, R.id.item_name, "Samosa");
        tap(fields, R.id.btnsubmit);
        // With group and name filled, the next missing field is the detail, and nothing may have
        // been written yet, so the product path reads null.
        assertEquals("Please enter item detail", ((EditText) fields.findViewById(R.id.item_detail)).getError().toString());
        assertNull(stored("PRODUCT_LIST/" + key(mEmail)));

        type(fields, R.id.item_detail, "Two pieces");
        type(fields, R.id.item_cost, "25");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(fields, R.id.item_image);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // -1 is RESULT_OK; the data URI points at the PNG written by picture().
        shadowOf(form).receiveResult(chooser, -1, new Intent().setData(picture("samosa")));
        idle();
        tap(fields, R.id.btnsubmit);
        Map<String, Object> items = (Map<String, Object>) stored("PRODUCT_LIST/" + key(mEmail));
        // Only one item exists under this merchant, so the first key of the map is the new item's
        // push key.
        String itemKey = items.keySet().iterator().next();
        Map<String, Object> samosa = (Map<String, Object>) items.get(itemKey);
        assertEquals("25", samosa.get("item_cost"));
        assertTrue(samosa.get("created_at") instanceof Long);
        // The image path is built from both keys, shops/<merchant key>/items/<item key>.png, and a
        // file must exist in storage at that same path.
        assertEquals("shops/" + key(mEmail) + "/items/" + itemKey + ".png", samosa.get("image_path"));
        assertTrue(storedFile("shops/" + key(mEmail) + "/items/" + itemKey + ".png"));
        // After the save the form starts the home screen again, whose shop page now shows a single
        // group tab.
        home = follow(form, HomeActivity.class);
        assertEquals(1, ((TabLayout) page(home, 0).findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void anItemIsEditedInPlace() {
        HomeActivity home = merchant(item("Snacks", "Samosa", "20"));
        // The seeded item's key and created_at are read before the edit so the saved record can be
        // compared with them.
        String itemKey = ((Map<String, Object>) stored("PRODUCT_LIST/" + key(mEmail))).keySet().iterator().next();
        Object created = stored("PRODUCT_LIST/" + key(mEmail) + "/" + itemKey + "/created_at");
        // Tapping a product row opens the same form as the add button, filled with that item's
        // fields.
        tapRow(groupPages(home).get(0).getView(), R.id.itemlistView, 0);
        AddShopItemActivity form = follow(home, AddShopItemActivity.class);
        assertEquals("Samosa", text(root(form), R.id.item_name));
        type(root(form), R.id.item_cost, "22");
        tap(root(form), R.id.btnsubmit);
        Map<String, Object> samosa = (Map<String, Object>) stored("PRODUCT_LIST/" + key(mEmail) + "/" + itemKey);
        assertEquals("22", samosa.get("item_cost"));
        assertEquals("Samosa", samosa.get("item_name"));
        // Editing writes over the same key: untouched fields stay, created_at keeps its earlier
        // value and updated_at is added as a number.
        assertEquals(created, samosa.get("created_at"));
        assertTrue(samosa.get("updated_at") instanceof Long);
    }

    private void pickTime(View screen, int field, int hour, int minute) {
        tap(screen, field);
        // The tap must have shown a TimePickerDialog as the latest dialog, or the cast fails;
        // hours are 24-hour values.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void shopSettingsSaveHoursStatusAndLogo() throws Exception {
        HomeActivity home = merchant();
        tap(page(home, 0), R.id.home_setting);
        MerchantSettingsActivity settings = follow(home, MerchantSettingsActivity.class);
        View screen = root(settings);
        // Times go in as 24-hour values and are stored as 12-hour text with AM or PM, so 9, 0
        // becomes "09:00 AM" and 22, 0 becomes "10:00 PM".
        pickTime(screen, R.id.first_half_shop_open_time, 9, 0);
        pickTime(screen, R.id.first_half_close_time, 13, 30);
        pickTime(screen, R.id.second_half_shop_open_time, 17, 0);
        pickTime(screen, R.id.second_half_close_time, 22, 0);
        // One tap on each switch must turn it on from its starting state, saved as 1 for status
        // and home delivery and also kept in the shop_status preference.
        tap(screen, R.id.swt_open);
        tap(screen, R.id.home_delivery);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(screen, R.id.shop_logo);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // In the logo dialog, index 1 starts a request answered with a picked URI, and index 0 one
        // that carries EXTRA_OUTPUT for a camera to write into.
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(gallery, -1, new Intent().setData(picture("logo")));
        tap(screen, R.id.btnsubmit);
        Map<String, Object> shop = (Map<String, Object>) stored("MERCHANTS/" + key(mEmail));
        assertEquals("09:00 AM", shop.get("merchant_shop_firsthalf_opentime"));
        assertEquals("01:30 PM", shop.get("merchant_shop_firsthalf_closetime"));
        assertEquals("10:00 PM", shop.get("merchant_shop_secondhalf_closetime"));
        // Numbers read back from the database come as Long, hence 1L.
        assertEquals(1L, shop.get("merchant_shop_status"));
        assertEquals(1L, shop.get("merchant_shop_home_delivaryAvalible"));
        assertEquals(1, PreferenceStorage.getIntPref(settings, "shop_status"));
        // The logo is stored under the merchant key twice, as shops/<key>/<key>.png.
        String logo = "shops/" + key(mEmail) + "/" + key(mEmail) + ".png";
        assertTrue(storedFile(logo));
        follow(settings, HomeActivity.class);

        // A photo taken with the camera becomes the logo.
        FirebaseStorage.getInstance().getReference().child(logo).delete();
        settings = launch(MerchantSettingsActivity.class);
        tap(root(settings), R.id.shop_logo);
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(0), 0, 0);
        idle();
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Writes PNG bytes to the EXTRA_OUTPUT URI the screen supplied, then answers RESULT_OK
        // with no data, as a camera app does when it is given an output URI.
        try (OutputStream out = settings.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File(picture("photo").getPath()).toPath()));
        }
        shadowOf(settings).receiveResult(camera, -1, null);
        tap(root(settings), R.id.btnsubmit);
        assertTrue(storedFile(logo));

        // A picture that can't be read closes the dialog and says so.
        settings = launch(MerchantSettingsActivity.class);
        tap(root(settings), R.id.shop_logo);
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle();
        gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The URI names a cache file that was never written, so it cannot be read; after submit
        // the latest dialog must be closed and the toast shown.
        shadowOf(settings).receiveResult(gallery, -1, new Intent().setData(Uri.fromFile(new File(settings.getCacheDir(), "missing.png"))));
        tap(root(settings), R.id.btnsubmit);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to upload the logo", ShadowToast.getTextOfLatestToast());
    }

    private OrderDetails order(String customer, long createdAt) {
        // One line of two Samosas at 20 each, total 40, for the given customer key and creation
        // time in milliseconds; the detail screen shows these as "2 * 20" and "40.0".
        OrderItemDetails samosa = new OrderItemDetails();
        samosa.setItem_name("Samosa");
        samosa.setItem_cost("20");
        samosa.setItem_count(2);
        OrderDetails order = new OrderDetails();
        order.setItems(Collections.singletonList(samosa));
        order.setOrder_total_cost(40);
        order.setCreated_at(createdAt);
        order.setUser_key(key(customer));
        order.setOrder_from("Test 0");
        order.setFull_name("Test 0");
        order.setApartment_name("Green Park Residency");
        order.setSpecial_instructions("Ring twice");
        return order;
    }

    private ListView orderList(HomeActivity home) {
        // Page 1 of the home screen holds the merchant's incoming order list.
        return (ListView) page(home, 1).findViewById(R.id.itemlistView);
    }

    @Test
    public void incomingOrdersOfTheLastDayArriveAndChange() {
        String customer = newEmail("customer");
        account(customer, 0, "-apartment-green-park");
        mEmail = newEmail("merchant");
        // One order is dated two days back (2 * 86400000 ms) and one now, both placed before the
        // merchant account exists; only one must show after sign-in, so the old order is left out.
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis() - 2 * 86400000L), null);
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis()), null);
        idle();
        // The merchant record is created after the orders, and only merchant_name is set on the
        // shop.
        account(mEmail, 2, null);
        FirebaseDatabase.getInstance().getReference("MERCHANTS").child(key(mEmail)).child("merchant_name").setValue("Spice Corner");
        HomeActivity home = (HomeActivity) signIn(mEmail);
        assertEquals(1, orderList(home).getAdapter().getCount());
        // An order placed while signed in must reach the open list through the listener without
        // reopening the screen.
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis()), null);
        idle();
        assertEquals(2, orderList(home).getAdapter().getCount());
        OrderDetails first = (OrderDetails) orderList(home).getAdapter().getItem(0);
        // Status 1 must show as "Accepted" in a row built fresh from the adapter.
        BackendServer.getInstance().updateOrderStatus(key(mEmail), first.getId(), 1, null);
        idle();
        assertEquals("Accepted", text(orderList(home).getAdapter().getView(0, null, orderList(home)), R.id.order_status));

        // Signed out, the shop hears of no more orders.
        BackendServer.getInstance().unregisterListeners();
        DataHolder.getInstance().clearAll();
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis()), null);
        idle();
        assertNull(DataHolder.getInstance().getOrderListFOrMerchant(key(mEmail)));
        // Removing an order must also drop its id from the holder's known order ids.
        DataHolder.getInstance().addOrderIds(first.getId());
        DataHolder.getInstance().removeOrder(key(mEmail), first.getId());
        assertTrue(!DataHolder.getInstance().containsOrderKey(first.getId()));
    }

    @Test
    public void anOrderIsAcceptedCompletedWithAMessageAndCalled() throws Exception {
        String customer = newEmail("customer");
        account(customer, 0, "-apartment-green-park");
        // Another user's token sits beside the customer's; the sent message must carry the
        // customer's token.
        FirebaseDatabase.getInstance().getReference("push_track").child(key(customer)).child("phone").setValue("customer-token");
        FirebaseDatabase.getInstance().getReference("push_track").child("someone-else").child("phone").setValue("other-token");
        HomeActivity home = merchant();
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis()), null);
        BackendServer.getInstance().placeMerchantorder(key(mEmail), order(customer, System.currentTimeMillis()), null);
        idle();
        tapRow(page(home, 1), R.id.itemlistView, 0);
        OrderDetailActivity detail = follow(home, OrderDetailActivity.class);
        View screen = root(detail);
        ListView rows = (ListView) screen.findViewById(R.id.itemsList);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows count * unit cost, and the total as a double, so 2 * 20 gives "40.0".
        assertEquals("2 * 20", text(row, R.id.quantity));
        assertEquals("40.0", text(row, R.id.total_cost));
        assertEquals("Ring twice", text(screen, R.id.tv_spcl_ins));
        // The address joins the profile's "Green Park Residency", "12" and "B" from account() with
        // commas.
        assertEquals("Green Park Residency, 12, B", text(screen, R.id.customer_addr));
        // With CALL_PHONE granted, the call button must start ACTION_CALL to the number set in
        // account().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(screen, R.id.call_btn);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
        tap(screen, R.id.accept_btn);
        // The adapter item is read after the accept tap to get the id under which the order's
        // status is stored.
        OrderDetails accepted = (OrderDetails) orderList(home).getAdapter().getItem(0);
        // 1L because numbers read back from the database come as Long.
        assertEquals(1L, stored("MERCHANT_ORDERS_LIST/" + key(mEmail) + "/" + accepted.getId() + "/order_status"));

        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        // Listens on localhost port 8089 and records each body posted to /fcm/send, answering 200
        // with "{}"; the completed order's message must arrive here.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/fcm/send", exchange -> {
            // The handler runs on the server's own thread, which is why received is a synchronized
            // list.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            tapRow(page(home, 1), R.id.itemlistView, 1);
            detail = follow(home, OrderDetailActivity.class);
            // Row 1 is a different order from the one accepted at row 0.
            OrderDetails completed = (OrderDetails) orderList(home).getAdapter().getItem(1);
            tap(root(detail), R.id.order_completed);
            follow(detail, HomeActivity.class);
            // Completing the order stores status 3 and starts the home screen again.
            assertEquals(3L, stored("MERCHANT_ORDERS_LIST/" + key(mEmail) + "/" + completed.getId() + "/order_status"));
            // The test thread sleeps while the request arrives on another thread, so it polls up
            // to 100 times 50 ms, five seconds in all, before counting.
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0).contains("customer-token"));
            assertTrue(received.get(0).contains("Your food is ready for pick up"));
        } finally {
            // stop(0) frees port 8089 at once, even when an assert fails, so a later test or run
            // can bind it.
            server.stop(0);
        }
    }
}
