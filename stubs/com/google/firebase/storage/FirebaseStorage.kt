// Stand-in for Cloud Storage, whose SDK no registry here serves: objects kept as files under the
// machine's temporary folder.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FirebaseStorage {
    private val bucket = File(System.getProperty("java.io.tmpdir"), "firebase-storage")

    val reference: StorageReference get() = StorageReference(bucket)
}

class StorageReference internal constructor(private val file: File) {
    fun child(path: String) = StorageReference(File(file, path))

    fun putBytes(bytes: ByteArray): Task<Void> = try {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        Tasks.forResult(null)
    } catch (e: IOException) {
        Tasks.forException(e)
    }

    /**
     * Gives a file URI for the local copy here, where the real service returns an HTTPS download
     * URL.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location."))
}
