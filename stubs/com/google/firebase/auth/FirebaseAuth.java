/*
 * Stand-in for Firebase Authentication (a sign-in service): accounts of email and password kept in
 * memory. Signing in succeeds only for an existing account with that password; creating an account
 * signs it in, as on the real service.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<FirebaseUser> accounts = new ArrayList<>();
    /**
     * Kept only in memory; Firebase persists the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Forgets every account and the session, as a fresh service for a new test or run.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.accounts.clear();
            instance.currentUser = null;
        }
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null or empty email gives a failed task here; Firebase throws IllegalArgumentException
        // instead.
        FirebaseUser account = find(email);
        if (account == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!account.hasPassword(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        currentUser = account;
        return Tasks.forResult(new AuthResult(account));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (find(email) != null) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        if (!FirebaseUser.isValidPassword(password)) {
            return Tasks.forException(new Exception("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser account = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email, password);
        accounts.add(account);
        currentUser = account;
        return Tasks.forResult(new AuthResult(account));
    }

    synchronized FirebaseUser find(String email) {
        for (FirebaseUser account : accounts) {
            if (account.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
