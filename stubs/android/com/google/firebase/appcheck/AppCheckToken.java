// Stand-in for com.google.firebase.appcheck.AppCheckToken (see FirebaseAppCheck.java): a token
// string and the time it expires.
package com.google.firebase.appcheck;

import androidx.annotation.NonNull;

public abstract class AppCheckToken {
    @NonNull
    public abstract String getToken();

    public abstract long getExpireTimeMillis();
}
