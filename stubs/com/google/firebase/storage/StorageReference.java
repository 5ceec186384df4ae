/*
 * Stand-in for Firebase Storage's StorageReference: one file of the storage stand-in.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * Fails when nothing is stored here or the file is larger than maxBytes.
     */
    public Task<byte[]> getBytes(long maxBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.files.get(path);
        }
        if (bytes == null) {
            // This is a plain Exception, while Firebase fails with a StorageException that carries
            // an error code.
            return Tasks.forException(new Exception("Object does not exist at location: " + path));
        }
        if (bytes.length > maxBytes) {
            return Tasks.forException(new Exception("The maximum allowed size was exceeded for " + path));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> putBytes(byte[] bytes) {
        synchronized (storage) {
            storage.files.put(path, bytes.clone());
        }
        return Tasks.forResult(null);
    }
}
