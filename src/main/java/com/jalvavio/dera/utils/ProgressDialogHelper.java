/*
 * The dialog is created on the first show and reused for every later show. The cancellable flag is
 * remembered, applied at once to an existing dialog, and reapplied on each show.
 */
package com.jalvavio.dera.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time for a screen; showing again replaces the message.
 */
public class ProgressDialogHelper {

    private final Context mContext;
    private ProgressDialog mDialog;
    private boolean mCancellable;

    public ProgressDialogHelper(Context context) {
        mContext = context;
    }

    public void showProgressDialog(String message) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
        }
        // Reapplied here because setCancellable may have been called before the dialog existed.
        mDialog.setCancelable(mCancellable);
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        if (mDialog != null) {
            mDialog.setCancelable(cancellable);
        }
    }

    public void cancelProgressDialog() {
        // Dismissing before any show, or twice in a row, does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
