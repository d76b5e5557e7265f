// Stands in for PictureSelector 2.x's StringUtils (com.luck.picture.lib), which is not served.
package com.luck.picture.lib.tools

import android.graphics.drawable.Drawable
import android.widget.TextView

object StringUtils {
    /** Puts the drawable on one side of the text: 0 left, 1 top, 2 right, 3 bottom. */
    fun modifyTextViewDrawable(v: TextView, drawable: Drawable, index: Int) {
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        when (index) {
            0 -> v.setCompoundDrawables(drawable, null, null, null)
            1 -> v.setCompoundDrawables(null, drawable, null, null)
            2 -> v.setCompoundDrawables(null, null, drawable, null)
            else -> v.setCompoundDrawables(null, null, null, drawable)
        }
    }
}
