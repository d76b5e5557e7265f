/*
 * Callback that TextAdapter invokes with the position of a clicked grid cell.
 */
package com.sytenia.kehouxing.adapter

/**
 * 网格点击回调（TextAdapter），pos 为被点的位置
 */
interface ResultHandler {
    fun handle(pos: Int)
}
