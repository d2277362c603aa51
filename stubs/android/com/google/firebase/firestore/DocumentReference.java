// Stand-in for com.google.firebase.firestore.DocumentReference (see FirebaseFirestore.java): one
// document of the in-memory store: get, set, update and a snapshot listener.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** The stored document, or a snapshot whose data is null when there is none. */
    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(collectionPath, id)));
    }

    /** Replaces the whole document (creating it if needed) with the map's entries or the object's properties. */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        firestore.write(collectionPath, id, FirebaseFirestore.toStoredMap(data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields of an existing document; fails with NOT_FOUND when it does not exist. */
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        if (firestore.merge(collectionPath, id, FirebaseFirestore.toStoredMap(data))) {
            return Tasks.forResult(null);
        }
        // Carries only a message here, while the real exception would also carry the code
        // NOT_FOUND, read through getCode.
        return Tasks.forException(new FirebaseFirestoreException("No document to update: " + collectionPath + "/" + id));
    }

    /**
     * Calls the listener on the main thread with the document as it is now, then after each write
     * to it, until the registration is removed. Every event carries server state.
     */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull MetadataChanges metadataChanges,
                                                    @NonNull EventListener<DocumentSnapshot> listener) {
        // The metadataChanges argument is ignored, so no event ever carries pending-write or cache
        // metadata as the real listener reports with INCLUDE.
        return firestore.listen(collectionPath, id, listener);
    }
}
