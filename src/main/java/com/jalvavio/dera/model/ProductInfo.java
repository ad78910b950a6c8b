/*
 * Plain serializable bean for one shop product. Every field has a getter and a setter, and no
 * method does more than read or write its own field, so the field names decide the keys when a
 * database node or a cart entry is mapped to or from it. Being Serializable, a whole product can
 * be put into an Intent or a Bundle.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A product of a shop as stored under PRODUCT_LIST and kept in the cart preference. menu_type 1 is a
 * cake, priced per size in cake_size_costs; the times may hold ServerValue.TIMESTAMP until written.
 */
public class ProductInfo implements Serializable {

    private String group_name;
    private String item_name;
    private String item_detail;
    /**
     * The cost is kept as text. Code that adds prices must parse it, and nothing here checks that
     * it holds a number.
     */
    private String item_cost;
    /**
     * As a primitive boolean, a product read without this key counts as not available.
     */
    private boolean item_available;
    private String image_path;
    private String item_key;
    private String product_id;
    /**
     * As an int, an unset quantity reads as 0, not null.
     */
    private int quantity;
    private String merchantId;
    private String merchantName;
    /**
     * An absent menu type reads as 0. The class comment singles out 1 as a cake; nothing here
     * treats any other value specially.
     */
    private int menu_type;
    /**
     * Maps a size to its cost. Values are Object, so they keep whatever number or text type the
     * reader produced. The field stays null unless it is set.
     */
    private HashMap<String, Object> cake_size_costs;
    /**
     * The timestamps are typed Object so one field can carry the server-timestamp placeholder map
     * before a write and the numeric time read back afterwards. Readers must check which of the
     * two they have.
     */
    private Object created_at;
    private Object updated_at;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_detail() {
        return item_detail;
    }

    public void setItem_detail(String item_detail) {
        this.item_detail = item_detail;
    }

    public String getItem_cost() {
        return item_cost;
    }

    public void setItem_cost(String item_cost) {
        this.item_cost = item_cost;
    }

    public boolean isItem_available() {
        return item_available;
    }

    public void setItem_available(boolean item_available) {
        this.item_available = item_available;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getItem_key() {
        return item_key;
    }

    public void setItem_key(String item_key) {
        this.item_key = item_key;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    /**
     * Returns the live map rather than a copy, so editing it changes this product.
     */
    public HashMap<String, Object> getCake_size_costs() {
        return cake_size_costs;
    }

    public void setCake_size_costs(HashMap<String, Object> cake_size_costs) {
        this.cake_size_costs = cake_size_costs;
    }

    public Object getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Object created_at) {
        this.created_at = created_at;
    }

    public Object getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Object updated_at) {
        this.updated_at = updated_at;
    }
}
