/*
 * Exercises the launcher screen through submit(), which types both fields, taps a button and
 * drains the main thread. Each test starts signed out, with Picasso's provider set up. Each uses a
 * new address built from nanoTime, so accounts from other tests do not clash with it.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.widget.TextView
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.PASSWORD
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.idle
import com.pelsalin.kahvefaliucretsiz.nextStarted
import com.pelsalin.kahvefaliucretsiz.setUpHost
import com.pelsalin.kahvefaliucretsiz.submit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    private val email = "yeni${System.nanoTime()}@ornek.com"

    @Before
    fun signedOut() {
        setUpHost()
        // Signing out here means every currentUser check in a test starts with no user signed in.
        Firebase.auth.signOut()
    }

    @Test
    fun signUpCreatesTheGemRecordThenSignInOpensMain() {
        assertEquals(MainActivity::class.java.name, nextStarted(submit(email, PASSWORD, R.id.signUpBtn)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The record written at sign-up reads back as "0", the string that signInActivity stores.
        assertEquals("$email   (0 ELMAS)", main.findViewById<TextView>(R.id.textView4).text.toString())

        Firebase.auth.signOut()
        assertEquals(MainActivity::class.java.name, nextStarted(submit(email, PASSWORD, R.id.signInBtn)))
        assertEquals(email, Firebase.auth.currentUser!!.email)
    }

    @Test
    fun failuresShowTheMessageAndStay() {
        nextStarted(submit(email, PASSWORD, R.id.signUpBtn))
        Firebase.auth.signOut()

        // A wrong password and an unknown address must both leave the screen open with no user
        // signed in. Only the last message, the one for the unknown address, is checked.
        for ((address, password) in listOf(email to "yanlis", "yok$email" to PASSWORD)) {
            val screen = submit(address, password, R.id.signInBtn)
            assertNull(nextStarted(screen))
            assertNull(Firebase.auth.currentUser)
        }
        assertEquals("There is no user record corresponding to this identifier.", ShadowToast.getTextOfLatestToast())

        val taken = submit(email, PASSWORD, R.id.signUpBtn)
        assertNull(nextStarted(taken))
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBlankFieldCallsNothing() {
        for (button in listOf(R.id.signUpBtn, R.id.signInBtn)) {
            // A one-space password counts as blank, so neither button reaches the service and no
            // user is signed in.
            assertNull(nextStarted(submit(email, " ", button)))
            assertEquals("E-posta ve şifrenizi giriniz!", ShadowToast.getTextOfLatestToast())
        }
        assertNull(Firebase.auth.currentUser)
        // The blank sign-up above created no account, so a real sign-in with this address still
        // finds no user.
        submit(email, PASSWORD, R.id.signInBtn)
        assertEquals("There is no user record corresponding to this identifier.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgotPasswordOpensItsScreen() {
        val screen = Robolectric.buildActivity(signInActivity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.forgotPassText).performClick()
        assertEquals(ForgotPassActivity::class.java.name, nextStarted(screen))
    }
}
