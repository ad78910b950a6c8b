/*
 * Callback that hands the implementer the current order cost as a float.
 */
package com.jalvavio.dera.interfaces;

public interface CostListener {

    void onTotalCostReceived(float currentOrderCost);
}
