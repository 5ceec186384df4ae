/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value at a location when an event was
 * raised, read raw or as a bean.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * The raw value: a Map of the children, a String, Boolean, Long, Double or List; null when
     * nothing is here.
     */
    public Object getValue() {
        return Values.copy(value);
    }

    /**
     * The value as the given class; a bean is made with its no-argument constructor and filled
     * through its setters or public fields.
     */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(value, valueType);
    }

    /**
     * One snapshot a child, in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }
}
