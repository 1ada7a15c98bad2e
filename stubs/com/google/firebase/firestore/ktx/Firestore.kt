// Stand-in for Cloud Firestore's Kotlin extension: one FirebaseFirestore a process.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

private val instance = FirebaseFirestore()

val Firebase.firestore: FirebaseFirestore get() = instance
