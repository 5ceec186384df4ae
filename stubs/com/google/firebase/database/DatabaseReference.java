/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree of
 * FirebaseDatabase, which it reads, writes and listens to.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /**
     * Any characters are accepted here; Firebase throws DatabaseException for keys with '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new key; keys are the time and a counter in fixed width, so each one sorts
     * after every key pushed before it.
     */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int count;
        synchronized (DatabaseReference.class) {
            if (now > lastPushTime) {
                lastPushTime = now;
                pushCount = 0;
            }
            count = pushCount++;
            now = lastPushTime;
        }
        return child("-" + encode(now, 9) + encode(count, 4));
    }

    private static String encode(long value, int width) {
        char[] chars = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % PUSH_CHARS.length()));
            value /= PUSH_CHARS.length();
        }
        return new String(chars);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    /**
     * The absolute path, such as "/users/abc"; "/" for the root.
     */
    public String getPath() {
        StringBuilder builder = new StringBuilder();
        for (String segment : path) {
            builder.append('/').append(segment);
        }
        return builder.length() == 0 ? "/" : builder.toString();
    }

    /**
     * Replaces the value here; null deletes it. A bean is stored as its properties.
     */
    public void setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        database.write(writes);
    }

    /**
     * As setValue(value), then tells the listener on the main looper; the priority is not kept.
     */
    public void setValue(Object value, Object priority, final CompletionListener listener) {
        setValue(value);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    /**
     * Each key is a path below this location, and its value replaces the node there; all of them
     * are written before any listener hears of it.
     */
    public void updateChildren(Map<String, Object> update) {
        // Overlapping keys are applied in order here; Firebase rejects an update where one path
        // contains another.
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(writes);
    }

    @Override
    public String toString() {
        return getPath();
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
