/*
 * Three compile-time string constants for network license setup.
 */
package com.sytenia.kehouxing.tools.facepp

/**
 * Face++ 联网授权参数：只是空位，没有配置任何授权
 */
object Util {
    const val CN_LICENSE_URL = ""
    const val API_KEY = ""
    const val API_SECRET = ""
}
