// Stand-in for com.google.firebase.auth.FirebaseUser (see FirebaseAuth.java): the type of
// FirebaseAuth.currentUser; no instance exists since nobody signs in.
package com.google.firebase.auth;

/**
 * Has no members here; the real abstract class declares getUid, getEmail and many more.
 */
public abstract class FirebaseUser {
}
