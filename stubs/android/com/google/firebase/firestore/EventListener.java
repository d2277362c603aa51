// Stand-in for com.google.firebase.firestore.EventListener (see FirebaseFirestore.java): receives
// snapshots, or an error.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
