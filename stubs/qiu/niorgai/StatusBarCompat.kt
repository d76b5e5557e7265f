// Stands in for StatusBarCompat (qiu.niorgai), which is not served: status bar colour and translucency through the
// Window API.
package qiu.niorgai

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarCompat {
    fun setStatusBarColor(activity: Activity, statusColor: Int) {
        // Below Lollipop nothing changes here; the library also colours KitKat's status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusColor
    }

    /** Lays the content out under the status bar, which becomes transparent (or, if not hidden, dimmed). */
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (hideStatusBarBackground) Color.TRANSPARENT else Color.argb(64, 0, 0, 0)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
