/*
 * Handle through which a pending request can be cancelled.
 */
package com.sytenia.kehouxing.http

interface HttpRequestListener {
    /** 取消请求 */
    fun cancel()
}
