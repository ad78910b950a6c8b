/*
 * Static helper that shows a message with one OK button. A null context shows nothing.
 */
package com.jalvavio.dera.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class AlertDialogHelper {

    /**
     * A message with an OK button.
     */
    public static void showSimpleAlertDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
