package com.sytenia.kehouxing.http

import java.io.Serializable

/**
 * 服务器统一返回格式：status 为 200 时成功，否则 statusText 为错误说明
 */
class HttpResult<out T>(val status: Int, val statusText: String, val data: T) : Serializable
