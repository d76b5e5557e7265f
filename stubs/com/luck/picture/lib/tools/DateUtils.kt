// Stands in for PictureSelector 2.x's DateUtils (com.luck.picture.lib), which is not served.
package com.luck.picture.lib.tools

object DateUtils {
    /** Milliseconds as "mm:ss". */
    fun timeParse(duration: Long): String {
        val seconds = duration / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
