// Stand-in for com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
// (firebase-appcheck-playintegrity, not served here). No Play Integrity service is reachable, so
// its provider issues plain tokens: a fresh random string.
package com.google.firebase.appcheck.playintegrity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckProviderFactory;
import com.google.firebase.appcheck.AppCheckToken;

import java.util.UUID;

public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    @NonNull
    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }

    @NonNull
    @Override
    public AppCheckProvider create(@NonNull FirebaseApp firebaseApp) {
        return () -> {
            final String token = UUID.randomUUID().toString();
            return Tasks.forResult(new AppCheckToken() {
                @NonNull
                @Override
                public String getToken() {
                    return token;
                }
            });
        };
    }
}
