/*
 * Serializable bean for one service provider's record. Every member is a plain getter or setter
 * over its own field, so the field names fix the keys when the record is written to or read from
 * the database. It carries the provider's contact details, shop-style address fields, photos and
 * timestamps.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;
import java.util.List;

/**
 * A service provider under SERVICE_DATA_LIST/<group key>/<user key>.
 */
public class RegisteredServices implements Serializable {

    private String user_id;
    /**
     * Should equal the <group key> segment of the path the record is stored under. Nothing here
     * keeps the two in step, so a writer that changes one must change the other.
     */
    private String group_key;
    /**
     * Keeps a copy of the group's name beside its key. A later rename of the group does not reach
     * records that were already written.
     */
    private String group_name;
    private String full_name;
    private String description;
    private String mobile_no;
    private String mobile_no_1;
    /**
     * The sign-up test expects this to hold the creator's email as typed, not the key derived from
     * it.
     */
    private String created_by;
    private String image_path;
    /**
     * The list is stored and returned by reference and stays null until set.
     */
    private List<String> photos;
    private String merchant_name;
    private String merchant_full_address;
    private String merchant_city;
    private String merchant_state;
    private String merchant_zip;
    /**
     * The coordinates are boxed Doubles, so a record without them reads as null rather than 0.0.
     * Callers must null-check them before computing a distance.
     */
    private Double merchant_latitude;
    private Double merchant_longitude;
    /**
     * A primitive long, so a missing time reads as 0. Unlike ProductInfo, it cannot hold the
     * server-timestamp placeholder, so it must be written as a number.
     */
    private long created_at;
    private long updated_at;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup_key() {
        return group_key;
    }

    public void setGroup_key(String group_key) {
        this.group_key = group_key;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getMobile_no_1() {
        return mobile_no_1;
    }

    public void setMobile_no_1(String mobile_no_1) {
        this.mobile_no_1 = mobile_no_1;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getMerchant_full_address() {
        return merchant_full_address;
    }

    public void setMerchant_full_address(String merchant_full_address) {
        this.merchant_full_address = merchant_full_address;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public String getMerchant_state() {
        return merchant_state;
    }

    public void setMerchant_state(String merchant_state) {
        this.merchant_state = merchant_state;
    }

    public String getMerchant_zip() {
        return merchant_zip;
    }

    public void setMerchant_zip(String merchant_zip) {
        this.merchant_zip = merchant_zip;
    }

    public Double getMerchant_latitude() {
        return merchant_latitude;
    }

    public void setMerchant_latitude(Double merchant_latitude) {
        this.merchant_latitude = merchant_latitude;
    }

    public Double getMerchant_longitude() {
        return merchant_longitude;
    }

    public void setMerchant_longitude(Double merchant_longitude) {
        this.merchant_longitude = merchant_longitude;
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
}
