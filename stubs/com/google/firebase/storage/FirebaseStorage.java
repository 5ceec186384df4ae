/*
 * Stand-in for Firebase Storage: files kept in memory as bytes, by path.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Map<String, byte[]> files = new HashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Forgets every file, as a fresh service for a new test or run.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public StorageReference getReference(String path) {
        // Paths are used exactly as given, so "/a" and "a" are different files here; Firebase
        // normalizes slashes.
        return new StorageReference(this, path);
    }
}
