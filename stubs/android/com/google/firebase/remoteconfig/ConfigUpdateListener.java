// Stand-in for com.google.firebase.remoteconfig.ConfigUpdateListener (see FirebaseRemoteConfig.java).
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public interface ConfigUpdateListener {
    void onUpdate(@NonNull ConfigUpdate configUpdate);

    void onError(@NonNull FirebaseRemoteConfigException error);
}
