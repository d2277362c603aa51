// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), an attestation service
// that no registry serves here. Only the members the app calls: install a provider factory, then
// get tokens from the installed provider.
package com.google.firebase.appcheck;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private AppCheckProvider provider;

    private FirebaseAppCheck() {
    }

    @NonNull
    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void installAppCheckProviderFactory(@NonNull AppCheckProviderFactory factory) {
        provider = factory.create(FirebaseApp.getInstance());
    }

    /** Fails when no provider factory was installed, as the real service does. */
    @NonNull
    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (provider == null) {
            return Tasks.forException(new FirebaseException("No AppCheckProvider installed."));
        }
        return provider.getToken();
    }
}
