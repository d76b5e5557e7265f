package com.sytenia.kehouxing.http

/**
 * 服务器返回的 status 不为 200
 */
class ServerException(val code: Int, val msg: String?) : RuntimeException(msg)
