package com.jalvavio.dera;

import android.view.View;

import com.jalvavio.dera.activity.LoginActivity;
import com.jalvavio.dera.activity.SelectAccountActivity;
import com.jalvavio.dera.activity.SelectApartment;
import com.jalvavio.dera.activity.SignupActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends AppTestBase {

    private SignupActivity fillOwnerForm(String email, String repeat) {
        SignupActivity signup = follow(launchLoginAndTap(R.id.btn_signup), SignupActivity.class);
        View form = root(signup);
        type(form, R.id.name_signup, "Asha Rao");
        type(form, R.id.edtemail_signup, email);
        type(form, R.id.signup_mobile, "9876543210");
        tap(form, R.id.accounttype_signup);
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
        resetPreferences();
        LoginActivity login = launch(LoginActivity.class);
        tap(root(login), id);
        return login;
    }

    @Test
    public void ownerSignsUpWithTheirApartment() {
        String email = newEmail("owner");
        fillOwnerForm(email, "secret1");
        assertTrue(dialogMessage().startsWith("User registration successfull"));
        Map<String, Object> profile = (Map<String, Object>) stored("USERS/" + key(email));
        assertEquals(0L, profile.get("user_type"));
        assertEquals("-apartment-green-park", profile.get("apartment_key"));
        signIn(email);
    }
}
