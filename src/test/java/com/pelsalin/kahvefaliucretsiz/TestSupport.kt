package com.pelsalin.kahvefaliucretsiz

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.view.signInActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

const val PASSWORD = "kahve123"

/** Runs what the main thread has been handed: the stand-ins answer there, as the services do. */
fun idle() = shadowOf(Looper.getMainLooper()).runToEndOfTasks()

/** The host's part: a device creates the manifest's content providers at start, Robolectric doesn't. */
fun setUpHost() {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

/** Fills in the launcher screen and taps [button], as a person does. */
fun submit(email: String, password: String, button: Int): signInActivity {
    val screen = Robolectric.buildActivity(signInActivity::class.java).setup().get()
    screen.findViewById<EditText>(R.id.emailText).setText(email)
    screen.findViewById<EditText>(R.id.passwordText).setText(password)
    screen.findViewById<Button>(button).performClick()
    idle()
    return screen
}

/** Signs a new user up on the launcher screen and then sets their gems. */
fun signUp(gems: String = "0"): String {
    setUpHost()
    val email = "k${UUID.randomUUID().toString().take(8)}@ornek.com"
    nextStarted(submit(email, PASSWORD, R.id.signUpBtn))
    Firebase.firestore.collection("UsersGems").document(email).update("elmas", gems)
    idle()
    return email
}

/** The activity that the app started last, taken off Robolectric's list. */
fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

/** The user's documents in [collection], as the service now holds them. */
fun documents(collection: String, email: String): List<DocumentSnapshot> {
    var documents = listOf<DocumentSnapshot>()
    Firebase.firestore.collection(collection).whereEqualTo("Email", email).addSnapshotListener { value, _ ->
        documents = value!!.documents
    }
    idle()
    return documents
}
