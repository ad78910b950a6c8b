package com.jalvavio.dera.utils;

import android.util.Patterns;
import android.widget.EditText;

public class DataValidator {

    /**
     * A value holding more than white space.
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isValidEmail(String email) {
        return isValid(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A field that is filled in; an empty one is marked on screen.
     */
    public static boolean isDataValid(EditText field) {
        if (isValid(field.getText().toString())) {
            return true;
        }
        field.setError("Required");
        return false;
    }

    /**
     * A mobile number of 10 digits; any other is marked on screen.
     */
    public static boolean isMobileNumValid(EditText field) {
        if (field.getText().toString().trim().matches("\\d{10}")) {
            return true;
        }
        field.setError("Enter a 10 digit mobile number");
        return false;
    }
}
