// Stand-in for com.google.firebase.auth.AuthResult (see FirebaseAuth.java): the result of a
// successful sign-in, which the stand-in service never gives.
package com.google.firebase.auth;

/**
 * Empty here, while the real interface declares getUser, getCredential and getAdditionalUserInfo.
 */
public interface AuthResult {
}
