/*
 * Two-field bean for a service group. group_key is expected to equal the node key the group is
 * stored under, though nothing here enforces that.
 */
package com.jalvavio.dera.model;

import java.io.Serializable;

/**
 * A service group under SERVICE_NAME_LIST/<group_key>.
 */
public class ServiceType implements Serializable {

    private String group_key;
    private String group_name;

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
}
