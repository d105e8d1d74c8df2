/*
 * Keeps the login credentials, a user key and an email, in SharedPreferences and publishes them
 * through an RxJava BehaviorSubject of Optional. The constructor reads both preference values once
 * and counts the user as logged in only when both are non-empty. setCredentials() later overwrites
 * the preferences, loggedIn and the subject together. Callers can either poll
 * getUserKey()/getEmail(), which read preferences on every call, or subscribe to credentials and
 * get the current value at once.
 */
package com.selrozo.movescount.controller;

import android.content.SharedPreferences;

import com.selrozo.movescount.util.Check;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.Optional;

public class CredentialStore {
    private static final String TAG = CredentialStore.class.getSimpleName();

    private static final String PREF_KEY_USERKEY = "USERKEY";
    private static final String PREF_KEY_EMAIL = "USEREMAIL";

    public boolean loggedIn;

    /**
     * Being a BehaviorSubject, it hands each new subscriber the latest Optional right away; an
     * empty Optional means logged out.
     */
    public final rx.subjects.BehaviorSubject<Optional<Credentials>> credentials;

    private final SharedPreferences preferences;

    public final String getUserKey() {
        return preferences.getString(PREF_KEY_USERKEY, "");
    }

    public final String getEmail() {
        return preferences.getString(PREF_KEY_EMAIL, "");
    }

    public CredentialStore(SharedPreferences preferences) {
        this.preferences = preferences;

        String userKey = preferences.getString(PREF_KEY_USERKEY, "");
        String email = preferences.getString(PREF_KEY_EMAIL, "");

        // Partial data, such as a stored key without an email, counts as logged out, and this
        // check keeps empty values from ever reaching the Credentials constructor's checks.
        Credentials credentials = (!If.isEmpty(userKey) && !If.isEmpty(email)) ? new Credentials(userKey, email) : null;

        this.loggedIn = credentials != null;
        this.credentials = rx.subjects.BehaviorSubject.create(Optional.ofNullable(credentials));
    }

    public final void setCredentials(Credentials credentials) {
        this.loggedIn = credentials != null;

        // A null argument clears both keys by storing empty strings, which the constructor later
        // reads as logged out; apply() writes asynchronously, so the subject is updated without
        // waiting for disk.
        preferences.edit()
                .putString(PREF_KEY_USERKEY, credentials != null ? credentials.userKey : "")
                .putString(PREF_KEY_EMAIL, credentials != null ? credentials.email : "")
                .apply();

        this.credentials.onNext(Optional.ofNullable(credentials));
    }

    /**
     * Holder class for credentials
     */
    public static final class Credentials {
        final String userKey;
        final String email;

        public Credentials(String userKey, String email) {
            Check.notEmpty(userKey, "Credentials may not have empty userKey");
            Check.notEmpty(email,   "Credentials may not have empty email");
            this.userKey = userKey;
            this.email = email;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Credentials)) {
                return false;
            }
            Credentials other = (Credentials) o;
            if (userKey == null ? other.userKey != null : !userKey.equals(other.userKey)) {
                return false;
            }
            return email == null ? other.email == null : email.equals(other.email);
        }

        @Override
        public final int hashCode() {
            int result = 1;
            result = result * 59 + (userKey == null ? 43 : userKey.hashCode());
            result = result * 59 + (email == null ? 43 : email.hashCode());
            return result;
        }
    }
}
