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
        val request = shadowOf(upload).lastRequestedPermission
        upload.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        idle()
    }

    @Test
    fun uploadsThePickedImageForTenGems() {
        val email = signUp("10")
        val upload = open()
        askForGallery(upload, PackageManager.PERMISSION_GRANTED)
        val pick = shadowOf(upload).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = Uri.fromFile(File("src/main/res/drawable/galeri.png").absoluteFile)
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        val shown = upload.findViewById<ImageView>(R.id.selectImage).drawable as BitmapDrawable
        assertEquals(64 / 5, shown.bitmap.width)

        upload.findViewById<Button>(R.id.uploadPictureBtn).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted(upload))
        val reading = documents("Users", email).single()
        assertEquals("yok", reading.get("yorum"))
        assertEquals("0", reading.get("yapildi"))
        assertTrue(reading.get("Zaman") is Timestamp)
        val stored = File(Uri.parse(reading.get("uploadedImageUri") as String).path!!)
        assertEquals(64 / 5, BitmapFactory.decodeFile(stored.path).height)
        assertEquals("0", documents("UsersGems", email).single().get("elmas"))
    }

    @Test
    fun withFewerThanTenGemsSaysSoAndOpensEarnGems() {
        signUp("9")
        val upload = open()
        upload.findViewById<Button>(R.id.uploadPictureBtn).performClick()
        assertEquals("Malesef yeterli elmasınız yok!", ShadowToast.getTextOfLatestToast())
        assertEquals(EarnBuysGemsActivity::class.java.name, nextStarted(upload))
    }

    @Test
    fun aDeniedGalleryPermissionSaysSo() {
        signUp()
        val upload = open()
        askForGallery(upload, PackageManager.PERMISSION_DENIED)
        assertEquals("Kahve resminizi seçmek için galeriye erişim izni vermeniz gerekiyor!", ShadowToast.getTextOfLatestToast())
        assertNotEquals(Intent.ACTION_PICK, shadowOf(upload).nextStartedActivityForResult.intent.action)
    }
}
