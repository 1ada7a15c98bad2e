// Stand-in for Cloud Firestore, whose SDK no registry here serves: collections of documents kept in
// memory. A snapshot listener hears its query's result on the main thread after the call that adds
// it has returned, and again after every write that changes that result.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestoreException(message: String) : Exception(message)

typealias SnapshotListener = (QuerySnapshot?, FirebaseFirestoreException?) -> Unit

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestore {
    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = ArrayList<Listener>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun write(path: String, id: String, fields: Map<String, Any?>): Task<Void> {
        collections.getOrPut(path) { LinkedHashMap() }[id] = fields
        listeners.forEach { it.deliverIfChanged() }
        return Tasks.forResult(null)
    }

    internal fun listen(query: Query, listener: SnapshotListener): ListenerRegistration {
        val registered = Listener(query, listener).also { it.deliverIfChanged() }
        listeners += registered
        return ListenerRegistration { listeners -= registered; registered.removed = true }
    }

    private class Listener(val query: Query, val listener: SnapshotListener) {
        var last: List<DocumentSnapshot>? = null
        var removed = false

        fun deliverIfChanged() {
            val result = query.documents()
            if (result == last) return
            last = result
            Handler(Looper.getMainLooper()).post { if (!removed) listener(QuerySnapshot(result), null) }
        }
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, filters + (field to value), order)

    /**
     * Replaces any earlier ordering here, whereas the real Query adds each orderBy call as a
     * further sort key.
     */
    fun orderBy(field: String, direction: Direction) = Query(firestore, path, filters, field to direction)

    fun addSnapshotListener(listener: SnapshotListener) = firestore.listen(this, listener)

    internal fun documents(): List<DocumentSnapshot> {
        val found = firestore.collections[path].orEmpty()
            .filter { (_, fields) -> filters.all { (field, value) -> fields[field] == value } }
            .map { (id, fields) -> DocumentSnapshot(id, fields) }
        val (field, direction) = order ?: return found
        val sorted = found.filter { it.get(field) != null }.sortedWith(compareBy { it.get(field) as Comparable<*> })
        return if (direction == Direction.DESCENDING) sorted.reversed() else sorted
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String) = DocumentReference(firestore, path, documentPath)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    private val id: String,
) {
    fun set(data: Map<String, Any?>) = firestore.write(path, id, HashMap(data))

    /**
     * The field name is used as a literal key here, while the real update reads a dotted name as a
     * path into nested maps.
     */
    fun update(field: String, value: Any?): Task<Void> {
        val fields = firestore.collections[path]?.get(id)
            ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path/$id"))
        return firestore.write(path, id, fields + (field to value))
    }
}

data class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>) {
    /**
     * A dotted field name is likewise not followed into nested maps, as the real snapshot does.
     */
    fun get(field: String) = data[field]
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty get() = documents.isEmpty()
}
