package com.sytenia.kehouxing.extension

/**
 * 百分比
 *
 * @param denominator 分母
 * @param len  保留位数
 */
fun Int.percent(denominator: Number, len: Int = 0): String = this.times(100.0).div(denominator.toDouble()).format(len)

/**
 * Example: 3.14159 with 2 digits gives "3.14"; zero digits gives "3".
 */
fun Double.format(digits: Int): String = "%.${digits}f".format(this)
