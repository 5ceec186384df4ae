/*
 * Stand-in for Firebase Authentication's FirebaseUser: one account of the auth stand-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    private String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6;
    }

    boolean hasPassword(String password) {
        return this.password.equals(password);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Fails when another account has that email.
     */
    public Task<Void> updateEmail(String email) {
        synchronized (auth) {
            FirebaseUser owner = auth.find(email);
            if (owner != null && owner != this) {
                return Tasks.forException(new Exception("The email address is already in use by another account."));
            }
            // No format check here, unlike Firebase, which rejects a badly formatted address.
            this.email = email;
            return Tasks.forResult(null);
        }
    }

    public Task<Void> updatePassword(String password) {
        // Firebase can also demand a recent sign-in; this stub never does.
        if (!isValidPassword(password)) {
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        this.password = password;
        return Tasks.forResult(null);
    }
}
