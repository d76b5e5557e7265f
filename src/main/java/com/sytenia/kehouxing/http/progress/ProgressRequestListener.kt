/*
 * Callback contract for reporting upload progress as bytes are written.
 */
package com.sytenia.kehouxing.http.progress

interface ProgressRequestListener {
    /**
     * 上传进度
     */
    fun onRequestProgress(bytesWritten: Long, contentLength: Long, done: Boolean)
}
