// Stand-in for Cloud Firestore (firebase-firestore), which the registry doesn't serve: an in-memory
// document store that lives as long as the process. Only the classes and members the app calls.
// Writes go into the store at once and every snapshot listener on the written document (or on a
// query over its collection) gets the new snapshot on the main thread. Other helpers may add members.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
    /**
     * Only some of Firestore's codes appear; DEADLINE_EXCEEDED, ABORTED and others are missing.
     */
    enum class Code { OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED, UNAVAILABLE }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

enum class Source { DEFAULT, SERVER, CACHE }

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

class FirebaseFirestoreSettings private constructor() {
    class Builder {
        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings()
    }
}

class SnapshotMetadata(val isFromCache: Boolean) {
    /**
     * Always false here, as isFromCache is, while Firestore reports the snapshot's real state.
     */
    fun hasPendingWrites(): Boolean = false
}

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    val metadata = SnapshotMetadata(false)
    val data: Map<String, Any?>? get() = fields
    fun exists(): Boolean = fields != null
    fun get(field: String): Any? = fields?.get(field)
    fun getString(field: String): String? = fields?.get(field) as String?
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { Gson().fromJson(Gson().toJsonTree(it), valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun isEmpty(): Boolean = documents.isEmpty()
    fun size(): Int = documents.size
}

class FirebaseFirestore private constructor() {
    var firestoreSettings: FirebaseFirestoreSettings = FirebaseFirestoreSettings.Builder().build()

    /** Documents by full path ("collection/doc" or "collection/doc/sub/doc2"). */
    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val documentListeners = mutableListOf<Pair<String, () -> Unit>>()
    private val queryListeners = mutableListOf<Pair<String, () -> Unit>>()
    private val main = Handler(Looper.getMainLooper())

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(path: String): DocumentSnapshot =
        synchronized(documents) { DocumentSnapshot(path.substringAfterLast('/'), documents[path]?.let { LinkedHashMap(it) }) }

    internal fun readCollection(collectionPath: String): List<DocumentSnapshot> = synchronized(documents) {
        documents.keys.filter { it.substringBeforeLast('/') == collectionPath }.map { read(it) }
    }

    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?) {
        synchronized(documents) {
            val next = change(documents[path])
            if (next == null) documents.remove(path) else documents[path] = LinkedHashMap(next)
        }
        val collectionPath = path.substringBeforeLast('/')
        val notify = synchronized(documentListeners) {
            documentListeners.filter { it.first == path }.map { it.second } +
                queryListeners.filter { it.first == collectionPath }.map { it.second }
        }
        notify.forEach { main.post(it) }
    }

    internal fun listen(list: MutableList<Pair<String, () -> Unit>>, path: String, deliver: () -> Unit): ListenerRegistration {
        val entry = path to deliver
        synchronized(documentListeners) { list.add(entry) }
        main.post { if (synchronized(documentListeners) { list.contains(entry) }) deliver() }
        return ListenerRegistration { synchronized(documentListeners) { list.remove(entry) } }
    }

    internal fun documentListeners() = documentListeners
    internal fun queryListeners() = queryListeners

    companion object {
        private val sharedInstance by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = sharedInstance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>>,
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + (field to value))

    /**
     * Results come in the order the documents were first written, whereas Firestore orders them by
     * document ID.
     */
    private fun run(): QuerySnapshot =
        QuerySnapshot(firestore.readCollection(path).filter { doc -> filters.all { (f, v) -> sameValue(doc.get(f), v) } })

    /** Stored numbers come back as doubles; as in Firestore, 3 and 3.0 are the same value. */
    private fun sameValue(stored: Any?, wanted: Any?): Boolean =
        stored == wanted || (stored is Number && wanted is Number && stored.toDouble() == wanted.toDouble())

    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(firestore.queryListeners(), path) { listener.onEvent(run(), null) }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {
    val id: String get() = path.substringAfterLast('/')
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(path))

    /**
     * The source is ignored and every read comes from the in-memory store; in Firestore, CACHE and
     * SERVER limit where it reads.
     */
    fun get(source: Source): Task<DocumentSnapshot> = get()

    fun set(data: Any): Task<Void> = set(data, null)

    fun set(data: Any, options: SetOptions?): Task<Void> {
        val fields = toFields(data)
        // Merge replaces whole top-level fields, so nested maps are not merged field by field as
        // Firestore's merge does.
        firestore.write(path) { old -> if (options?.merge == true && old != null) old + fields else fields }
        return Tasks.forResult(null)
    }

    fun update(field: String, value: Any?): Task<Void> {
        if (!firestore.read(path).exists()) {
            return Tasks.forException(FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND))
        }
        firestore.write(path) { old -> (old ?: emptyMap()) + (field to value) }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.write(path) { null }
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(firestore.documentListeners(), path) { listener.onEvent(firestore.read(path), null) }

    /**
     * Non-map data goes through Gson, so whole numbers are stored as doubles, whereas Firestore
     * keeps integers as longs.
     */
    @Suppress("UNCHECKED_CAST")
    private fun toFields(data: Any): Map<String, Any?> =
        if (data is Map<*, *>) data as Map<String, Any?>
        else Gson().fromJson(Gson().toJsonTree(data), Map::class.java) as Map<String, Any?>
}
