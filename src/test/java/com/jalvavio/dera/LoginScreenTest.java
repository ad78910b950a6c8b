/*
 * Checks that the login screen shows its email and password fields and labels its login and
 * sign-up buttons.
 */
package com.jalvavio.dera;

import android.view.View;

import com.jalvavio.dera.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginScreenTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity login = launch(LoginActivity.class);
        View root = root(login);
        // isShown() is true only if the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(root.findViewById(R.id.et_email).isShown());
        assertTrue(root.findViewById(R.id.etpassword).isShown());
        assertEquals("Login", text(root, R.id.btn_login));
        assertEquals("Sign up", text(root, R.id.btn_signup));
    }
}
