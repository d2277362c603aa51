// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (see FirebaseFirestore.java): a
// document found by a query, so it always exists and its data is never null.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(@NonNull Map<String, Object> data) {
        super(data);
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Map<String, Object> getData() {
        return super.getData();
    }
}
