/*
 * Order history record with an order_from value, user key, merchant name, status, an int total,
 * two timestamps, and a list of line items held in the nested ItemsBean class. Both classes only
 * store and return values through plain getters and setters.
 */
package com.jalvavio.dera.model;

import java.util.List;

public class OrderHistoryModel {

    private long updated_at;
    private String order_from;
    private String user_key;
    /**
     * Status is a bare int; no codes are defined or checked here.
     */
    private int order_status;
    private long created_at;
    private String merchant_name;
    /**
     * Total is an int, so it holds whole amounts only, whereas ItemsBean keeps item_cost as a
     * String.
     */
    private int order_total_cost;
    /**
     * Null until setItems runs. getItems returns the stored list itself, so edits by callers
     * change this record.
     */
    private List<ItemsBean> items;

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public int getOrder_total_cost() {
        return order_total_cost;
    }

    public void setOrder_total_cost(int order_total_cost) {
        this.order_total_cost = order_total_cost;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Static nested class, so an ItemsBean can be created without any OrderHistoryModel instance.
     */
    public static class ItemsBean {

        /**
         * Cost is text and count an int; nothing here multiplies them into a line total or checks
         * that they match order_total_cost.
         */
        private String item_cost;
        private int item_count;
        private String item_detail;
        private String item_name;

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

        public int getItem_count() {
            return item_count;
        }

        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }

        public String getItem_detail() {
            return item_detail;
        }

        public void setItem_detail(String item_detail) {
            this.item_detail = item_detail;
        }
    }
}
