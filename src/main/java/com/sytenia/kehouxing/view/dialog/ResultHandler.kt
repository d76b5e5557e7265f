/*
 * Callback that receives the ids of the classes chosen in the picker.
 */
package com.sytenia.kehouxing.view.dialog

/**
 * 操作回调接口
 */
interface ResultHandler {
    fun handle(classIds:List<Int>)

}
