/*
 * Placeholder fragment with no content or behaviour of its own.
 */
package com.jalvavio.dera.fragment.shop;

import android.support.v4.app.Fragment;

public class StoreItemListFragment extends Fragment {
}
