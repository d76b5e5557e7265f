/*
 * Converts dp to pixels by screen density, adding 0.5 to round positive values.
 */
package com.sytenia.kehouxing.extension

import android.content.Context

object DisplayUtil {
    /** dp 转 px */
    fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
