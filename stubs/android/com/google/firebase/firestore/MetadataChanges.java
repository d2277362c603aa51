// Stand-in for com.google.firebase.firestore.MetadataChanges (see FirebaseFirestore.java): whether
// a snapshot listener also hears metadata-only changes.
package com.google.firebase.firestore;

public enum MetadataChanges {
    /**
     * EXCLUDE, the real enum's other constant, does not exist here.
     */
    INCLUDE
}
