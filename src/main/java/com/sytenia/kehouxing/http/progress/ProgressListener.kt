package com.sytenia.kehouxing.http.progress

/**
 * Receives download progress as a running byte count against the total length.
 */
interface ProgressListener {
    /**
     * 监听下载进度
     * @param bytesRead  已读取字节数
     * @param contentLength 总长度
     */
    fun update(bytesRead: Long, contentLength: Long)
}
