/*
 * Robolectric tests that drive the account screens end to end: sign-up for owners, merchants and
 * service providers, the home tabs for each user type, rejected and remembered sign-ins, password
 * reset, profile editing and sign-out. Each test uses fresh emails from newEmail so accounts never
 * collide. Results are checked both on screen, through field errors and dialog messages, and in
 * the database nodes and storage files named by key(email).
 */
package com.jalvavio.dera;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.jalvavio.dera.activity.AddApartmentActivity;
import com.jalvavio.dera.activity.ForgotPasswordActivity;
import com.jalvavio.dera.activity.HomeActivity;
import com.jalvavio.dera.fragment.MoreFragment;
import com.jalvavio.dera.fragment.ProfileFragment;
import com.jalvavio.dera.fragment.service.AvailableServices;
import com.jalvavio.dera.fragment.service.MyServiceFragment;
import com.jalvavio.dera.fragment.shop.MerchantMyShopFragment;
import com.jalvavio.dera.fragment.shop.OrderListFragment;
import com.jalvavio.dera.fragment.shop.StoreListFragment;
import com.jalvavio.dera.model.MerchantInfo;
import com.jalvavio.dera.model.ServiceType;
import com.jalvavio.dera.utils.PreferenceStorage;

import com.jalvavio.dera.activity.LoginActivity;
import com.jalvavio.dera.activity.SelectAccountActivity;
import com.jalvavio.dera.activity.SelectApartment;
import com.jalvavio.dera.activity.SignupActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    /**
     * Fills the sign-up form for an owner and submits it. The first row of the account-type and
     * apartment pickers is chosen, and the password is always "secret1" with the repeat taken from
     * the argument, so a different repeat makes the submit fail. Returns the sign-up screen for
     * further edits.
     */
    private SignupActivity fillOwnerForm(String email, String repeat) {
        SignupActivity signup = follow(launchLoginAndTap(R.id.btn_signup), SignupActivity.class);
        View form = root(signup);
        type(form, R.id.name_signup, "Asha Rao");
        type(form, R.id.edtemail_signup, email);
        type(form, R.id.signup_mobile, "9876543210");
        tap(form, R.id.accounttype_signup);
        // Each picker is launched separately, and returnResult carries its choice back into the
        // sign-up screen that started it. The fields it fills are only set after this.
        SelectAccountActivity types = launch(SelectAccountActivity.class);
        tapRow(root(types), R.id.account_list, 0);
        returnResult(signup, types);
        tap(form, R.id.apratment_signup);
        SelectApartment apartments = launch(SelectApartment.class);
        tapRow(root(apartments), R.id.apartment_list, 0);
        returnResult(signup, apartments);
        type(form, R.id.building_signup, "12");
        type(form, R.id.block_signup, "B");
        type(form, R.id.edtpassword_signup, "secret1");
        type(form, R.id.edtreenterpassword_signup, repeat);
        tap(form, R.id.btnsignup);
        return signup;
    }

    private LoginActivity launchLoginAndTap(int id) {
        // Preferences are cleared first so that a remembered sign-in does not forward the login
        // screen straight to home, as the end of
        // signInRefusesBadCredentialsAndRemembersASuccessfulOne shows it would.
        resetPreferences();
        LoginActivity login = launch(LoginActivity.class);
        tap(root(login), id);
        return login;
    }

    @Test
    public void ownerSignsUpWithTheirApartment() {
        String email = newEmail("owner");
        fillOwnerForm(email, "secret1");
        // The expected text must match the app's message exactly, spelling included.
        assertTrue(dialogMessage().startsWith("User registration successfull"));
        Map<String, Object> profile = (Map<String, Object>) stored("USERS/" + key(email));
        // The database returns whole numbers as Long, hence 0L rather than 0.
        assertEquals(0L, profile.get("user_type"));
        assertEquals("-apartment-green-park", profile.get("apartment_key"));
        // Sign-up must not leave the password in preferences. An empty string is what
        // PreferenceStorage returns for a missing key.
        assertEquals("", PreferenceStorage.getStringPref(RuntimeEnvironment.getApplication(), "password"));
        // A successful sign-in shows the account exists in authentication as well as in USERS.
        signIn(email);
    }

    @Test
    public void signUpRefusesADifferentRepeatPasswordAndATakenEmail() {
        // With no apartments yet the list opens empty, without a lasting progress dialog.
        Object apartments = stored("APARTMENT_LIST");
        // The apartment list is emptied for this check only and restored in finally, because the
        // other tests pick its first row.
        FirebaseDatabase.getInstance().getReference("APARTMENT_LIST").setValue(null);
        try {
            launch(SelectApartment.class);
            // Loading an empty list must still dismiss the progress dialog it showed.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            FirebaseDatabase.getInstance().getReference("APARTMENT_LIST").setValue(apartments);
        }

        String email = newEmail("owner");
        // A repeat of "secret2" against "secret1" must put the error on the repeat field and store
        // nothing.
        SignupActivity signup = fillOwnerForm(email, "secret2");
        assertEquals("Password and Repeat password are different",
                ((EditText) root(signup).findViewById(R.id.edtreenterpassword_signup)).getError().toString());
        assertNull(stored("USERS/" + key(email)));

        // Picking the account type again clears the apartment, which must be picked again.
        tap(root(signup), R.id.accounttype_signup);
        SelectAccountActivity types = launch(SelectAccountActivity.class);
        tapRow(root(types), R.id.account_list, 0);
        returnResult(signup, types);
        type(root(signup), R.id.building_signup, "12");
        type(root(signup), R.id.block_signup, "B");
        type(root(signup), R.id.edtreenterpassword_signup, "secret1");
        tap(root(signup), R.id.btnsignup);
        assertEquals("Required", ((EditText) root(signup).findViewById(R.id.apratment_signup)).getError().toString());
        assertNull(stored("USERS/" + key(email)));

        // The first fill creates the account, and the second, with the same email, must be refused
        // by authentication with its duplicate-email message.
        fillOwnerForm(email, "secret1");
        fillOwnerForm(email, "secret1");
        assertEquals("The email address is already in use by another account.", dialogMessage());
    }

    /**
     * Starts from an owner form with a mismatched repeat, so the first submit creates no owner
     * account. It then switches the account type with the given button and fixes the repeat. For
     * these types the submit still needs an address.
     */
    private SignupActivity startBusinessForm(String email, int typeButton) {
        SignupActivity signup = fillOwnerForm(email, "mismatch");
        tap(root(signup), typeButton);
        type(root(signup), R.id.edtreenterpassword_signup, "secret1");
        return signup;
    }

    private void enterAddress(SignupActivity signup, String name) {
        // For business accounts the apartment field opens an address form. The test launches it
        // with the exact intent the sign-up screen started for a result.
        tap(root(signup), R.id.apratment_signup);
        AddApartmentActivity form = launch(AddApartmentActivity.class,
                shadowOf(signup).peekNextStartedActivityForResult().intent);
        View address = root(form);
        type(address, R.id.et_name, name);
        type(address, R.id.et_address, "3 Market Road");
        type(address, R.id.et_city, "Bengaluru");
        // The coordinates are typed as text, and the stored record must hold them as numbers.
        type(address, R.id.et_latitude, "12.9720");
        type(address, R.id.et_longitude, "77.5950");
        tap(address, R.id.btn_submit);
        returnResult(signup, form);
    }

    @Test
    public void merchantAndServiceProviderSignUpWithTheirAddress() {
        String merchant = newEmail("merchant");
        SignupActivity signup = startBusinessForm(merchant, R.id.merchant_btn);
        // Submitting before an address is entered must store nothing.
        tap(root(signup), R.id.btnsignup);
        assertNull(stored("USERS/" + key(merchant)));
        enterAddress(signup, "Spice Corner");
        tap(root(signup), R.id.btnsignup);
        Map<String, Object> shop = (Map<String, Object>) stored("MERCHANTS/" + key(merchant));
        assertEquals("Spice Corner", shop.get("merchant_name"));
        // "12.9720" is read back as the double 12.972. The tolerance absorbs floating-point
        // rounding.
        assertEquals(12.972, (Double) shop.get("merchant_latitude"), 1e-9);

        ServiceType plumbing = new ServiceType();
        plumbing.setGroup_key("plumbing");
        plumbing.setGroup_name("Plumbing");
        // Seeds one service group so the group picker dialog has a first row to click.
        FirebaseDatabase.getInstance().getReference("SERVICE_NAME_LIST/plumbing").setValue(plumbing);
        String provider = newEmail("provider");
        signup = startBusinessForm(provider, R.id.service_btn);
        tap(root(signup), R.id.servicetype_signup);
        // The group picker is an AlertDialog list, and clicking row 0 selects the seeded plumbing
        // group.
        ListView groups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        tap(root(signup), R.id.btnsignup);
        assertNull(stored("USERS/" + key(provider)));
        enterAddress(signup, "Quick Fix");
        tap(root(signup), R.id.btnsignup);
        // Counting across every dialog shown checks the success message appeared exactly once, not
        // once per write.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) != null
                && ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Registration successfull")).count());
        // The user's service_key_path holds the user's own key. The service record sits under the
        // group key and then the user key, and created_by keeps the email as typed.
        assertEquals(key(provider), stored("USERS/" + key(provider) + "/service_key_path"));
        Map<String, Object> record = (Map<String, Object>) stored("SERVICE_DATA_LIST/plumbing/" + key(provider));
        assertEquals("Quick Fix", record.get("merchant_name"));
        assertEquals(provider, record.get("created_by"));
    }

    /**
     * Collects the labels of the visible tabs in a fixed order. Visibility is read from each
     * label's parent, so hidden tabs are left out.
     */
    private List<String> tabs(HomeActivity home) {
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.tv_shop, R.id.tv_service, R.id.tv_profile, R.id.tv_more}) {
            if (((View) root(home).findViewById(id).getParent()).getVisibility() == View.VISIBLE) {
                labels.add(text(root(home), id));
            }
        }
        return labels;
    }

    /**
     * Lists the app's own fragments in the fragment manager's order. Fragments from libraries are
     * filtered out by package prefix.
     */
    private List<Class<?>> pages(HomeActivity home) {
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getName().startsWith("com.jalvavio")) {
                pages.add(fragment.getClass());
            }
        }
        return pages;
    }

    @Test
    public void signInOpensTheHomeTabsOfEachUserType() {
        String owner = newEmail("owner");
        // User type 0 with an apartment gets four tabs: shops, services, profile and more.
        account(owner, 0, "-apartment-green-park");
        HomeActivity home = (HomeActivity) signIn(owner);
        assertEquals(java.util.Arrays.asList("Shops", "Service", "Profile", "More"), tabs(home));
        assertEquals(java.util.Arrays.<Class<?>>asList(StoreListFragment.class, AvailableServices.class, ProfileFragment.class, MoreFragment.class), pages(home));
        tap(root(home), R.id.llNavProfile);
        // Tapping the profile entry switches the pager to page 2, matching ProfileFragment's place
        // in the list above.
        assertEquals(2, ((ViewPager) root(home).findViewById(R.id.view_pager)).getCurrentItem());

        String merchant = newEmail("merchant");
        // User type 2 needs a MERCHANTS entry under its key, written here before sign-in.
        account(merchant, 2, null);
        MerchantInfo shop = new MerchantInfo();
        shop.setMerchant_name("Spice Corner");
        FirebaseDatabase.getInstance().getReference("MERCHANTS").child(key(merchant)).setValue(shop);
        home = (HomeActivity) signIn(merchant);
        assertEquals(java.util.Arrays.asList("My Shop", "Orders", "Profile", "More"), tabs(home));
        assertEquals(java.util.Arrays.<Class<?>>asList(MerchantMyShopFragment.class, OrderListFragment.class, ProfileFragment.class, MoreFragment.class), pages(home));

        String provider = newEmail("provider");
        account(provider, 3, null);
        home = (HomeActivity) signIn(provider);
        // User type 3 has only three tabs and three pages.
        assertEquals(java.util.Arrays.asList("My Service", "Profile", "More"), tabs(home));
        assertEquals(java.util.Arrays.<Class<?>>asList(MyServiceFragment.class, ProfileFragment.class, MoreFragment.class), pages(home));

        String both = newEmail("ownershop");
        // User type 4 has an apartment and a shop, so it mixes shopping and merchant tabs and has
        // no profile tab.
        account(both, 4, "-apartment-green-park");
        home = (HomeActivity) signIn(both);
        assertEquals(java.util.Arrays.asList("All Shops", "My Shop", "My Orders", "More"), tabs(home));
        assertEquals(java.util.Arrays.<Class<?>>asList(StoreListFragment.class, MerchantMyShopFragment.class, OrderListFragment.class, MoreFragment.class), pages(home));
    }

    @Test
    public void signInRefusesBadCredentialsAndRemembersASuccessfulOne() {
        String email = newEmail("owner");
        account(email, 1, "-apartment-lake-view");
        resetPreferences();
        LoginActivity login = launch(LoginActivity.class);
        type(root(login), R.id.et_email, "not-an-email");
        tap(root(login), R.id.btn_login);
        // A badly formed email is rejected on the field itself.
        assertEquals("Invalid email", ((EditText) root(login).findViewById(R.id.et_email)).getError().toString());
        type(root(login), R.id.et_email, email);
        type(root(login), R.id.etpassword, "wrong-password");
        tap(root(login), R.id.btn_login);
        // A wrong password for a known email is reported with the "not found" message. The test
        // pins that text.
        assertEquals("User not found. Please sign up.", dialogMessage());

        signIn(email);
        assertEquals("", PreferenceStorage.getStringPref(RuntimeEnvironment.getApplication(), "password"));
        // After a successful sign-in, a freshly launched login screen forwards straight to home.
        follow(launch(LoginActivity.class), HomeActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheResetMailToKnownEmailsOnly() {
        String email = newEmail("owner");
        account(email, 0, "-apartment-green-park");
        ForgotPasswordActivity forgot = follow(launchLoginAndTap(R.id.tv_forgotpass), ForgotPasswordActivity.class);
        type(root(forgot), R.id.et_email, email);
        tap(root(forgot), R.id.btn_submit);
        // A known email gets the reset-sent message.
        assertTrue(dialogMessage().startsWith("Successfully sent password reset email"));
        type(root(forgot), R.id.et_email, newEmail("stranger"));
        tap(root(forgot), R.id.btn_submit);
        // An unknown email gets authentication's no-user message.
        assertTrue(dialogMessage().startsWith("There is no user record"));
    }

    @Test
    public void profileEditSavesTheAccountPictureAndANewPassword() throws Exception {
        String email = newEmail("tenant");
        account(email, 1, "-apartment-green-park");
        HomeActivity home = (HomeActivity) signIn(email);
        View profile = root(home);
        tap(profile, R.id.llNavProfile);
        tap(profile, R.id.tv_edit);
        // Storage permissions are granted first. Without them, tapping the picture would ask for
        // permission instead of opening the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(page(home, 2), R.id.profile_img);
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The chooser's result comes back as -1 (RESULT_OK) with a gallery Uri in its data, which
        // ImageCaptureHelper prefers over the camera file.
        shadowOf(home).receiveResult(chooser, -1, new Intent().setData(picture("me")));
        type(profile, R.id.name_signup, "Ravi Kumar");
        type(profile, R.id.signup_mobile, "9123456780");
        type(profile, R.id.edtchnge_pwd, "newsecret");
        type(profile, R.id.edtreenterpassword, "newsecret");
        // The same edit button opened editing above, and this second tap saves the changes.
        tap(profile, R.id.tv_edit);
        assertEquals("Profile updated successfully", dialogMessage());
        Map<String, Object> stored = (Map<String, Object>) stored("USERS/" + key(email));
        assertEquals("Ravi Kumar", stored.get("full_name"));
        assertEquals("9123456780", stored.get("mobile_no"));
        // The new password must work for a fresh sign-in, showing the change reached
        // authentication and not only the profile node.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newsecret").isSuccessful());
        // The picture is stored at users/<key>.png.
        assertTrue(storedFile("users/" + key(email) + ".png"));

        tap(profile, R.id.tv_edit);
        // A three-character password must be refused with authentication's minimum-length message,
        // and that message must appear exactly once.
        type(profile, R.id.edtchnge_pwd, "abc");
        type(profile, R.id.edtreenterpassword, "abc");
        tap(profile, R.id.tv_edit);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) != null
                && ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("at least 6 characters")).count());
    }

    @Test
    public void moreMenuSignsOutForGood() {
        String email = newEmail("owner");
        account(email, 0, "-apartment-green-park");
        HomeActivity home = (HomeActivity) signIn(email);
        tap(root(home), R.id.llNavMore);
        // The More page is the fourth fragment, and row 7 of its list signs out.
        ListView entries = (ListView) home.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.itemlistView);
        tapRow(entries, R.id.itemlistView, 7);
        LoginActivity login = follow(home, LoginActivity.class);
        // After sign-out, neither the login screen reached by signing out nor a freshly launched
        // one forwards anywhere. The remembered sign-in is gone.
        assertNull(shadowOf(login).getNextStartedActivity());
        login = launch(LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
