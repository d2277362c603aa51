// Stand-in for com.google.firebase.appcheck.AppCheckToken (see FirebaseAppCheck.java): a token
// string.
package com.google.firebase.appcheck;

import androidx.annotation.NonNull;

public abstract class AppCheckToken {
    @NonNull
    public abstract String getToken();
}
