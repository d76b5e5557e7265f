/*
 * Callback that hands back one file path string for face matching.
 */
package com.sytenia.kehouxing.model

/**
 * 人脸比对头像路径回调接口
 */
interface OnMatcherListener {
    fun getMatcherPic(path: String)
}
