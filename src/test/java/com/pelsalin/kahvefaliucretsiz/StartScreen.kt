package com.pelsalin.kahvefaliucretsiz

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, not a test (surefire runs it only when named, by the README's start command): under
 * Robolectric, the app's Android host here, it launches the manifest's LAUNCHER activity as a
 * device's launcher does, prints the texts on its screen and writes its screenshot to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {

    @Test
    fun start() {
        setUpHost()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val root = Robolectric.buildActivity(screen, launcher).setup().visible().get().window.decorView
        idle()
        println("${screen.simpleName}:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown) println("  " + view.text.ifEmpty { view.hint ?: "" })
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
