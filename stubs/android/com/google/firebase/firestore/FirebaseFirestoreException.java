// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (see FirebaseFirestore.java):
// a failed Firestore operation.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Takes no Code here; the real constructor also needs one, which getCode returns.
     */
    public FirebaseFirestoreException(@NonNull String detailMessage) {
        super(detailMessage);
    }
}
