package com.jalvavio.dera.model;

/**
 * One size of a cake: its id in cake_size_costs, the size label and the price as text.
 */
public class CakeQuantity {

    private String id;
    private String quantity;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
