/*
 * Passes only 11-digit strings of 1, then 3, 4, 5, 7 or 8, then nine more digits.
 */
package com.sytenia.kehouxing.extension

import android.text.TextUtils

/**
 * 验证手机号码
 */
fun String.isMobile(): Boolean {
    val telRegex = "[1][34578]\\d{9}"
    return if (TextUtils.isEmpty(this))
        false else this.matches(telRegex.toRegex())

}
