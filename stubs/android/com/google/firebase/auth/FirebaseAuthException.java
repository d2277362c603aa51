// Stand-in for com.google.firebase.auth.FirebaseAuthException (see FirebaseAuth.java): a failed
// sign-in.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    /**
     * Takes only a message; the real constructor also takes an error code, which getErrorCode
     * returns.
     */
    public FirebaseAuthException(@NonNull String detailMessage) {
        super(detailMessage);
    }
}
