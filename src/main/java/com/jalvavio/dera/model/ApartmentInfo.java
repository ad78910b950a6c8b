/*
 * Plain serializable record for one apartment: its name, key, address parts, coordinates, creator
 * contact details, and creation and update timestamps. Every field is private and is reached only
 * through a getter and setter pair that stores or returns the value as given, with no checks or
 * conversion. The class implements Serializable, and every field is a String, Double or long, so a
 * whole instance can be written and read back by Java object serialization without extra code.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;

public class ApartmentInfo implements Serializable {

    private String apartment_address;
    private String apartment_city;
    private String apartment_key;
    /**
     * Latitude and longitude are boxed Doubles, so each stays null until set, which lets callers
     * tell a missing coordinate from 0.0.
     */
    private Double apartment_latitude;
    private Double apartment_longitude;
    private String apartment_name;
    private String apartment_state;
    private String apartment_zip;
    /**
     * The two timestamps are primitive longs and read as 0 until set; nothing here fixes their
     * unit or keeps updated_at at or after created_at.
     */
    private long created_at;
    private String  creator_email;
    private String creator_name;
    private String creator_phone;
    private long updated_at;

    public String getApartment_address() {
        return apartment_address;
    }

    public void setApartment_address(String apartment_address) {
        this.apartment_address = apartment_address;
    }

    public String getApartment_city() {
        return apartment_city;
    }

    public void setApartment_city(String apartment_city) {
        this.apartment_city = apartment_city;
    }

    public String getApartment_key() {
        return apartment_key;
    }

    public void setApartment_key(String apartment_key) {
        this.apartment_key = apartment_key;
    }

    public Double getApartment_latitude() {
        return apartment_latitude;
    }

    /**
     * Accepts null, which clears the stored latitude.
     */
    public void setApartment_latitude(Double apartment_latitude) {
        this.apartment_latitude = apartment_latitude;
    }

    public Double getApartment_longitude() {
        return apartment_longitude;
    }

    public void setApartment_longitude(Double apartment_longitude) {
        this.apartment_longitude = apartment_longitude;
    }

    public String getApartment_name() {
        return apartment_name;
    }

    public void setApartment_name(String apartment_name) {
        this.apartment_name = apartment_name;
    }

    public String getApartment_state() {
        return apartment_state;
    }

    public void setApartment_state(String apartment_state) {
        this.apartment_state = apartment_state;
    }

    public String getApartment_zip() {
        return apartment_zip;
    }

    public void setApartment_zip(String apartment_zip) {
        this.apartment_zip = apartment_zip;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getCreator_email() {
        return creator_email;
    }

    public void setCreator_email(String creator_email) {
        this.creator_email = creator_email;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public String getCreator_phone() {
        return creator_phone;
    }

    public void setCreator_phone(String creator_phone) {
        this.creator_phone = creator_phone;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }
}
