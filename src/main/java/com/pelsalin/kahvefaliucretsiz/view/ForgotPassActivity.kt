/*
 * Lets a user request a Firebase password reset email. A tap on the button checks the typed
 * address against emailPattern, and an invalid address gets an inline error. A valid address is
 * sent to sendPasswordResetEmail with the button disabled. Success shows a toast and opens
 * signInActivity, while failure shows the error text and re-enables the button.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.databinding.ActivityForgotPassBinding
import java.util.regex.Pattern

class ForgotPassActivity : AppCompatActivity() {

    private lateinit var binding : ActivityForgotPassBinding
    private lateinit var auth: FirebaseAuth

    val emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+")
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityForgotPassBinding.inflate(layoutInflater)
        val view = binding.root

        setContentView(view)

        auth = Firebase.auth

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)


        binding.button.setOnClickListener {

            sendResetCode()
        }

    }

    fun sendResetCode() {

        val email = binding.editTextTextEmailAddress2.text.toString()

        if(!isValidEmail(email)){
            binding.editTextTextEmailAddress2.error = "E-postanızı yanlış girdiniz!"
            binding.editTextTextEmailAddress2.requestFocus()
        }
        else{

            // Disabling the button blocks repeat requests while one is pending. Only the failure
            // listener turns it back on.
            binding.button.isEnabled = false
            auth.sendPasswordResetEmail(email)

                .addOnSuccessListener {

                    Toast.makeText(this,"Sıfırlama linki gönderildi!",Toast.LENGTH_LONG).show()
                    intent = Intent(this, signInActivity::class.java)
                    startActivity(intent)

                }


                .addOnFailureListener {

                    Toast.makeText(this,it.toString(),Toast.LENGTH_LONG).show()
                    binding.button.isEnabled = true

                }

        }


    }

    fun isValidEmail(email: String): Boolean {
        // matches() needs the whole string to fit the pattern, so an address with leading or
        // trailing spaces is rejected.
        return emailPattern.matcher(email).matches()
    }




}
