/*
 * Callback with no arguments, fired when a navigation menu selection happens.
 */
package com.jalvavio.dera.interfaces;

public interface OnNavigationMenuSelected {

    void onNavigationMenuSelected();
}
