/*
 * A serializable order record: a list of OrderItemDetails lines plus the order's note, total,
 * timestamps, status and the names of the parties, with plain getters and setters for each field.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order under MERCHANT_ORDERS_LIST/<merchant>. id is the order key; a missing special_instructions
 * reads as empty.
 */
public class OrderDetails implements Serializable {

    private String id;
    /**
     * OrderItemDetails is Serializable too, so the whole order can travel in a Bundle or Intent
     * extra as long as the List implementation is serializable.
     */
    private List<OrderItemDetails> items;
    /**
     * Only the initialiser gives the empty default; passing null to the setter stores null.
     */
    private String special_instructions = "";
    /**
     * Stored as given; nothing in this class sums the items.
     */
    private float order_total_cost;
    /**
     * Both timestamps are plain longs set by the caller; neither is updated automatically.
     */
    private long created_at;
    private long updated_at;
    /**
     * A plain int; this class gives the numbers no meaning and does no range check.
     */
    private int order_status;
    private String user_key;
    private String order_from;
    private String merchant_name;
    private String full_name;
    private String apartment_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<OrderItemDetails> getItems() {
        return items;
    }

    public void setItems(List<OrderItemDetails> items) {
        this.items = items;
    }

    public String getSpecial_instructions() {
        return special_instructions;
    }

    public void setSpecial_instructions(String special_instructions) {
        this.special_instructions = special_instructions;
    }

    public float getOrder_total_cost() {
        return order_total_cost;
    }

    public void setOrder_total_cost(float order_total_cost) {
        this.order_total_cost = order_total_cost;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getApartment_name() {
        return apartment_name;
    }

    public void setApartment_name(String apartment_name) {
        this.apartment_name = apartment_name;
    }
}
