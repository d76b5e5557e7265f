/*
 * Wraps an OkHttp response body so that reads from its stream report cumulative progress to an
 * optional listener. Type and length are passed through from the wrapped body. The listener gets
 * onStart once, when the counting stream is built, and then one progress call per read.
 */
package com.sytenia.kehouxing.http.progress

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class ProgressResponse(private val responseBody: ResponseBody,
                       private val progressListener: ProgressResponseListener?) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            // Built lazily once, so later source() calls reuse the same stream and its running
            // total instead of starting a new count.
            bufferedSource = Okio.buffer(source(responseBody.source()))
        }
        return bufferedSource!!
    }

    private fun source(source: Source): Source {
        if (progressListener != null){
            progressListener.onStart(responseBody.contentLength())
        }
        return object : ForwardingSource(source) {
            internal var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A read of -1 marks end of stream: it adds nothing and is reported with done
                // true. For example, reads of 8192, then 1000, then -1 report 8192, 9192, and then
                // 9192 with done.
                val tempReadLength = if (bytesRead != -1L) bytesRead else 0L
                totalBytesRead += tempReadLength
                progressListener?.onResponseProgress(
                        totalBytesRead,
                        responseBody.contentLength(),
                        bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
