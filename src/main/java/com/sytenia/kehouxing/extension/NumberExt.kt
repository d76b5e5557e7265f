package com.sytenia.kehouxing.extension

/**
 * 百分比
 *
 * @param arg1 分母
 * @param len  保留位数
 */
fun Int.percent(arg1: Number, len: Int = 0): String = this.times(100.0).div(arg1.toDouble()).format(len)

/**
 * Example: 3.14159 with 2 digits gives "3.14"; zero digits gives "3".
 */
fun Double.format(digits: Int): String = "%.${digits}f".format(this)
