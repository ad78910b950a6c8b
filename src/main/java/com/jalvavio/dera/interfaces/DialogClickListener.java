/*
 * Pair of callbacks for positive and negative alert button clicks, each passing a caller-chosen
 * int code.
 */
package com.jalvavio.dera.interfaces;

public interface DialogClickListener {

    void onAlertPositiveClicked(int code);
    void onAlertNegativeClicked(int code);
}
