/*
 * Callback that reports either an added item as an untyped Object or a failure message.
 */
package com.jalvavio.dera.interfaces;

public interface ResponseItemListener {

    void onItemAdded(Object addeditem);
    void onFailure(String message);
}
