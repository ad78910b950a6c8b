/*
 * Callback that reports success with a request code and an untyped body, or failure with a
 * message.
 */
package com.jalvavio.dera.interfaces;

public interface ResponseListener {

    void onSuccess(int requestcode, Object responsebody);
    void onFailure(String message);
}
