// Stand-in for the firebase-config-ktx extension `Firebase.remoteConfig` (see
// ../FirebaseRemoteConfig.java).
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
