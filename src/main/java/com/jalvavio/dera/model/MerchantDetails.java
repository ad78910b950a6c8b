/*
 * Serializable merchant record holding address parts, coordinates, two phone numbers, a contact
 * field, name, mobile number, distance and two timestamps. Each is read and written through a
 * getter and setter that store the value as given. Unlike the other fields, the two timestamps are
 * typed Object and left package-private, so classes in this package can also reach them without
 * the accessors.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;

public class MerchantDetails implements Serializable {

    private String merchant_city;
    private String merchant_contact_us;
    private String merchant_full_address;
    /**
     * Boxed Doubles, so each coordinate is null until set rather than 0.0.
     */
    private Double merchant_latitude;
    private Double merchant_longitude;
    /**
     * The two phone slots are stored separately; nothing here requires either to be set.
     */
    private String merchant_phone1;
    private String merchant_phone2;
    private String merchant_state;
    private String merchant_zip;
    /**
     * Typed Object, so it accepts any value. Java serialization of the whole record throws
     * NotSerializableException if this field or created_at holds a non-serializable object.
     */
    Object updated_at;
    private String mobile_no;
    private String merchant_name;
    /**
     * A long, so only whole values are stored; MerchantInfo keeps its distance as a double.
     */
    private long distance;
    Object created_at;

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public String getMerchant_contact_us() {
        return merchant_contact_us;
    }

    public void setMerchant_contact_us(String merchant_contact_us) {
        this.merchant_contact_us = merchant_contact_us;
    }

    public String getMerchant_full_address() {
        return merchant_full_address;
    }

    public void setMerchant_full_address(String merchant_full_address) {
        this.merchant_full_address = merchant_full_address;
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

    public String getMerchant_phone1() {
        return merchant_phone1;
    }

    public void setMerchant_phone1(String merchant_phone1) {
        this.merchant_phone1 = merchant_phone1;
    }

    public String getMerchant_phone2() {
        return merchant_phone2;
    }

    public void setMerchant_phone2(String merchant_phone2) {
        this.merchant_phone2 = merchant_phone2;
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


    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public Object getUpdated_at() {
        return updated_at;
    }

    /**
     * Any object is accepted, including null, with no type check.
     */
    public void setUpdated_at(Object updated_at) {
        this.updated_at = updated_at;
    }

    public Object getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Object created_at) {
        this.created_at = created_at;
    }
}
