package com.sytenia.kehouxing.http.progress

/**
 * Progress callbacks for reading a response body; onStart comes before any read.
 */
interface ProgressResponseListener {
    /**
     * Callback method after read the bytes from remote server.
     *
     * @param bytesRead 已经读的bytes
     * @param contentLength The content
     * @param done true if all bytes are read, false if not
     */
    fun onResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean)

    fun onStart(contentLength: Long)
}
