/*
 * A serializable order line holding the item's name, unit price, detail text, quantity and row
 * key, with a getter and setter for each.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;

/**
 * One line of an order: item_cost is the unit price as text, item_count the number ordered.
 */
public class OrderItemDetails implements Serializable {

    private String item_name;
    /**
     * Text, so any line total must parse it first; for example, "40" times an item_count of 3
     * gives 120.
     */
    private String item_cost;
    private String item_detail;
    /**
     * No lower bound is kept; zero or negative counts are stored as given.
     */
    private int item_count;
    private String row_key;

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_cost() {
        return item_cost;
    }

    public void setItem_cost(String item_cost) {
        this.item_cost = item_cost;
    }

    public String getItem_detail() {
        return item_detail;
    }

    public void setItem_detail(String item_detail) {
        this.item_detail = item_detail;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public String getRow_key() {
        return row_key;
    }

    public void setRow_key(String row_key) {
        this.row_key = row_key;
    }
}
