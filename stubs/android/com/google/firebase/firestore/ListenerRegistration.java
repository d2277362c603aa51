// Stand-in for com.google.firebase.firestore.ListenerRegistration (see FirebaseFirestore.java):
// removing it stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
