// Stand-in for com.google.firebase.firestore.CollectionReference (see FirebaseFirestore.java):
// a collection in the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new java.util.ArrayList<>(), new java.util.ArrayList<>());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        // Any slash is rejected here, while the real method accepts a nested path such as d/c/d.
        if (documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(firestore, path, documentPath);
    }
}
