// Stand-in for com.google.firebase.remoteconfig.ConfigUpdate (see FirebaseRemoteConfig.java): the
// keys a published config update changed.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import java.util.Set;

public abstract class ConfigUpdate {
    @NonNull
    public abstract Set<String> getUpdatedKeys();
}
