// Stand-in for com.google.firebase.firestore.DocumentSnapshot (see FirebaseFirestore.java): a
// copy of one document's fields at the time it was read; data is null when the document is missing.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Only getData exists here; the real snapshot also has exists, getId and get by field.
 */
public class DocumentSnapshot {
    @Nullable private final Map<String, Object> data;

    DocumentSnapshot(@Nullable Map<String, Object> data) {
        this.data = data;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data;
    }
}
