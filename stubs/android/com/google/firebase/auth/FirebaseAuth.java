// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service that
// no registry serves here. Only the members the app calls: the service knows no accounts, so a
// sign-in fails (no user record), nobody is ever signed in, and currentUser is always null.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        // Works without an initialised FirebaseApp, whereas the real getInstance throws
        // IllegalStateException when there is no default app.
        return INSTANCE;
    }

    /** The signed-in user; sign-ins never succeed, so there is none. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return null;
    }

    /** No account exists on the service, so the returned task fails. */
    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (email.isEmpty() || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return Tasks.forException(new FirebaseAuthException("There is no user record corresponding to this identifier."));
    }

    /** Signs the current user out; nobody is signed in, so nothing changes. */
    public void signOut() {
    }
}
