package com.sytenia.kehouxing.http

/**
 * 网络或接口异常，exType 为错误类型（服务器错误时为其 status），msg 为给用户看的说明
 */
class ApiException(cause: Throwable, val exType: Int) : Exception(cause) {
    /**
     * This is null until set. ExceptionEngine sets it on every branch.
     */
    var msg: String? = null
}
