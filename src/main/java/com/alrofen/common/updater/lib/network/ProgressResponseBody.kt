/*
 * Wraps an OkHttp response body so that each read from its source reports the running byte count
 * to a listener. Content type and length are passed through from the wrapped body.
 */
package com.alrofen.common.updater.lib.network

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/** A response body that reports to [listener] how much of it has been read, and when it is done. */
class ProgressResponseBody(private val body: ResponseBody, private val listener: Listener) : ResponseBody() {

    interface Listener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    /**
     * Built lazily once, so all callers of source() share one buffered source and one running
     * total.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var total = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) total += read
                // Also called on the final -1 read, which is the only call with done set;
                // contentLength may be -1 when the length is unknown.
                listener.update(total, body.contentLength(), read == -1L)
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
