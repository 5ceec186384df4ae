/*
 * Stand-in for Firebase Realtime Database's Query: the children of a location in key order,
 * optionally only the child with one key (orderByKey().equalTo(key)).
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String equalTo) {
        this.database = database;
        this.path = path;
        this.equalTo = equalTo;
    }

    /**
     * Repeated orderBy calls are accepted here, while Firebase throws on a second one.
     */
    public Query orderByKey() {
        return new Query(database, path, equalTo);
    }

    public Query equalTo(String key) {
        return new Query(database, path, key);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, equalTo, listener);
        return listener;
    }

    /**
     * Removes the listener from every registration at this location, whether it was added through
     * the reference or one of its queries.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
