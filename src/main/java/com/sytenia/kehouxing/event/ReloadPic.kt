package com.sytenia.kehouxing.event

/**
 * 重新上传照片
 */
class ReloadPic(val studentId: Int)
