package com.sytenia.kehouxing.model

/**
 * 面签输入回调接口
 */
interface OnFaceListener {
    /**
     * 面签输入返回图片路径
     */
    fun getFacePic(path: String)
}
