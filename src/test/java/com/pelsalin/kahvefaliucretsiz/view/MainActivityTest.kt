/*
 * Checks the main screen against readings and gem records written straight into Firestore.
 * reading() makes one "Users" document whose id is the e-mail followed by the seconds. open()
 * starts the screen and drains the main thread, so the snapshot answers have arrived. The tests
 * cover the signed-in user's readings listed newest first, the buttons for answered and waiting
 * readings, the live gem count, the empty state and the three menu items.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.idle
import com.pelsalin.kahvefaliucretsiz.nextStarted
import com.pelsalin.kahvefaliucretsiz.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun reading(email: String, seconds: Long, yorum: String) {
        // A yorum of "yok" is what the test expects to show as still waiting: a disabled button
        // with the waiting text. Any other text opens ReadActivity.
        val fields = hashMapOf("Email" to email, "Zaman" to Timestamp(seconds, 0), "uploadedImageUri" to "file:///$seconds.png", "yorum" to yorum)
        Firebase.firestore.collection("Users").document("$email$seconds").set(fields)
    }

    private fun open(): MainActivity {
        // visible() attaches the window, so the RecyclerView lays out its rows and getChildAt can
        // find them.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        return main
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun showsTheUsersReadingsNewestFirstAndTheirGems() {
        // This reading belongs to another user and is the newest of all at 300 s. The list must
        // still hold only the 2 rows of the last user signed up.
        reading(signUp(), 300, "Başka birinin falı")
        val email = signUp("12")
        reading(email, 100, "yok")
        reading(email, 200, "Kısmetin açık")
        val main = open()

        val rows = main.findViewById<RecyclerView>(R.id.RecyclerView)
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.notImageFound).visibility)
        // Row 0 is the 200 s reading and row 1 the 100 s one, so the newer reading comes first.
        val read = rows.getChildAt(0).findViewById<Button>(R.id.yorumBtn)
        val waiting = rows.getChildAt(1).findViewById<Button>(R.id.yorumBtn)
        assertEquals("Falcı ablanın yorumunu oku", read.text)
        assertTrue(read.isEnabled)
        assertEquals("Yorum yapılıyor..", waiting.text)
        assertFalse(waiting.isEnabled)

        read.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, intent.component!!.className)
        assertEquals("file:///200.png", intent.getStringExtra("imageUri"))
        assertEquals("Kısmetin açık", intent.getStringExtra("yorum"))

        val gems = main.findViewById<TextView>(R.id.textView4)
        assertEquals("$email   (12 ELMAS)", gems.text.toString())
        // The text follows the record through a listener: changing 12 to 7 in the store updates it
        // after idle(), without reopening the screen.
        Firebase.firestore.collection("UsersGems").document(email).update("elmas", "7")
        idle()
        assertEquals("$email   (7 ELMAS)", gems.text.toString())

        // The screen must run with the full-screen window flag set.
        assertNotEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @Test
    fun withoutReadingsShowsNotImageFound() {
        signUp()
        val main = open()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.notImageFound).visibility)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun theMenuSignsOutUploadsAndEarnsGems() {
        signUp()
        val main = open()
        val menu = shadowOf(main)
        menu.clickMenuItem(R.id.usermenuitem2)
        assertEquals(UploadActivity::class.java.name, nextStarted(main))
        menu.clickMenuItem(R.id.watchAdsItem)
        assertEquals(EarnBuysGemsActivity::class.java.name, nextStarted(main))
        menu.clickMenuItem(R.id.usermenuitem1)
        assertEquals(signInActivity::class.java.name, nextStarted(main))
        assertNull(Firebase.auth.currentUser)
        assertTrue(main.isFinishing)
    }
}
