/*
 * Stand-in for Firebase Realtime Database: one in-memory JSON tree shared by the whole app. Values
 * are kept as the service keeps them (maps of children, strings, booleans, whole numbers as Long,
 * other numbers as Double, lists). Value listeners get the current value once after they are added
 * and again after every write at, above or below their path; each delivery is posted to the main
 * looper, and a listener removed before its delivery runs gets nothing.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Empties the tree and drops every listener, as a fresh database for a new test or run.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /** A deep copy of the value at the path, or null when nothing is there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return Values.copy(node);
    }

    /** Replaces the node at each path with its value (null deletes), then raises one round of events. */
    synchronized void write(Map<List<String>, Object> writes) {
        List<List<String>> changed = new ArrayList<>();
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            put(write.getKey(), Values.toStored(write.getValue()));
            changed.add(write.getKey());
        }
        // Every write reaches each listener at, above or below a changed path, even if no value
        // changed; Firebase raises no event then.
        for (Registration registration : new ArrayList<>(registrations)) {
            for (List<String> path : changed) {
                if (isPrefix(path, registration.path) || isPrefix(registration.path, path)) {
                    deliver(registration);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        // At the root only a map is kept, and any other value leaves the tree empty, though
        // Firebase would store it.
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(segment);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(segment, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    synchronized void addListener(List<String> path, String equalTo, ValueEventListener listener) {
        Registration registration = new Registration(path, equalTo, listener);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    private void deliver(final Registration registration) {
        Object value = read(registration.path);
        if (registration.equalTo != null) {
            Object match = value instanceof Map ? ((Map<?, ?>) value).get(registration.equalTo) : null;
            value = match == null ? null : new TreeMap<>(Collections.singletonMap(registration.equalTo, match));
        }
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static final class Registration {
        final List<String> path;
        final String equalTo;
        final ValueEventListener listener;

        Registration(List<String> path, String equalTo, ValueEventListener listener) {
            this.path = path;
            this.equalTo = equalTo;
            this.listener = listener;
        }
    }
}
