/*
 * Checks the password-reset screen through its one field and button. send() types, taps and drains
 * the main thread, so the service's answer has arrived before any assert. A signed-up address gets
 * the success toast and starts sign-in. A malformed one gets a field error and no toast. An
 * unknown one shows the service's error and enables the button again.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.widget.Button
import android.widget.EditText
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.idle
import com.pelsalin.kahvefaliucretsiz.nextStarted
import com.pelsalin.kahvefaliucretsiz.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPassActivityTest {

    /**
     * This is built in a field initialiser, and JUnit makes a new instance for each test method,
     * so every test starts on a fresh screen.
     */
    private val screen = Robolectric.buildActivity(ForgotPassActivity::class.java).setup().get()
    private val field = screen.findViewById<EditText>(R.id.editTextTextEmailAddress2)
    private val button = screen.findViewById<Button>(R.id.button)

    private fun send(email: String) {
        field.setText(email)
        button.performClick()
        idle()
    }

    @Test
    fun aKnownEmailGetsTheMailAndGoesBackToSignIn() {
        send(signUp())
        assertEquals("Sıfırlama linki gönderildi!", ShadowToast.getTextOfLatestToast())
        assertEquals(signInActivity::class.java.name, nextStarted(screen))
    }

    @Test
    fun aMalformedEmailGetsTheFieldError() {
        send("kullanici@")
        assertEquals("E-postanızı yanlış girdiniz!", field.error)
        assertTrue(button.isEnabled)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailureShowsTheErrorAndEnablesTheButtonAgain() {
        send("bilinmeyen@ornek.com")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("There is no user record"))
        assertTrue(button.isEnabled)
        assertNull(nextStarted(screen))
    }
}
