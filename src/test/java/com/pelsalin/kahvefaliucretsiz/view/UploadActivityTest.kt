/*
 * Drives the upload screen through the gallery permission, the image pick and the upload. It then
 * checks the reading and gem records left in Firestore. An upload costs 10 gems: 10 become 0, and
 * a reading with yorum "yok" and yapildi "0" is written. With 9 gems, or with no gem record at
 * all, the screen sends the user to earn gems instead.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import com.google.firebase.Timestamp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.PASSWORD
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.documents
import com.pelsalin.kahvefaliucretsiz.idle
import com.pelsalin.kahvefaliucretsiz.nextStarted
import com.pelsalin.kahvefaliucretsiz.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UploadActivityTest {

    private fun open(): UploadActivity {
        val upload = Robolectric.buildActivity(UploadActivity::class.java).setup().get()
        idle()
        return upload
    }

    /** Taps the image, which asks for the gallery permission, and gives the person's answer. */
    private fun askForGallery(upload: UploadActivity, answer: Int) {
        upload.findViewById<ImageView>(R.id.selectImage).performClick()
        // Robolectric shows no dialog. The answer is passed with the code and permissions the
        // screen asked for, so it reaches the same branch a real dialog's result would.
        val request = shadowOf(upload).lastRequestedPermission
        upload.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        idle()
    }

    /** Gives the gallery permission and picks the placeholder image from the gallery. */
    private fun pickImage(upload: UploadActivity) {
        askForGallery(upload, PackageManager.PERMISSION_GRANTED)
        // A granted permission starts the gallery pick for a result. This takes that intent off
        // Robolectric's list so its result can be fed back.
        val pick = shadowOf(upload).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = Uri.fromFile(File("src/main/res/drawable/galeri.png").absoluteFile)
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
    }

    @Test
    fun uploadsThePickedImageForTenGems() {
        val email = signUp("10")
        val upload = open()
        pickImage(upload)
        val shown = upload.findViewById<ImageView>(R.id.selectImage).drawable as BitmapDrawable
        // The shown bitmap is expected to be 64 / 5 wide, which is 12 in integer division. So the
        // screen scales the picked image down before showing it.
        assertEquals(64 / 5, shown.bitmap.width)

        upload.findViewById<Button>(R.id.uploadPictureBtn).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted(upload))
        val reading = documents("Users", email).single()
        assertEquals("yok", reading.get("yorum"))
        assertEquals("0", reading.get("yapildi"))
        assertTrue(reading.get("Zaman") is Timestamp)
        val stored = File(Uri.parse(reading.get("uploadedImageUri") as String).path!!)
        // The stored file has the same reduced height, so the upload sends the scaled bitmap, not
        // the picked file.
        assertEquals(64 / 5, BitmapFactory.decodeFile(stored.path).height)
        assertEquals("0", documents("UsersGems", email).single().get("elmas"))
    }

    @Test
    fun aFailedImageUploadSaysSoAndFreesTheButton() {
        val email = signUp("10")
        val upload = open()
        pickImage(upload)
        // A plain file where the user's storage folder goes makes the storage stand-in fail the upload.
        File(System.getProperty("java.io.tmpdir"), "firebase-storage/$email").apply { parentFile!!.mkdirs() }.writeText("")
        val button = upload.findViewById<Button>(R.id.uploadPictureBtn)
        button.performClick()
        idle()
        // The reading document is written only after the image upload succeeds, so a failed upload
        // leaves "Users" empty.
        assertNotEquals("Resim seçildi!", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        assertTrue(documents("Users", email).isEmpty())
    }

    @Test
    fun withFewerThanTenGemsSaysSoAndOpensEarnGems() {
        signUp("9")
        val upload = open()
        upload.findViewById<Button>(R.id.uploadPictureBtn).performClick()
        assertEquals("Malesef yeterli elmasınız yok!", ShadowToast.getTextOfLatestToast())
        assertEquals(EarnBuysGemsActivity::class.java.name, nextStarted(upload))

        // A user without a gem record has none either.
        Firebase.auth.createUserWithEmailAndPassword("k${UUID.randomUUID()}@ornek.com", PASSWORD)
        // Creating the user also signs them in, and no gem record is written for them, so the
        // screen treats them as having too few gems.
        val withoutRecord = open()
        withoutRecord.findViewById<Button>(R.id.uploadPictureBtn).performClick()
        assertEquals(EarnBuysGemsActivity::class.java.name, nextStarted(withoutRecord))
    }

    @Test
    fun aDeniedGalleryPermissionSaysSo() {
        signUp()
        val upload = open()
        askForGallery(upload, PackageManager.PERMISSION_DENIED)
        assertEquals("Kahve resminizi seçmek için galeriye erişim izni vermeniz gerekiyor!", ShadowToast.getTextOfLatestToast())
        // A denied answer must not start the gallery pick.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(upload).nextStartedActivityForResult.intent.action)
    }
}
