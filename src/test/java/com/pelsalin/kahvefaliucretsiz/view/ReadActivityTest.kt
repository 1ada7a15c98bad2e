/*
 * Opens the reading screen with an intent that carries a local image file and a comment. It then
 * checks that the comment is the first row of the list and that Picasso has put the image into the
 * view.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.setUpHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadActivityTest {

    @Test
    fun showsTheCommentAndLoadsTheImage() {
        // Picasso's content provider has to exist before the screen loads the image, and
        // Robolectric does not create it on its own.
        setUpHost()
        val intent = Intent(Intent.ACTION_VIEW)
            .putExtra("imageUri", Uri.fromFile(File("src/main/res/drawable/galeri.png").absoluteFile).toString())
            .putExtra("yorum", "Yakında güzel bir haber alacaksın.")
        val read = Robolectric.buildActivity(ReadActivity::class.java, intent).setup().visible().get()
        val image = read.findViewById<ImageView>(R.id.imageView)
        // Picasso decodes on its own threads and hands the image over in batches, 200 ms apart.
        for (wait in 1..50) {
            // The loop gives up after 50 rounds, about 1 s of real sleep, and the assert below
            // then fails.
            if (image.drawable != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        val row = read.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0) as TextView
        assertEquals("Yakında güzel bir haber alacaksın.", row.text)
        assertNotNull(image.drawable)
    }
}
