/*
 * Builds and shows the app-update progress dialogs, which ignore outside taps. Each returns the
 * shown MaterialDialog so the caller can update or dismiss it.
 */
package com.sytenia.kehouxing.view.dialog

import android.content.Context
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog

/**
 * @Description:    更新应用
 */
class UpdateAppDialog {
    /**
     * An indeterminate spinner shown while update info is fetched. Cancelling, for example with
     * back, runs cancel.
     */
    fun prepare(context: Context, cancel: () -> Unit = {}): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .title("应用更新")
                .content("正在获取更新信息...")
                .contentGravity(GravityEnum.START)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelListener {
                    cancel()
                }
                .show()

        return dialog
    }

    /**
     * A determinate bar with a maximum of 100, so callers report progress as a percentage.
     */
    fun init(context: Context, cancel: () -> Unit = {}): MaterialDialog {
        val dialog = MaterialDialog.Builder(context)
                .title("应用更新")
                .content("正在更新...")
                .contentGravity(GravityEnum.START)
                .canceledOnTouchOutside(false)
                .progress(false, 100)
                .cancelListener {
                    cancel()
                }
                .show()

        return dialog
    }
}
