/*
 * Merchant record combining contact and address details, coordinates, a distance, a key, and shop
 * hours, open status and a home delivery flag. Its accessors store and return values as given.
 * Only toMap adds logic: it builds a HashMap keyed by field name from 14 of the 24 fields and
 * skips any that are unset. The key, distance and every shop-hours, status and delivery field are
 * never put in the map, so whatever consumes it gets profile and timestamp data only.
 */
package com.jalvavio.dera.model;

import com.google.firebase.database.Exclude;
import com.jalvavio.dera.utils.DataValidator;

import java.util.HashMap;
import java.util.Map;

public class MerchantInfo {

    /*
    Shop status 0 -- Close
                1-- Open
                2-- Not_available
     */
    private long created_at;
    private String email;
    private String merchant_city;
    private String merchant_contact_us;
    private String merchant_full_address;
    private Double merchant_latitude;
    private Double merchant_longitude;
    private String merchant_name;
    private String merchant_phone1;
    private String merchant_phone2;
    private String merchant_state;
    private String merchant_zip;
    private String mobile_no;
    private long updated_at;
    /**
     * Set separately by callers and left out of toMap, as is distance below.
     */
    private String merchantkey;
    private double distance;
    /**
     * Times are plain strings, neither parsed nor format-checked here. The first-half and
     * second-half pairs sit beside the whole-day pair, and no rule links them.
     */
    private String merchant_shop_opentime;
    private String merchant_shop_closetime;
    /**
     * The setter stores any int, so values outside the three codes above are not rejected.
     */
    private int merchant_shop_status;
    /**
     * An int flag whose values this class never checks or interprets.
     */
    private int merchant_shop_home_delivaryAvalible;
    private String merchant_shop_firsthalf_opentime;
    private String merchant_shop_firsthalf_closetime;
    private String merchant_shop_secondhalf_opentime;
    private String merchant_shop_secondhalf_closetime;

    @Exclude
    public Map<String, Object> toMap() {
        // Only values that count as set are copied: timestamps above 0, coordinates that are not
        // null, and strings that DataValidator.isValid accepts. For created_at 0, updated_at 5,
        // latitude 12.5, longitude null and every string rejected, the result is {updated_at=5,
        // merchant_latitude=12.5}. Unset fields are absent rather than null or 0, so a partly
        // filled object yields a partial map.
        HashMap<String, Object> result = new HashMap<>();

        // A zero or negative timestamp is treated as unset and omitted.
        if(created_at > 0) {
            result.put("created_at", created_at);
        }
        if(updated_at > 0) {
            result.put("updated_at", updated_at);
        }
        if(DataValidator.isValid(email)) {
            result.put("email", email);
        }
        if(DataValidator.isValid(merchant_city)) {
            result.put("merchant_city", merchant_city);
        }
        if(DataValidator.isValid(merchant_contact_us)) {
            result.put("merchant_contact_us", merchant_contact_us);
        }
        if(DataValidator.isValid(merchant_full_address)) {
            result.put("merchant_full_address", merchant_full_address);
        }
        // Null-checked rather than range-checked, so a coordinate of 0.0 is still included.
        if(merchant_latitude != null) {
            result.put("merchant_latitude", merchant_latitude);
        }
        if(merchant_longitude != null) {
            result.put("merchant_longitude", merchant_longitude);
        }
        if(DataValidator.isValid(merchant_name)) {
            result.put("merchant_name", merchant_name);
        }
        if(DataValidator.isValid(merchant_phone1)) {
            result.put("merchant_phone1", merchant_phone1);
        }
        if(DataValidator.isValid(merchant_phone2)) {
            result.put("merchant_phone2", merchant_phone2);
        }
        if(DataValidator.isValid(merchant_state)) {
            result.put("merchant_state", merchant_state);
        }
        if(DataValidator.isValid(merchant_zip)) {
            result.put("merchant_zip", merchant_zip);
        }
        if(DataValidator.isValid(mobile_no)) {
            result.put("mobile_no", mobile_no);
        }

        // A fresh map on each call; changing it does not change this object.
        return result;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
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

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getMerchantkey() {
        return merchantkey;
    }

    public void setMerchantkey(String merchantkey) {
        this.merchantkey = merchantkey;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Stored as given; this class does not compute distance from the coordinates.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getMerchant_shop_opentime() {
        return merchant_shop_opentime;
    }

    public void setMerchant_shop_opentime(String merchant_shop_opentime) {
        this.merchant_shop_opentime = merchant_shop_opentime;
    }

    public String getMerchant_shop_closetime() {
        return merchant_shop_closetime;
    }

    public void setMerchant_shop_closetime(String merchant_shop_closetime) {
        this.merchant_shop_closetime = merchant_shop_closetime;
    }

    public int getMerchant_shop_status() {
        return merchant_shop_status;
    }

    public void setMerchant_shop_status(int merchant_shop_status) {
        this.merchant_shop_status = merchant_shop_status;
    }

    public int getMerchant_shop_home_delivaryAvalible() {
        return merchant_shop_home_delivaryAvalible;
    }

    public void setMerchant_shop_home_delivaryAvalible(int merchant_shop_home_delivaryAvalible) {
        this.merchant_shop_home_delivaryAvalible = merchant_shop_home_delivaryAvalible;
    }

    public String getMerchant_shop_firsthalf_opentime() {
        return merchant_shop_firsthalf_opentime;
    }

    public void setMerchant_shop_firsthalf_opentime(String merchant_shop_firsthalf_opentime) {
        this.merchant_shop_firsthalf_opentime = merchant_shop_firsthalf_opentime;
    }

    public String getMerchant_shop_firsthalf_closetime() {
        return merchant_shop_firsthalf_closetime;
    }

    public void setMerchant_shop_firsthalf_closetime(String merchant_shop_firsthalf_closetime) {
        this.merchant_shop_firsthalf_closetime = merchant_shop_firsthalf_closetime;
    }

    public String getMerchant_shop_secondhalf_opentime() {
        return merchant_shop_secondhalf_opentime;
    }

    public void setMerchant_shop_secondhalf_opentime(String merchant_shop_secondhalf_opentime) {
        this.merchant_shop_secondhalf_opentime = merchant_shop_secondhalf_opentime;
    }

    public String getMerchant_shop_secondhalf_closetime() {
        return merchant_shop_secondhalf_closetime;
    }

    public void setMerchant_shop_secondhalf_closetime(String merchant_shop_secondhalf_closetime) {
        this.merchant_shop_secondhalf_closetime = merchant_shop_secondhalf_closetime;
    }
}
