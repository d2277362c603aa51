// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (see FirebaseAppCheck.java).
package com.google.firebase.appcheck;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

public interface AppCheckProviderFactory {
    @NonNull
    AppCheckProvider create(@NonNull FirebaseApp firebaseApp);
}
