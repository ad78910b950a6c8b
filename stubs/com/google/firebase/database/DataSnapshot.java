/*
 * Stand-in for Firebase Realtime Database: an immutable copy of the data at a location.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return Mapper.toPlain(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.fromTree(mValue, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            // Children follow the TreeMap's string order, so key "10" comes before "2"; Firebase
            // puts integer-like keys first, in numeric order.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map) mValue).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }
}
