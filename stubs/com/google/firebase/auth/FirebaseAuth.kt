// Stand-in for Firebase Authentication, whose SDK no registry here serves: accounts kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(val email: String?)

class AuthResult(val user: FirebaseUser?)

class FirebaseAuthException(message: String) : Exception(message)

class FirebaseAuth {
    private val passwords = HashMap<String, String>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Accepts any email and password here, without the format and minimum-length checks the real
     * service makes, and the returned task is already complete.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in passwords) return Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
        passwords[email] = password
        return signInWithEmailAndPassword(email, password)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when (passwords[email]) {
        null -> Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))
        password -> Tasks.forResult(AuthResult(FirebaseUser(email).also { currentUser = it }))
        else -> Tasks.forException(FirebaseAuthException("The password is invalid or the user does not have a password."))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email in passwords) Tasks.forResult(null)
        else Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))

    fun signOut() {
        currentUser = null
    }
}
