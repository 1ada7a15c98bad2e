/*
 * Reads the two fields and hands them to Firebase Auth, either to sign in or to create an account;
 * a new account also gets its "UsersGems" document, whose id is the e-mail itself. Both buttons go
 * through credentials(), so a blank field stops the call before any service is asked. Every
 * failure from Auth or Firestore becomes a long toast with the service's message and leaves this
 * screen open, and every success ends in openMain().
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.databinding.ActivitySignInBinding

/**
 * Launcher screen: sign in, sign up (which also creates the user's "UsersGems" record with 0 gems)
 * and the way to ForgotPassActivity.
 */
class signInActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySignInBinding
    private lateinit var auth: FirebaseAuth
    private lateinit var firestore: FirebaseFirestore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignInBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both clients are set before the click listeners exist, so no handler can reach a
        // lateinit field while it is still unset.
        auth = Firebase.auth
        firestore = Firebase.firestore

        binding.signInBtn.setOnClickListener { signIn() }
        binding.signUpBtn.setOnClickListener { signUp() }
        binding.forgotPassText.setOnClickListener {
            startActivity(Intent(this, ForgotPassActivity::class.java))
        }
    }

    private fun signIn() {
        // A null from credentials() has already shown its toast, so returning here is all that is
        // left to do.
        val (email, password) = credentials() ?: return

        auth.signInWithEmailAndPassword(email, password).addOnSuccessListener {
            openMain()
        }.addOnFailureListener {
            Toast.makeText(this, it.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun signUp() {
        val (email, password) = credentials() ?: return

        auth.createUserWithEmailAndPassword(email, password).addOnSuccessListener {
            // MainActivity, UploadActivity and EarnBuysGemsActivity read and update this record.
            val gems = hashMapOf<String, Any>("Email" to email, "elmas" to "0")
            // MainActivity opens only after this write succeeds, so a sign-up that ends on
            // MainActivity has a record. "elmas" is stored as the string "0", not as a number.
            firestore.collection("UsersGems").document(email).set(gems).addOnSuccessListener {
                openMain()
            }.addOnFailureListener {
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }.addOnFailureListener {
            Toast.makeText(this, it.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /** The e-mail and password, or null, with a message, when one of them is blank. */
    private fun credentials(): Pair<String, String>? {
        val email = binding.emailText.text.toString()
        val password = binding.passwordText.text.toString()
        if (email.isNotBlank() && password.isNotBlank()) return email to password
        Toast.makeText(this, "E-posta ve şifrenizi giriniz!", Toast.LENGTH_LONG).show()
        return null
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() takes this screen off the back stack, so Back from MainActivity does not return
        // to sign-in.
        finish()
    }
}
