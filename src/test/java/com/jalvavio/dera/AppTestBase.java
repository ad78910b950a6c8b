/*
 * Gives Robolectric UI tests a shared toolkit for driving screens like a user: launch or follow
 * activities, type into and tap views, hand picker results back, and read what ended up in the
 * Firebase database or storage. Most helpers that trigger work call idle() afterwards, so queued
 * main-looper tasks, including database callbacks, run before the test asserts. account() seeds an
 * auth user and a USERS profile, and signIn() then goes through the login screen to the home
 * screen. The @After method wipes the in-process singletons and the FileProvider cache so the next
 * test starts without them.
 */
package com.jalvavio.dera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalvavio.dera.activity.LoginActivity;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.UserAccount;
import com.jalvavio.dera.server.BackendServer;
import com.jalvavio.dera.utils.PreferenceStorage;
import com.jalvavio.dera.utils.Utils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a person would: fills fields, taps views, follows the screens it opens.
 * The Firebase stand-ins keep their data for the whole run, so each test uses its own accounts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * Rises with each newEmail() call in this JVM and is never reset, so two calls in one run
     * differ in this part of the address.
     */
    private static int sCount;

    /**
     * Listeners are removed first and the cached data second, so the next test's sign-in starts
     * with neither.
     */
    @After
    public void signOutOfProcessState() throws Exception {
        BackendServer.getInstance().unregisterListeners();
        DataHolder.getInstance().clearAll();
        // FileProvider remembers the first test's folders; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, so posted callbacks and listener
        // events finish before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newEmail(String name) {
        // String concatenation runs left to right after % binds, so the numbers are joined, not
        // added: the third call with name "merchant" at nanoTime 123456789 gives "merchant.356789"
        // before the @ and the fixed domain.
        return name + "." + (++sCount) + System.nanoTime() % 100000 + "@example.com";
    }

    protected static String key(String email) {
        // Uses the app's own Utils.getKey, so paths built here such as USERS/<key> match the nodes
        // the app reads and writes.
        return Utils.getKey(email);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; idle()
        // then drains work the screen posted while starting.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        // An explicit intent for the class with no extras, as a screen started without arguments
        // would get.
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the screen that the given one asked for last, checking that it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so a second follow on the same
        // screen sees the next screen started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Compares class names before launching, so a screen that opened something else fails here
        // with both names shown.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Hands a picker's result back to the screen that asked for it. */
    protected static void returnResult(Activity from, Activity picker) {
        // Pops the pending for-result request and checks that it targeted the picker's class; the
        // picker must already have called setResult, for example after its submit button was
        // tapped.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(picker.getClass().getName(), request.getComponent().getClassName());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Throws ClassCastException if the id is not an EditText and NullPointerException if no view
     * with that id is under root; unlike tap(), no idle follows.
     */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) {
        // performClick runs the listener at once; idle() lets any screen start, dialog or database
        // write it queued finish.
        root.findViewById(id).performClick();
        idle();
    }

    protected static void tapRow(View root, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
        // The row view is built fresh from the adapter rather than taken from the list, so rows
        // not laid out on screen work too; position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the home screen's page at the given position. */
    protected static View page(android.support.v4.app.FragmentActivity home, int position) {
        // Picks by index in the fragment manager's list, so position follows the order in which
        // the fragments were added.
        return home.getSupportFragmentManager().getFragments().get(position).getView();
    }

    protected static <V extends View> V find(View view, Class<V> cls) {
        // Depth-first search that checks the view itself first, then children in order; returns
        // the first match or null.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View root(Activity activity) {
        // The decor view is the window's top view, so findViewById from it covers the whole screen
        // content.
        return activity.getWindow().getDecorView();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Only the most recent dialog is checked; a dialog with no android.R.id.message view gives
        // a NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static Object stored(String path) {
        // A one-slot array because the anonymous listener can only write to effectively final
        // locals.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle();
        // The value is read after idle(), relying on the listener having fired during it; if it
        // did not, null comes back, the same as for a missing path.
        return value[0];
    }

    /** An account with its profile under USERS, as sign-up leaves it. */
    protected static UserAccount account(String email, int type, String apartmentKey) {
        // Every test account shares this password, which signIn() types; the returned task is not
        // awaited, and idle() below runs the queued work.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // The display name is "Test " plus the type, so type 0 gives "Test 0".
        UserAccount account = new UserAccount("Test " + type, email, "9876543210", "Green Park Residency", "12", type, "B", apartmentKey);
        FirebaseDatabase.getInstance().getReference("USERS").child(key(email)).setValue(account);
        idle();
        return account;
    }

    /** Signs in through the login screen and returns the home screen it opens. */
    protected static Activity signIn(String email) {
        LoginActivity login = launch(LoginActivity.class);
        type(root(login), R.id.et_email, email);
        type(root(login), R.id.etpassword, "secret1");
        // The loop condition itself pops each intent, which is why the body is empty.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // Screens started before this sign-in are not counted.
        }
        tap(root(login), R.id.btn_login);
        Activity home = follow(login, com.jalvavio.dera.activity.HomeActivity.class);
        // follow() already popped the home intent, so any further intent means login started a
        // second screen.
        assertNull("home opened more than once", shadowOf(login).getNextStartedActivity());
        return home;
    }

    /** A small PNG in the cache folder, as the camera or gallery hands one back. */
    protected static android.net.Uri picture(String name) throws Exception {
        // Written to the app's cache dir under the given name, so a second call with the same name
        // overwrites the file.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap encoded as PNG; PNG is lossless, so the quality value of 100
            // has no effect.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    protected static boolean storedFile(String path) {
        // Reads the task's state at once without waiting on it, so a task still pending counts as
        // no file.
        return com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl().isSuccessful();
    }

    protected static void resetPreferences() {
        // Only the isLoggedIn flag is reset; other stored preferences stay as they are.
        PreferenceStorage.saveBooleanPref(RuntimeEnvironment.getApplication(), "isLoggedIn", false);
    }
}
