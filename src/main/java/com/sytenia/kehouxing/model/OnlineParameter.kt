package com.sytenia.kehouxing.model

import java.io.Serializable

/**
 * 在线参数，一个 key 对应一个 value
 */
class OnlineParameter(val key: String, val value: String) : Serializable
